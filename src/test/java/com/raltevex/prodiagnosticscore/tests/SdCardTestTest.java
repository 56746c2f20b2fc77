package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;
import com.raltevex.prodiagnosticscore.utils.ExternalStorage;

import java.time.Duration;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The SD card tests (run from the test chooser: this phone lists no SD card), fed by the media broadcasts that Android sends for the card's mount point.
 * The host has no card, so the program starts with the card's state unknown.
 */
@RunWith(RobolectricTestRunner.class)
public class SdCardTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    private static void media(String action) {
        String mountPoint = ExternalStorage.getInstance().getSdCardMountPoint();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("file://" + mountPoint)));
        // a mount is read 500 ms after its broadcast
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @org.junit.Test
    public void mountedCardPasses() {
        DefinedTestRun run = new DefinedTestRun("SdCardTest", true);
        // a card of 15000 MB in 4 KB blocks, shown in whole GB rounded up
        ShadowStatFs.registerStats(ExternalStorage.getInstance().getSdCardMountPoint(), 3840000, 0, 0);
        media(Intent.ACTION_MEDIA_MOUNTED);

        run.await(TestExecutionResult.PASS);
        TestEnvironment.idleUntil(() -> run.test.getResultString().startsWith("Total space: 15 GB"), 5000);
    }

    @org.junit.Test
    public void unmountableCardFailsAndRemovalAfterMountFails() {
        DefinedTestRun run = new DefinedTestRun("SdCardTest", true);
        media(Intent.ACTION_MEDIA_UNMOUNTABLE);
        run.await(TestExecutionResult.FAIL);

        media(Intent.ACTION_MEDIA_MOUNTED);
        run.await(TestExecutionResult.PASS);
        media(Intent.ACTION_MEDIA_REMOVED);
        run.await(TestExecutionResult.FAIL);
    }

    @org.junit.Test
    public void removedCardFromUnknownWaitsForTheNextChange() throws InterruptedException {
        DefinedTestRun run = new DefinedTestRun("SdCardTest", true);
        media(Intent.ACTION_MEDIA_REMOVED);
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TestExecutionResult.INCOMPLETE, run.test.getSystemResult());

        media(Intent.ACTION_MEDIA_MOUNTED);
        run.await(TestExecutionResult.PASS);
    }

    @org.junit.Test
    public void insertedCardPassesAndItsRemovalFails() {
        DefinedTestRun run = new DefinedTestRun("SdCardInsertTest", true);
        media(Intent.ACTION_MEDIA_NOFS);
        run.await(TestExecutionResult.PASS);

        media(Intent.ACTION_MEDIA_BAD_REMOVAL);
        run.await(TestExecutionResult.FAIL);
    }

    @org.junit.Test
    public void removedCardPassesAndReinsertedCardFails() {
        media(Intent.ACTION_MEDIA_MOUNTED);
        DefinedTestRun run = new DefinedTestRun("SdCardRemoveTest", true);
        media(Intent.ACTION_MEDIA_REMOVED);
        run.await(TestExecutionResult.PASS);

        media(Intent.ACTION_MEDIA_MOUNTED);
        run.await(TestExecutionResult.FAIL);
    }

    @org.junit.Test
    public void anUnmountedCardPassesOnceRemoved() throws InterruptedException {
        media(Intent.ACTION_MEDIA_UNMOUNTED);
        DefinedTestRun run = new DefinedTestRun("SdCardRemoveTest", true);
        // the test takes the unmounted card as its starting state
        Thread.sleep(600);
        media(Intent.ACTION_MEDIA_REMOVED);
        run.await(TestExecutionResult.PASS);
    }
}
