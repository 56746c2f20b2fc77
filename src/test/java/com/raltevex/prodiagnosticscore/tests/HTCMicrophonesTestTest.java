/*
 * Checks that the microphones test, started from the chooser through AudioTestSupport, depends on
 * a mounted SD card. With a card, it passes and shows its recording instructions. Without one, it
 * asks for a card and stays incomplete. The card is mounted by broadcasting ACTION_MEDIA_MOUNTED
 * and waiting until the program's external storage reports it, and this must happen before the
 * test is created.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HTCMicrophonesTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    private final Application app = RuntimeEnvironment.getApplication();

    @org.junit.Test
    public void showsItsMessageAndPassesWithAnSdCardInside() {
        // Broadcasts the mount of a volume under /storage. The next line waits up to 3000 ms until
        // the program registers it, so the test sees the card from its start.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/1234-5678")));
        AudioTestSupport.runUntil(ProDiagnosticsCore.getInstance().getExternalStorage()::isSdCardMounted, 3000);
        Test test = AudioTestSupport.create("HTCMicrophonesTest");
        AudioTestSupport.startFromChooser(test);

        AudioTestSupport.runUntil(test, TestExecutionResult.PASS, 3000);
        assertEquals("Record with each microphone and play the recordings back.", test.getResultString());
    }

    @org.junit.Test
    public void asksForAnSdCardWithoutOne() {
        Test test = AudioTestSupport.create("HTCMicrophonesTest");
        AudioTestSupport.startFromChooser(test);

        String insertCard = app.getString(R.string.htc_microphones_test_insert_sd_card);
        // Waits up to 3000 ms for the insert-card text, then checks that the test has neither
        // passed nor failed.
        AudioTestSupport.runUntil(() -> insertCard.equals(test.getResultString()), 3000);
        assertEquals(TestExecutionResult.INCOMPLETE, test.getSystemResult());
    }
}
