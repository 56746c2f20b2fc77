/*
 * Base activity for tests driven by a start button. setLayout shows the button and takes its label
 * from the test, which must implement StartButtonInterface. If the test is a StartButtonTest,
 * setLayout also registers this activity as its observer, and onDestroy removes it. The test then
 * drives the button through the observer methods. Every UI change is posted with runOnUiThread, so
 * the observer calls may come from any thread.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.tests.StartButtonTest;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;

/**
 * Implements the layout for all tests that require a start button
 */
public class StartButtonTestActivity extends TestActivity implements StartButtonTest.StartButtonTestObserver {

    private boolean startButtonEnabled;
    private String startButtonText;

    private View startButton;

    /**
     * Called when the start button is pressed; disables the button and starts the test
     */
    protected void onStartButtonPress() {

        // Hides the button before starting, so a second tap cannot start the test twice.
        disableButton();

        ((StartButtonInterface) getTest()).onStart();
    }

    /**
     * Sets the layout of the activity for the start button test
     *
     * @see com.raltevex.prodiagnosticscore.framework.TestActivity#setLayout()
     */
    @Override
    public void setLayout() {
        // The cast fails if the test does not implement StartButtonInterface.
        startButtonText = ((StartButtonInterface) getTest()).getButtonString();
        startButton = findViewById(R.id.startButton);
        startButton.setVisibility(View.VISIBLE);
        updateStartButtonString(startButtonText);

        // Consumer builds hide the manual pass and fail buttons and show the label in a separate
        // text view (see updateStartButtonString).
        if (BuildConfigUtils.isConsumer()) {
            findViewById(R.id.passButton).setVisibility(View.GONE);
            findViewById(R.id.failButton).setVisibility(View.GONE);
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStartButtonPress();
            }
        });

        // If the test reports its start button as off, the button starts hidden even though it was
        // just made visible.
        if (getTest() instanceof StartButtonTest) {
            if (!((StartButtonTest) getTest()).getStartButtonState()) {
                disableButton();
            }
        }

        if (getTest() instanceof StartButtonTest) {
            ((StartButtonTest) getTest()).setStartButtonTestObserver(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getTest() instanceof StartButtonTest) {
            ((StartButtonTest) getTest()).clearStartButtonTestObserver(this);
        }
    }

    /**
     * Disables the start button
     */
    protected void disableButton() {
        // Disabling also sets GONE, so a disabled button is hidden rather than greyed out.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startButton.setEnabled(false);
                startButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Enables the start button
     */
    protected void enableButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startButton.setEnabled(true);
                startButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void updateStartButtonState(boolean enabled) {
        // The value is stored in a field and read when the runnable runs. If several calls come
        // before it runs, they all apply the last value stored.
        startButtonEnabled = enabled;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (startButtonEnabled) {
                    enableButton();
                } else {
                    disableButton();
                }
            }
        });
    }

    @Override
    public void updateStartButtonVisibility(int visibility) {
        final int vis = visibility;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startButton.setVisibility(vis);
            }
        });
    }

    @Override
    public void updateStartButtonString(String newText) {
        // Like the enabled state, the text is read from the field when the runnable runs, so the
        // newest text wins.
        startButtonText = newText;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Consumer builds write to the separate startButtonText view. Other builds treat
                // the start button itself as a Button.
                if (BuildConfigUtils.isConsumer()) {
                    ((TextView) findViewById(R.id.startButtonText)).setText(startButtonText);
                } else {
                    ((Button) startButton).setText(startButtonText);
                }
            }
        });
    }

    @Override
    public void clickStartButton() {
        // Takes the same path as a real tap, so the button is hidden and the test started.
        onStartButtonPress();
    }

    /**
     * Must be implemented by any test shown with this activity; it supplies the button label and
     * the action run on press.
     */
    public interface StartButtonInterface {

        String getButtonString();

        void onStart();
    }
}
