/*
 * Checks speech input by asking the platform recognizer to hear a spoken phrase. The start press
 * launches the recognizer with a free-form language model and an on-screen prompt under request
 * code 0. The test passes only if one of the returned candidates equals "okay google" or "ok
 * google", ignoring case. If no candidate matches, or the recognition is cancelled or fails, a
 * failure message is stored and the test fails. Results for other request codes go to the base
 * class.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;

import java.util.ArrayList;

public class VoiceRecognitionTestActivity extends StartButtonTestActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onStartButtonPress() {
        updateStartButtonState(false);
        launchVoiceRecognition();
    }

    private void launchVoiceRecognition() {
        Intent listenIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        listenIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        listenIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voice_recognition_test_prompt));
        // Request code 0 is what onActivityResult matches to pick up this result.
        startActivityForResult(listenIntent, 0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 0)
        {
            // Anything other than RESULT_OK, such as the user backing out, counts as a failure.
            if (resultCode == RESULT_OK) {
                // strings the recognition engine thought it heard
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                boolean passed = false;
                // Each candidate is logged until the first whole-string match ends the loop, so a
                // longer phrase such as "ok google please" does not pass.
                for(String s : matches) {
                    logger.log(Logger.Level.DEBUG, "Voice Recognition String: " + s);
                    if (s.equalsIgnoreCase("okay google") || s.equalsIgnoreCase("ok google")) {
                        passed = true;
                        break;
                    }
                }
                if (!passed) {
                    getTest().setResults(getString(R.string.voice_recognition_test_failed_recognize));
                    getTest().setSystemResult(TestResult.TestExecutionResult.FAIL);
                } else {
                    getTest().setSystemResult(TestResult.TestExecutionResult.PASS);
                }
            } else {
                getTest().setResults(getString(R.string.voice_recognition_test_failed));
                getTest().setSystemResult(TestResult.TestExecutionResult.FAIL);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
