/*
 * Builds an alert dialog that, when shown, turns the current test results into XML and sends them
 * through RecordingCommunication. The dialog icon blinks while the send runs. The
 * RecordingCommunication callback replaces the message with a completion or error text and clears
 * the icon animation. The Close button dismisses the dialog at any point.
 */
package com.raltevex.prodiagnosticscore.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.communication.RecordingCommunication;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Custom Alert Dialog implementation for Submitting Test Suite Results
 */
public class SubmitResultsAlertDialogBuilder extends AlertDialog.Builder {
    /**
     * Set in show() from super.show(). The result callback reads it to reach the message and icon
     * views.
     */
    private AlertDialog dialog;

    /**
     * Default constructor.
     * @param context applicable context
     */
    public SubmitResultsAlertDialogBuilder(Context context) {
        super(context);
        // Both constructors set the same icon, title, transmitting message and Close button.
        initDefaults(context);
    }

    /**
     * Alternate Constructor.
     * @param context applicable context
     * @param themeResId theme id
     */
    public SubmitResultsAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        initDefaults(context);
    }

    /**
     * Helper for initializing this dialogs defaults.
     * @param context applicable context
     */
    void initDefaults(Context context) {
        setIcon(R.drawable.app_icon);
        setTitle(R.string.submit_alert_title);
        setMessage(R.string.submit_alert_transmitting);
        setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Show this dialog and initiate test results submission.
     * @return resulting alert dialog
     */
    @Override
    public AlertDialog show() {
        // Starts as an empty string. If building the XML throws either exception, the error is
        // only logged and the empty string is what gets passed to execute.
        String xml = "";
        try {
            xml = ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getXml();
        } catch (ParserConfigurationException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        } catch (TransformerException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
        // The callback looks up android.R.id.message and android.R.id.icon on the shown
        // AlertDialog, which are the views holding its message text and its icon.
        new RecordingCommunication(new RecordingCommunication.OnRecordingCommunicationCallback() {
            @Override
            public void onRecordingCommunicationResult(boolean wasSuccessful) {
                TextView textView = (TextView)dialog.findViewById(android.R.id.message);
                if(wasSuccessful) {
                    textView.setText(R.string.submit_alert_complete);
                }
                else {
                    textView.setText(R.string.submit_alert_error);
                }
                ((ImageView)dialog.findViewById(android.R.id.icon)).setAnimation(null);
            }
        }).execute(xml);
        // super.show() creates and displays the AlertDialog. Only after this do its icon and
        // message views exist to be found.
        dialog = super.show();
        // Alpha goes from 1 to 0 over 300 ms, and REVERSE then plays it back from 0 to 1,
        // repeating forever. Each full blink therefore takes 600 ms, until the callback sets the
        // animation to null.
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        ((ImageView)dialog.findViewById(android.R.id.icon)).startAnimation(animation);
        return dialog;
    }
}
