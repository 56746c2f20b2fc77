/*
 * Runs the manual secondary microphone test with the camera app replaced by the test. record
 * presses Start, checks that a video capture intent was launched for a result, and answers it with
 * a chosen result code and clip. Robolectric's media player is given a length only for two clips,
 * 3000 and 5000 ms, and no other clip. That separates the short, long and unplayable cases.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SecondaryMicrophoneRecordManualTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The media player reports this clip as 3000 ms long, and the next one as 5000 ms.
     */
    private final Uri shortClip = Uri.parse("content://camera/video/1");
    private final Uri longClip = Uri.parse("content://camera/video/2");
    /**
     * Both are set in start and used by record and the test methods.
     */
    private Test test;
    private Activity activity;

    /**
     * The camera app records 3 s or 5 s clips; anything else cannot be played. (Its clips are not in
     * Robolectric's media store, whose delete refuses the empty selection that a device accepts.)
     */
    @Before
    public void start() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Any other source gets null and so no media info, which the last test relies on for an
        // unplayable clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(app, shortClip))
                ? new ShadowMediaPlayer.MediaInfo(3000, 0)
                : source.equals(DataSource.toDataSource(app, longClip)) ? new ShadowMediaPlayer.MediaInfo(5000, 0) : null);
        test = AudioTestSupport.create("SecondaryMicrophoneRecordManualTest");
        // get gives the activity that record looks up the Start button in.
        activity = AudioTestSupport.startFromChooser(test).get();
    }

    /** Presses Start once it shows, and returns the camera app's answer. */
    private void record(int resultCode, Uri clip) {
        View startButton = activity.findViewById(R.id.startButton);
        // Start is pressed only once it is enabled, waiting up to 3000 ms.
        AudioTestSupport.runUntil(startButton::isEnabled, 3000);
        startButton.performClick();
        ShadowActivity screen = shadowOf(activity);
        // Taking the launch removes it, so the second record call in a test sees the second
        // launch.
        Intent camera = screen.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // The clip travels as the data of the result intent.
        screen.receiveResult(camera, resultCode, new Intent().setData(clip));
    }

    @org.junit.Test
    public void aClipShorterThanTheCountdownIsRecordedAgainAndALongerOnePasses() {
        record(Activity.RESULT_OK, shortClip);
        assertEquals(app.getString(R.string.record_test_duration_error), test.getResultString());
        // After the duration error the verdict stays INCOMPLETE, which is what lets the second
        // recording still pass.
        assertEquals(TestExecutionResult.INCOMPLETE, test.getSystemResult());

        record(Activity.RESULT_OK, longClip);
        assertEquals(TestExecutionResult.PASS, test.getSystemResult());
    }

    @org.junit.Test
    public void failsWhenTheClipCannotBePlayed() {
        // A third URI that the media player has no info for.
        record(Activity.RESULT_OK, Uri.parse("content://camera/video/3"));
        assertEquals(app.getString(R.string.record_test_write_error), test.getResultString());
        assertEquals(TestExecutionResult.FAIL, test.getSystemResult());
    }
}
