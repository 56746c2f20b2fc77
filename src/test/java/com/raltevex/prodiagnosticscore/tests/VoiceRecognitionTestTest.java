/*
 * Tests the voice recognition test by answering, through the activity shadow, the recognizer
 * intent it starts when Start is pressed. The recognize helper returns the test right after the
 * result is delivered, and each case reads the verdict straight away. The test must therefore
 * settle its verdict while it receives the result, with no waiting.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecognitionTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    /** Presses Start and answers the speech recognizer that it opens. */
    private static Test recognize(int resultCode, String... heard) {
        Test test = AudioTestSupport.create("VoiceRecognitionTest");
        // The test is started as the chooser starts it, and the activity it opens is taken from
        // that start.
        Activity activity = AudioTestSupport.startFromChooser(test).get();
        activity.findViewById(R.id.startButton).performClick();

        ShadowActivity screen = shadowOf(activity);
        // getNextStartedActivityForResult gives the intent that the activity started for a result;
        // it must be the speech recognizer, so that the answer below goes to that request.
        Intent recognizer = screen.getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        // The candidates go into EXTRA_RESULTS in the order given; a cancelled call with no words
        // still carries an empty list.
        screen.receiveResult(recognizer, resultCode,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(heard))));
        return test;
    }

    @org.junit.Test
    public void passesWhenOneOfTheCandidatesIsTheHotword() {
        // The hotword need not be the first candidate: here only the second one matches, and the
        // first is not close enough.
        assertEquals(TestExecutionResult.PASS, recognize(Activity.RESULT_OK, "okay cool", "Okay Google").getSystemResult());
    }

    @org.junit.Test
    public void failsWhenNoCandidateIsTheWholeHotword() {
        // A candidate that holds the hotword plus more words fails, so the whole candidate must
        // match, not just a part of it.
        Test test = recognize(Activity.RESULT_OK, "ok google now");
        assertEquals(TestExecutionResult.FAIL, test.getSystemResult());
        assertEquals(test.getContext().getString(R.string.voice_recognition_test_failed_recognize), test.getResultString());
    }

    @org.junit.Test
    public void failsWhenTheRecognizerIsCancelled() {
        // RESULT_CANCELED with no candidates gives the general failure message, not the
        // recognition one.
        Test test = recognize(Activity.RESULT_CANCELED);
        assertEquals(TestExecutionResult.FAIL, test.getSystemResult());
        assertEquals(test.getContext().getString(R.string.voice_recognition_test_failed), test.getResultString());
    }
}
