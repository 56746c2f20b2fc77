/*
 * Shows one diagnostic test on screen and turns the user's input into run-controller calls.
 * onCreate takes the current test from the run controller and finishes at once if there is none.
 * It then picks a layout by build variant, binds the shared views and registers this activity as
 * the test's state observer and as a receiver of finish and user-present broadcasts. onResume
 * gathers missing runtime and root permissions before calling startTest once, onPause suspends the
 * test, and onRestart or an unlock resumes or repeats it. Pass, skip, back and menu actions share
 * the lock and the actionTaken flag so that one outcome is sent per resume, and observer callbacks
 * post their view changes through runOnUiThread.
 */
package com.raltevex.prodiagnosticscore.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.communication.RobotCommunication;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceArgumentsManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.container.TestContainer;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.prodiagnosticscore.gui.BasicActivity;
import com.raltevex.prodiagnosticscore.gui.FailCodeChooserActivity;
import com.raltevex.prodiagnosticscore.gui.LanguageAlertDialogBuilder;
import com.raltevex.prodiagnosticscore.gui.views.SlotNumber;
import com.raltevex.prodiagnosticscore.gui.views.Toast;
import com.raltevex.prodiagnosticscore.tests.StartButtonTest;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.GenerateQRCodeTask;
import com.raltevex.prodiagnosticscore.utils.Mock;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientation;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top-level class holding base test functionality.
 * Controls which elements of UI are presented to the user depending on the application build variant.
 * Handles starting the test based on application workflow and user input.
 */

public abstract class TestActivity extends BasicActivity implements ProDiagnosticsCore.DesktopCommunicationListener, TestStateObserver, RobotCommunication.RobotListener {
    /**
     * Intent extra key that carries the test definition's identifier to FailCodeChooserActivity.
     */
    public static final String FAIL_TEST_NAME = "failTestName";
    /**
     * Request code that onActivityResult matches to recognise the fail-code chooser's answer.
     */
    public static final int FAIL_CODE_REQUEST = 43523;
    /**
     * Delay before the fail button slides in on consumer objective tests, so the user first gets a
     * chance to finish the test.
     */
    public static final int FAIL_BUTTON_DELAY_MS = 5000;
    public ImageView panelImageView;
    public TextView descriptionTextView;
    public ScrollView scrollView;
    public RelativeLayout buttonBar;
    protected SlotNumber slotNumber;
    private TextView extraInstructionsTextView;
    private TextView resultsTextView;
    private View passButton;
    protected View continueButton;
    protected View failButton;
    protected RelativeLayout repeatButton;
    protected RelativeLayout skipButton;
    protected TextView passFailTextView;
    private Toast slotToast;
    private BroadcastReceiver finishReceiver;
    private BroadcastReceiver userPresentReceiver;
    /**
     * Read once in onCreate from the run controller. It stays null only when onCreate finished
     * early, which is why onDestroy and isTestOrientationLocked check it.
     */
    private Test currentTest;
    /**
     * Taken from the launching intent's "activity_id" extra, or 0 when the extra is missing.
     * finishReceiver compares broadcasts against it.
     */
    private long activityId;
    /**
     * Guarded by lock. It is set once pass, skip, back, repeat or a navigation menu item has
     * acted, and every handler checks it first. onResume clears it, and so does cancelling the
     * home dialog.
     */
    private boolean actionTaken;
    private KeyguardManager keyguardManager;
    /**
     * Ensures startTest runs at most once per activity instance. It is checked and set under this
     * activity's own monitor, both in onResume and in onRequestPermissionsResult.
     */
    private boolean testStarted = false;
    /**
     * Set when a permission request comes back with any denial. It stops onResume from asking
     * again.
     */
    private boolean permissionsDenied = false;
    /**
     * Last value given to updateControlsState, read later by the runnable posted to the UI thread.
     */
    private boolean controlsEnabled = false;
    /**
     * Gives the anonymous listeners a Context without writing TestActivity.this.
     */
    private TestActivity self = this;
    /**
     * Lets the home dialog's OK button call onHome only once until Cancel re-arms it.
     */
    private boolean homeAllowed;
    /**
     * Monitor for actionTaken. It is separate from the activity's own monitor, which guards
     * testStarted.
     */
    private final Object lock = new Object();
    /**
     * Language in use when the language menu item was chosen, or null if it never was. restartTest
     * compares it with the current language.
     */
    private Locale previousLocale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        homeAllowed = true;

        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        // With no current test there is nothing to display. The activity finishes and returns
        // before any view, observer or receiver is set up.
        if (ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTest() == null) {
            finish();
            return;
        } else {
            currentTest = ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTest();
        }

        if (BuildConfigUtils.isConsumer()) {
            setContentView(R.layout.activity_test_consumer);
            getSupportActionBar().setElevation(0f);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);

            TestContainer testContainer = ProDiagnosticsCore.getInstance().getTestRunController().getTestContainer();

            // Progress shows only when the container holds more than one test. With index 3 and
            // max 8, the bar is set to round(3/8 × 100) = round(37.5) = 38 and the label reads
            // "3/8".
            if (testContainer != null && testContainer.size() > 1) {
                int index = testContainer.getTestIndex(currentTest) + 1;
                int max = testContainer.size();

                findViewById(R.id.testSuiteProgressLayout).setVisibility(View.VISIBLE);
                ((ProgressBar) findViewById(R.id.testSuiteProgress)).setProgress(Math.round((float) (index) / (float) max * 100));
                ((TextView) findViewById(R.id.testSuiteProgressTextView)).setText(index + "/" + max);
            }

        } else {
            setContentView(R.layout.activity_test);
            getSupportActionBar().setIcon(currentTest.getIconImage());
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        logger.log(Logger.Level.INFO, "Creating new activity for test %1$s", currentTest.getIdentifier());

        // Hands this activity to the test as its context. onDestroy sets it back to null.
        currentTest.setContext(this);

        // unique identifier given to each activity
        this.activityId = getIntent().getLongExtra("activity_id", 0L);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
        panelImageView = (ImageView) findViewById(R.id.panelImageView);
        extraInstructionsTextView = (TextView) findViewById(R.id.extraInstructionsTextView);
        resultsTextView = (TextView) findViewById(R.id.resultsTextView);
        passFailTextView = (TextView) findViewById(R.id.passFailTextView);
        buttonBar = (RelativeLayout) findViewById(R.id.buttonBar);
        passButton = findViewById(R.id.passButton);
        failButton = findViewById(R.id.failButton);
        skipButton = (RelativeLayout) findViewById(R.id.skipButton);
        repeatButton = (RelativeLayout) findViewById(R.id.repeatButton);
        continueButton = findViewById(R.id.continueButton);
        slotNumber = (SlotNumber) findViewById(R.id.slotNumber);

        updateName(currentTest);

        updateDescription(currentTest);

        // The image is flipped only when the screen is portrait-upside-down and the test does not
        // rotate its own image. refreshDetailsImage applies the same rule later.
        boolean isUpsideDown = ScreenOrientationManager.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT_UPSIDE_DOWN && !currentTest.isImageAutoRotate();

        if (BuildConfigUtils.isInRobotMode()) {
            // In robot mode the panel shows a QR code of the test's name JSON
            String testJson = currentTest.getNameJson();
            // The QR bitmap arrives asynchronously, and the panel is filled only when it is
            // non-null. On failure the panel stays empty, while rotateImage below still runs at
            // once.
            GenerateQRCodeTask task = new GenerateQRCodeTask(new GenerateQRCodeTask.OnQRCodeGeneratedCallback() {
                @Override
                public void onQRCodeGenerated(Bitmap qrCode) {
                    if (qrCode != null) {
                        panelImageView.setImageBitmap(qrCode);
                    }
                }
            });
            task.execute(testJson);
        } else {
            panelImageView.setImageDrawable(currentTest.getDetailsImage());
            panelImageView.setContentDescription(currentTest.getDetailsImagePath());
        }
        rotateImage(panelImageView, isUpsideDown);

        // updateExtraInstruction dereferences the extra instruction, so it is called only when one
        // exists. Otherwise the view is removed from the layout.
        if (currentTest.getExtraInstruction() != null) {
            updateExtraInstruction(currentTest);
        } else {
            extraInstructionsTextView.setVisibility(View.GONE);
        }

        resultsTextView.setText(currentTest.getHtmlResult());

        // Subclass hook. It runs after all base view fields are bound and filled, and before this
        // activity starts observing the test.
        setLayout();

        // From here on the test's state changes arrive through the TestStateObserver callbacks
        // below, until onDestroy removes the observer.
        currentTest.addTestStateObserver(this);

        // In robot mode the action bar and all on-screen buttons are hidden, and this activity
        // receives the robot link's callbacks instead.
        if (BuildConfigUtils.isInRobotMode()) {
            getSupportActionBar().hide();
            buttonBar.setVisibility(View.GONE);
            ProDiagnosticsCore.getInstance().getRobotCommunication().setRobotListener(this);
        }

        // Pass stays disabled until updateControlsState enables it. The last line of onCreate
        // applies the test's current controls state.
        passButton.setEnabled(false);
        bindButtonListeners();

        // The slot badge is shown only when the device arguments contain a SlotNumber entry.
        // onNewSlotID refreshes it later.
        if (DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().containsKey("SlotNumber")){
            slotNumber.setVisibility(View.VISIBLE);
            slotNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels the previous toast so repeated taps replace the message instead of
                    // queuing toasts.
                    if (slotToast != null) {
                        slotToast.cancel();
                    }
                    slotToast = new Toast(self);
                    slotToast.setText(getResources().getString(R.string.slot_number) + DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().get("SlotNumber").getValue());
                    slotToast.setDuration(1);
                    slotToast.show();
                }
            });
            slotNumber.setSlotNumber(DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().get("SlotNumber").getValue());
        }

        // Finishes only when the broadcast's activity_id equals this activity's. A broadcast
        // without the extra reads 0 and matches an activity that was also started without one.
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getLongExtra("activity_id", 0L) == activityId) {
                    finish();
                }
            }
        };
        IntentFilter finishFilter = new IntentFilter("com.raltevex.prodiagnosticscore.finish");
        // Registered on the application context, so onDestroy must unregister it from that same
        // context.
        ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(finishReceiver, finishFilter);

        // When the user unlocks the device, the test is resumed, or repeated after a language
        // change (see onRestart).
        userPresentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                restartTest();
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(userPresentReceiver, filter);

        // Data-collector tests have nothing to fail: pass becomes "confirm" and the fail button is
        // removed.
        if (currentTest.isDataCollector()) {
            ((TextView) passButton.findViewById(R.id.passButtonTextView)).setText(R.string.confirm);
            failButton.setVisibility(View.GONE);
        }

        // Consumer objective tests hide pass and fail, because their outcome is shown through the
        // continue button that updateContinueButton reveals.
        if (BuildConfigUtils.isConsumer() && !currentTest.isSubjective()) {
            passButton.setVisibility(View.GONE);
            failButton.setVisibility(View.GONE);

            if (!(currentTest instanceof StartButtonTest)) {
                // After FAIL_BUTTON_DELAY_MS, fail slides in, unless continue or fail is already
                // visible by then. StartButtonTest never gets this fallback button.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (continueButton.getVisibility() != View.VISIBLE && failButton.getVisibility() != View.VISIBLE) {
                            showWithAnimation(failButton);
                        }
                    }
                }, FAIL_BUTTON_DELAY_MS);
            }
        }


        // onCreate already runs on the UI thread, so this runs immediately and sets the initial
        // result text from the test's current system result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePassFailText();
            }
        });

        updateControlsState(currentTest, currentTest.isControlsEnbaled());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_test, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs each time the menu is about to show. The skip item follows the "showSkipButton"
     * preference (default false), and the language item is always hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean skipButton = PreferencesManager.getBoolean("showSkipButton", false);
        menu.findItem(R.id.testSettingsSkip).setVisible(skipButton);
        menu.findItem(R.id.testSettingsLanguage).setVisible(false);

        // Wizard and consumer-facing builds hide every navigation item. BBRE hides home only
        // inside the test chooser, and RMA always hides home.
        if (BuildConfigUtils.isWizard() || BuildConfigUtils.isConsumerFacingApp()) {
            menu.findItem(R.id.testSettingsRepeat).setVisible(false);
            menu.findItem(R.id.testSettingsPrevious).setVisible(false);
            menu.findItem(R.id.testSettingsHome).setVisible(false);
        } else if (BuildConfigUtils.isBBRE()) {
            if (ProDiagnosticsCore.getInstance().getTestRunController().getTestContainer().getContainerType() == TestContainer.TestContainerType.TEST_CHOOSER) {
                menu.findItem(R.id.testSettingsHome).setVisible(false);
            }
        } else if (BuildConfigUtils.isRMA()) {
            menu.findItem(R.id.testSettingsHome).setVisible(false);
        }

        // Checked last, so a retry test hides repeat, skip, previous and home whatever the variant
        // rules above decided.
        if (currentTest.isRetry()) {
            menu.findItem(R.id.testSettingsRepeat).setVisible(false);
            menu.findItem(R.id.testSettingsSkip).setVisible(false);
            menu.findItem(R.id.testSettingsPrevious).setVisible(false);
            menu.findItem(R.id.testSettingsHome).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        // The steps below run in order: register for desktop messages, accept one new user action,
        // obtain permissions, show one-shot dialogs, then start the test.
        super.onResume();
        // Paired with the removal in onStop, so desktop messages still arrive while the activity
        // is paused.
        ProDiagnosticsCore.getInstance().addDesktopCommunicationListener(this);
        actionTaken = false;

        // PERMISSIONS
        if (!currentTest.getPermissions().isEmpty()) {
            // Collects only the permissions not yet granted. The test starts below only when this
            // list comes out empty.
            final List<String> permissionsList = new ArrayList<>();
            for (String permission : currentTest.getPermissions()) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(permission);
                }
            }
            // After a denial the request is not repeated, since each request resumes this activity
            // again. The test then starts once the permissions are granted in settings.
            if (!permissionsList.isEmpty()) {
                if (!permissionsDenied) {
                    // Request code 1 is the one onRequestPermissionsResult handles.
                    ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), 1);
                }
                // The test is not started here. It starts in onRequestPermissionsResult when
                // everything is granted, or on a later resume that finds nothing missing.
                return;
            }
        }

        // SPECIAL ROOT PERMISSIONS
        if (!currentTest.getRootPermissions().isEmpty()) {
            final List<RootPermission> rootPermissions = new ArrayList<>();
            for(RootPermission rp : currentTest.getRootPermissions()){
                // Root permissions are checked through the test's own RootPermission objects
                // rather than the platform permission API.
                if (!rp.isEnabled(this)){
                    rootPermissions.add(rp);
                }
            }
            if (!rootPermissions.isEmpty()) {
                // arbitrarily choose the first
                showRootPermissionDialog(rootPermissions.get(0));
                // Returning keeps the test from starting. The dialog leads to settings, and the
                // next resume checks the remaining root permissions again.
                return;
            }
        }

        // Each audit flag is one-shot: it is cleared before its dialog is shown, and it is only
        // considered before this activity has started its test. The key listener consumes every
        // key, including back, so only OK closes the dialog.
        if (PreferencesManager.getBoolean("showAuditSuccess", false) && !testStarted) {
            PreferencesManager.putBoolean("showAuditSuccess", false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.operator_audit_test_pass_title));
            builder.setMessage(getString(R.string.operator_audit_test_pass_message));
            builder.setNeutralButton(getString(R.string.ok), null);
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    return true;
                }
            });
            builder.create().show();
        }

        // Same one-shot pattern as above, for a failed audit.
        if (PreferencesManager.getBoolean("showAuditFailed", false) && !testStarted) {
            PreferencesManager.putBoolean("showAuditFailed", false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.operator_audit_test_fail_title));
            builder.setMessage(getString(R.string.operator_audit_test_fail_message));
            builder.setNeutralButton(getString(R.string.ok), null);
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    return true;
                }
            });
            builder.create().show();
        }

        // Same one-shot pattern, for a failed audit whose message asks for a restart.
        if (PreferencesManager.getBoolean("showAuditFailedRestart", false) && !testStarted) {
            PreferencesManager.putBoolean("showAuditFailedRestart", false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.operator_audit_test_fail_title));
            builder.setMessage(getString(R.string.operator_audit_test_fail_message_restart));
            builder.setNeutralButton(getString(R.string.ok), null);
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    return true;
                }
            });
            builder.create().show();
        }


        // The instruction message is a string resource id, so 0 or less means there is no
        // instruction. The dialog is consumer-only and shows once, since the waiting flag is
        // cleared right after show().
        if (BuildConfigUtils.isConsumer() && currentTest.isWaitingInstructions() && currentTest.getInstructionDialogMessage() > 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Get the layout inflater
            LayoutInflater inflater = this.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_instructions, null);
            View cardView = dialogView.findViewById(R.id.instructionDialogCard);
            ((TextView) cardView.findViewById(R.id.dialogTitle)).setText(currentTest.getName());
            ((TextView) cardView.findViewById(R.id.dialogInstruction)).setText(getString(currentTest.getInstructionDialogMessage()));

            builder.setView(dialogView)
                    .setCancelable(false)
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            return true;
                        }
                    });
            final Dialog dialog = builder.create();

            // A transparent window background lets the card layout inside the dialog supply its
            // own shape.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            }

            dialog.show();
            currentTest.setWaitingInstructions(false);
            // The OK button lives in the custom view, not in the dialog's button area, so it needs
            // its own listener to dismiss the dialog.
            dialogView.findViewById(R.id.instructionDialogOkButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

        }

        // Uses the same monitor and flag as onRequestPermissionsResult, so whichever path gets
        // here first starts the test and the other does nothing.
        synchronized (this) {
            if (!testStarted) {
                testStarted = true;
                ProDiagnosticsCore.getInstance().getTestRunController().startTest(currentTest);
            }
        }
    }

    /**
     * OK opens the settings page for the missing root permission. Cancelling the dialog, by back
     * or by an outside touch, calls onResume again, which checks again and shows this dialog once
     * more if the permission is still off.
     */
    private void showRootPermissionDialog(final RootPermission rootPermission){
        String name = getResources().getString(rootPermission.getNameResourceId());
        String msg = getResources().getString(R.string.enable_root_permission_request, name);
        String title = getResources().getString(R.string.enable_root_permission_title);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setTitle(title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivity(rootPermission.getIntentToSettingsPage());
            }
        });
        // The skip option is offered in every build except a non-demo ProDiagnostics build.
        if(!BuildConfigUtils.isProDiagnostics() || BuildConfigUtils.isDemo()) {
            builder.setNeutralButton(R.string.skip, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    onSkip(null);
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onResume(); // Let's try again ...
            }
        });
        builder.create().show();

    }

    @Override
    public void onPause() {
        super.onPause();
        // A finishing activity is leaving its test anyway, so only a temporary pause suspends the
        // test.
        if (!isFinishing()) {
            ProDiagnosticsCore.getInstance().getTestRunController().suspendTest(currentTest);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes what onCreate set up. The null checks cover an onCreate that returned early,
        // before the receivers and observer existed.
        super.onDestroy();
        if (currentTest != null) {
            currentTest.setContext(null);
        }
        if (finishReceiver != null) {
            ProDiagnosticsCore.getInstance().getApplicationContext().unregisterReceiver(finishReceiver);
        }
        if (userPresentReceiver != null) {
            ProDiagnosticsCore.getInstance().getApplicationContext().unregisterReceiver(userPresentReceiver);
        }
        if (currentTest != null) {
            currentTest.removeTestStateObserver(this);
        }
        if (BuildConfigUtils.isInRobotMode()) {
            ProDiagnosticsCore.getInstance().getRobotCommunication().removeRobotListener(this);
        }

    }

    /**
     * Ignored once an action has been taken. Listeners are cleared first, so further taps cannot
     * reach here while a delayed pass is pending.
     */
    public void onPass(View view) {
        synchronized (lock) {
            if (!actionTaken) {
                clearButtonListeners();
                // Wizard builds do not use the run controller: the result "pass" goes back to the
                // caller and the screen closes.
                if (BuildConfigUtils.isWizard()) {
                    Intent intent = new Intent();
                    intent.putExtra("result", "pass");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (currentTest.isAutoNext()) {
                    // Auto-next tests pass after 150 ms on a one-shot executor. shutdown() keeps
                    // this single delayed task, then frees the thread. The task passes only if
                    // this test is still the controller's current one, and it checks actionTaken
                    // again under the lock.
                    ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                    executor.schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTest() == currentTest) {
                                synchronized (lock) {
                                    if (!actionTaken) {
                                        ProDiagnosticsCore.getInstance().getTestRunController().passCurrentTest();
                                        actionTaken = true;
                                    }
                                }
                            }
                        }
                    }, 150, TimeUnit.MILLISECONDS);
                    executor.shutdown();
                } else {

                    if (!actionTaken) {
                        ProDiagnosticsCore.getInstance().getTestRunController().passCurrentTest();
                        actionTaken = true;
                    }
                }
            }
        }
    }

    /**
     * Unlike onPass, this leaves actionTaken unchanged. Once the chooser answers, onActivityResult
     * either fails the test or rebinds the buttons.
     */
    public void onFail(View view) {
        synchronized (lock) {
            if (!actionTaken) {
                clearButtonListeners();
                if (BuildConfigUtils.isWizard()) {
                    Intent intent = new Intent();
                    intent.putExtra("result", "fail");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (BuildConfigUtils.isConsumerFacingApp()) {
                    if (currentTest == null)
                        return;
                    ProDiagnosticsCore.getInstance().getTestRunController().failTest(currentTest, null);
                } else {
                    // A default fail code is added when the test has none, so the chooser always
                    // has something to show.
                    if (currentTest.getFailCodes() == null) {
                        currentTest.addDefaultFailCode();
                    }

                    // Auto-next tests whose system result is not already FAIL open the chooser
                    // after 150 ms, and only if this test is still current by then. Otherwise the
                    // chooser opens at once.
                    if (currentTest.isAutoNext() && currentTest.getSystemResult() != TestResult.TestExecutionResult.FAIL) {
                        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                        executor.schedule(new Runnable() {
                            @Override
                            public void run() {
                                if (ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTest() == currentTest) {
                                    Intent intent = new Intent(ProDiagnosticsCore.getInstance().getApplicationContext(), FailCodeChooserActivity.class);
                                    intent.putExtra(FAIL_TEST_NAME, currentTest.getTestDefinition().getIdentifier());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivityForResult(intent, FAIL_CODE_REQUEST);
                                }
                            }
                        }, 150, TimeUnit.MILLISECONDS);
                        executor.shutdown();
                    } else {
                        Intent intent = new Intent(ProDiagnosticsCore.getInstance().getApplicationContext(), FailCodeChooserActivity.class);
                        intent.putExtra(FAIL_TEST_NAME, currentTest.getTestDefinition().getIdentifier());
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivityForResult(intent, FAIL_CODE_REQUEST);
                    }
                }
            }
        }
    }

    /**
     * BBRE and consumer builds skip immediately. Other builds ask for confirmation: OK skips under
     * the lock, and Cancel rebinds the listeners cleared above.
     */
    public void onSkip(View view) {
        synchronized (lock) {
            if (!actionTaken) {
                clearButtonListeners();
                if (BuildConfigUtils.isBBRE() || BuildConfigUtils.isConsumer()) {
                    ProDiagnosticsCore.getInstance().getTestRunController().skipCurrentTest(getTest());
                    actionTaken = true;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.skip_confirmation));
                    builder.setTitle(ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.skip));
                    builder.setPositiveButton(ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            synchronized (lock){
                                if (!actionTaken) {
                                    ProDiagnosticsCore.getInstance().getTestRunController().skipCurrentTest(getTest());
                                    actionTaken = true;
                                }
                            }
                        }
                    });
                    builder.setNegativeButton(ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            bindButtonListeners();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }

    /**
     * The fail-code chooser answers with code 1, which rebinds the buttons so the user can act
     * again, or code 2, which fails the test with the fail codes selected on the test.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == FAIL_CODE_REQUEST) {
            if (resultCode == 1) {
                bindButtonListeners();
            } else if (resultCode == 2) {
                if (currentTest == null)
                    return;
                ProDiagnosticsCore.getInstance().getTestRunController().failTest(currentTest, currentTest.getSelectedFailCodes());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Implemented by each concrete test screen. It is called from onCreate once the base view
     * fields are bound.
     */
    protected abstract void setLayout();

    @Override
    public void updateDescription(final Test test) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null description leaves whatever text the view already holds. Non-null text is
                // read as HTML.
                if (test.getDescription() != null) {
                    descriptionTextView.setText(Html.fromHtml(test.getDescription()));
                }
            }
        });

    }

    @Override
    public void updateDetailsImage(Test test) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshDetailsImage();
            }
        });
    }

    /**
     * Called directly rather than posted, so the caller is expected to be on the UI thread.
     */
    @Override
    public void onScreenRotate(){
        refreshDetailsImage();
    }

    /**
     * Reloads the test's details image and applies the upside-down rule again, for example after
     * the orientation changes. It does this in every build mode, robot mode included.
     */
    private void refreshDetailsImage() {
        boolean isUpsideDown = ScreenOrientationManager.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT_UPSIDE_DOWN && !currentTest.isImageAutoRotate();

        if (panelImageView != null) {
            panelImageView.setImageDrawable(currentTest.getDetailsImage());
            panelImageView.setContentDescription(currentTest.getDetailsImagePath());
            rotateImage(panelImageView, isUpsideDown);
        }
    }

    @SuppressLint("NewApi")
    protected void rotateImage(ImageView imageView, boolean isUpsideDown) {
       // The rotation is always set absolutely, so a later call with false undoes an earlier 180°
       // flip.
       imageView.setRotation(isUpsideDown ? 180 : 0);
    }

    @Override
    public boolean isTestOrientationLocked() {
        // Falls back to the controller's current test when this activity holds none, and reports
        // unlocked when neither exists.
        if (currentTest != null) {
            return currentTest.isOrientationLocked();
        } else if (ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTest() != null) {
            return ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTest().isOrientationLocked();
        }
        return false;
    }

    @Override
    public void updateIcon(final Test test) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSupportActionBar().setIcon(test.getIconImage());
            }
        });
    }

    /**
     * This screen has no thumbnail view, so the callback does nothing.
     */
    @Override
    public void updateThumbnail(Test test) {

    }

    @Override
    public void updateName(final Test test) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSupportActionBar().setTitle(test.getName());
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        ProDiagnosticsCore.getInstance().removeDesktopCommunicationListener(this);
    }

    /**
     * Expects the test to have an extra instruction, as the onCreate check ensures for the first
     * call. requestFocus draws attention to the new text.
     */
    @Override
    public void updateExtraInstruction(final Test test) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                extraInstructionsTextView.setText(Html.fromHtml(test.getExtraInstruction().getString()));
                extraInstructionsTextView.invalidate();
                extraInstructionsTextView.requestFocus();
            }
        });
    }

    @Override
    public void updateResults(final Test test) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The scroll to the bottom is posted, so it runs after the new result text has
                // been laid out and the newest lines are visible.
                resultsTextView.setText(test.getHtmlResult());
                resultsTextView.invalidate();
                resultsTextView.requestFocus();
                final ScrollView view = (ScrollView) findViewById(R.id.scrollView);
                view.post(new Runnable() {
                    public void run() {
                        view.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });
    }

    @Override
    public void updateControlsState(Test test, boolean controlsEnabled) {
        // Written on the calling thread and read in the posted runnable. When several calls queue
        // up, each runnable applies the latest value. Only the pass button depends on it.
        this.controlsEnabled = controlsEnabled;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                passButton.setEnabled(TestActivity.this.controlsEnabled);
            }
        });
    }

    /**
     * super is never called, so back never simply closes this screen. Wizard builds cancel, retry
     * tests ignore back, and other builds go to the previous test unless the controller has
     * disabled navigation.
     */
    @Override
    public void onBackPressed() {
        synchronized (lock) {
            if (!actionTaken) {
                if (BuildConfigUtils.isWizard()) {
                    setResult(RESULT_CANCELED);
                    finish();
                    actionTaken = true;
                } else if (currentTest.isRetry()) {
                    return;
                } else {
                    if (ProDiagnosticsCore.getInstance().getTestRunController().areNavigationButtonsDisabled())
                        return;
                    ProDiagnosticsCore.getInstance().getTestRunController().previousTest(currentTest);
                    actionTaken = true;
                }
            }
        }
    }

    /**
     * After a language change made through the menu, the test is repeated, because its screen text
     * has to be rebuilt. Otherwise it is just resumed. With previousLocale null it always resumes.
     */
    protected void restartTest() {
        if (previousLocale != null && !previousLocale.getLanguage().equals(getResources().getConfiguration().locale.getLanguage())) {
            ProDiagnosticsCore.getInstance().getTestRunController().repeatTest(currentTest);
        } else {
            ProDiagnosticsCore.getInstance().getTestRunController().resumeTest(currentTest);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // While the keyguard blocks input the test is left suspended. userPresentReceiver restarts
        // it once the user unlocks.
        if (!keyguardManager.inKeyguardRestrictedInputMode()) {
            restartTest();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is ignored once an action has been taken, and the method then returns false.
        // Help, about and language do not set actionTaken, so they can be used repeatedly.
        synchronized (lock) {
            if (!actionTaken) {
                int id = item.getItemId();

                // The action-bar up button and the home item both confirm first. actionTaken is
                // set before the dialog, and its Cancel button clears it again.
                if (id == android.R.id.home) {
                    actionTaken = true;
                    confirmGoHome();
                    return true;
                } else if (id == R.id.testSettingsHelp) {
                    logger.log(Logger.Level.INFO, "Help requested");
                    startActivity(ProDiagnosticsCore.getInstance().getHelpIntent(this));
                    return true;
                } else if (id == R.id.testSettingsRepeat) {
                    ProDiagnosticsCore.getInstance().getTestRunController().repeatTest(currentTest);
                    actionTaken = true;
                    return true;
                } else if (id == R.id.testSettingsPrevious) {
                    ProDiagnosticsCore.getInstance().getTestRunController().previousTest(currentTest);
                    actionTaken = true;
                    return true;
                } else if (id == R.id.testSettingsHome) {
                    actionTaken = true;
                    confirmGoHome();
                    return true;
                } else if (id == R.id.testSettingsLanguage) {
                    // The current language is recorded before the chooser opens, so restartTest
                    // can tell whether the language changed.
                    previousLocale = getResources().getConfiguration().locale;
                    LanguageAlertDialogBuilder languageChooser = new LanguageAlertDialogBuilder(this, new LanguageAlertDialogBuilder.OnLanguageChangedListener() {
                        @Override
                        public void onLanguageChanged() {
                            ProDiagnosticsCore.getInstance().getTestRunController().repeatTest(getTest());
                        }
                    });
                    languageChooser.show();
                    return true;
                } else if (id == R.id.testSettingsAbout) {
                    ProDiagnosticsCore.getInstance().showAboutScreen();
                    return true;
                } else if (id == R.id.testSettingsSkip) {
                    // onSkip takes the same lock again. Java monitors are reentrant, so the nested
                    // synchronized block does not block.
                    onSkip(null);
                    return true;
                }
                return super.onOptionsItemSelected(item);
            }
        }
        return false;
    }

    /**
     * The dialog cannot be cancelled and consumes every key, so only OK or Cancel close it. OK
     * calls onHome only while homeAllowed is true, which stops a double tap from sending it twice.
     */
    private void confirmGoHome() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.home_confirmation));
        builder.setTitle(ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.home));
        builder.setPositiveButton(ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (homeAllowed) {
                    homeAllowed = false;
                    ProDiagnosticsCore.getInstance().getTestRunController().onHome(currentTest);
                }
            }
        });
        builder.setNegativeButton(ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                homeAllowed = true;
                actionTaken = false;
            }
        });
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    public Test getTest() {
        return currentTest;
    }

    @Override
    public void updateSystemResults(Test test) {
        // Callbacks about any test other than the one shown here are ignored.
        if (test != getTest())
            return;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The text, and the continue button in consumer builds, are updated before the
                // controller is told, all on the UI thread.
                updatePassFailText();
                if (BuildConfigUtils.isConsumer()) {
                    updateContinueButton(getTest().getSystemResult());
                }
                ProDiagnosticsCore.getInstance().getTestRunController().onUpdateSystemResults(getTest());
            }
        });

    }

    /**
     * Objective tests show the continue button, styled positive for PASS and negative for FAIL,
     * and any other result changes nothing. Subjective tests hide pass and fail while the result
     * is INCOMPLETE and show them for any other result.
     */
    private void updateContinueButton(TestResult.TestExecutionResult systemResult) {
        if (!getTest().isSubjective()) {
            if (systemResult == TestResult.TestExecutionResult.PASS) {
                showContinueButton();
                ((CardView)continueButton).setCardBackgroundColor(ContextCompat.getColor(this, R.color.button_positive));
                ((ImageView) continueButton.findViewById(R.id.continueButtonIcon)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_button_continue_positive));
            } else if (systemResult == TestResult.TestExecutionResult.FAIL) {
                showContinueButton();
                ((CardView)continueButton).setCardBackgroundColor(ContextCompat.getColor(this, R.color.button_negative));
                ((ImageView) continueButton.findViewById(R.id.continueButtonIcon)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_button_continue_negative));
            }
        } else {
            if (systemResult == TestResult.TestExecutionResult.INCOMPLETE) {
                passButton.setVisibility(View.GONE);
                failButton.setVisibility(View.GONE);
            } else {
                passButton.setVisibility(View.VISIBLE);
                failButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Continue replaces every other button. The delayed fail-button runnable in onCreate checks
     * continue's visibility, so fail does not slide back in.
     */
    private void showContinueButton() {
        continueButton.setVisibility(View.VISIBLE);
        passButton.setVisibility(View.GONE);
        failButton.setVisibility(View.GONE);
        skipButton.setVisibility(View.GONE);

    }

    /**
     * Picks the text from the system result: INCOMPLETE gives empty text and hides the view, a
     * data collector with PASS gets the repeat text, PASS gets pass text, and anything else gets
     * fail text. A consumer objective test that failed shows test_objective_fail at size 36.
     */
    private void updatePassFailText() {
        if (passFailTextView != null) {
            String repeatText;
            String passText = ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.test_confirm_pass_repeat);
            String failText = ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.test_confirm_fail_repeat);
            String testRepeatText = ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.test_confirm_repeat);
            // Consumer builds replace the pass and fail strings. Subjective tests use the same
            // "complete" string for both, while objective tests use their own strings and a larger
            // text size.
            if (BuildConfigUtils.isConsumer()) {
                if (currentTest.isSubjective()) {
                    passText = ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.test_result_complete);
                    failText = ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.test_result_complete);
                } else {
                    passFailTextView.setTextSize(36f);
                    passText = ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.test_objective_pass);
                    failText = ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.test_objective_fail);
                }
            }
            if (getTest().getSystemResult() == TestResult.TestExecutionResult.INCOMPLETE) {
                repeatText = "";
            } else if (getTest().isDataCollector() && getTest().getSystemResult() == TestResult.TestExecutionResult.PASS) {
                repeatText = testRepeatText;
            } else if (getTest().getSystemResult() == TestResult.TestExecutionResult.PASS) {
                repeatText = passText;
            } else {
                repeatText = failText;
            }

            if (repeatText.isEmpty()) {
                passFailTextView.setVisibility(View.GONE);
            } else {
                passFailTextView.setVisibility(View.VISIBLE);
            }

            passFailTextView.setText(Html.fromHtml(repeatText));
        }
    }

    /**
     * The desktop CONTINUE message is only logged on this screen.
     */
    @Override
    public void handleContinue() {
        logger.log(Logger.Level.DEBUG, "CONTINUE message being handled in TestActivity");
    }

    private void bindButtonListeners() {
        passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPass(v);
            }
        });

        // Continue passes or fails according to the test's system result. With any other result a
        // tap does nothing.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getTest().getSystemResult() == TestResult.TestExecutionResult.PASS) {
                    onPass(v);
                } else if (getTest().getSystemResult() == TestResult.TestExecutionResult.FAIL) {
                    onFail(v);
                }
            }
        });
        failButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFail(v);
            }
        });

        // Skip visibility depends on the variant: ProDiagnostics hides it, BBRE and consumer show
        // and bind it, and other builds leave the layout's default.
        if (BuildConfigUtils.isProDiagnostics()) {
            skipButton.setVisibility(View.GONE);
        } else if (BuildConfigUtils.isBBRE() || BuildConfigUtils.isConsumer()) {
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSkip(v);
                }
            });
        }

        if (BuildConfigUtils.isConsumerFacingApp()) {
            repeatButton.setVisibility(View.VISIBLE);
            repeatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listeners are cleared before the repeat, so a second tap cannot send another
                    // outcome.
                    clearButtonListeners();
                    ProDiagnosticsCore.getInstance().getTestRunController().repeatTest(currentTest);
                    actionTaken = true;
                }
            });
        }

        TestSuite testSuite = ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTestSuite();
        // Runs last, so inside the certification suite skip stays hidden whatever the variant
        // rules above set.
        if (testSuite != null && testSuite.getName().equals("certification_suite")) {
            skipButton.setVisibility(View.GONE);
        }
    }

    /**
     * Called at the start of each action, so later taps do nothing until bindButtonListeners runs
     * again.
     */
    private void clearButtonListeners() {
        if (passButton != null) {
            passButton.setOnClickListener(null);
        }

        if (failButton != null) {
            failButton.setOnClickListener(null);
        }

        if (skipButton != null) {
            skipButton.setOnClickListener(null);
        }

        if (repeatButton != null) {
            repeatButton.setOnClickListener(null);
        }

        if (continueButton != null) {
            continueButton.setOnClickListener(null);
        }
    }

    private void showWithAnimation(View view) {
        view.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.item_slide_from_bottom);
        view.startAnimation(anim);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only request code 1 from onResume is handled. An empty result array changes
                // nothing, so the next resume asks again.
                if (grantResults.length > 0) {
                    boolean acceptedAll = true;
                    // A single denial is enough. For example {GRANTED, DENIED} leaves acceptedAll
                    // false, which sets permissionsDenied, and onResume then stops asking.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            acceptedAll = false;
                        }
                    }
                    if (acceptedAll) {
                        synchronized (this) {
                            if (!testStarted) {
                                testStarted = true;
                                ProDiagnosticsCore.getInstance().getTestRunController().startTest(currentTest);
                            }
                        }
                    } else {
                        permissionsDenied = true;
                    }
                }
                return;
            }
        }
    }

    /**
     * Testing support function.
     * Executes a back door functionality allowing to inject values into the Mock.
     *
     * @param message Custom JSON string to be interpreted
     * @return JSON string containing the success result or error information
     */
    public String asciTestAutomationBackDoor(final String message) {
        // The message must be a JSON array of objects, each with "mock" and "value". Each entry
        // sets the Mock field with that name. All problems are written under one "error" key, so a
        // later error overwrites an earlier one.
        final JSONObject responseJSON = new JSONObject();
        try {
            final JSONArray jsonRequests = new JSONArray(message);
            final Mock mock = Mock.instance();
            for (int i = 0; i < jsonRequests.length(); i++) {
                JSONObject jo = jsonRequests.getJSONObject(i);
                try {
                    // A missing "mock" or "value" key throws JSONException, which is caught
                    // outside the loop. The whole request is then reported as invalid, although
                    // earlier entries have already been applied.
                    final String mockKey = jo.getString("mock");
                    final Object value = jo.get("value");
                    // getDeclaredField also finds non-public fields, but setting one of those
                    // throws IllegalAccessException, which is reported as an access error.
                    final Field field = mock.getClass().getDeclaredField(mockKey);
                    try {
                        // value has whatever type org.json parsed, for example Integer, Boolean or
                        // String. A value that cannot be assigned to the field's type is reported
                        // as a type mismatch.
                        field.set(mock, value);
                    } catch (final IllegalArgumentException illegalArgumentException) {
                        responseJSON.put("error",
                                String.format("Property '%s' is of type '%s', but got instead '%s'",
                                        mockKey, field.getType(), value.getClass()));
                    } catch (final IllegalAccessException illegalAccessException) {
                        responseJSON.put("error",
                                String.format("Access to property '%s' is restricted. Ensure it is declared 'public'",
                                        mockKey));
                    }

                } catch (final NoSuchFieldException nsf) {
                    responseJSON.put("error",
                            String.format("No such field in the Mock object: '%s'\n", nsf.getMessage()));
                } catch (final SecurityException securityException) {
                    responseJSON.put("error",
                            String.format("A security exception has occured while setting Mock property field: '%s'",
                                    securityException.getMessage()));
                }
            }
            if (!responseJSON.has("error")) {
                // Construct an object containing the result
                final Field[] mockFields = mock.getClass().getFields();
                final JSONObject mocks = new JSONObject();
                for (int i = 0; i < mockFields.length; i++) {
                    try {
                        mocks.put(mockFields[i].getName(), mockFields[i].get(mock));
                    } catch (final Exception exception) {
                        responseJSON.put("error",
                                String.format("An exception occured after the mock was updated and the result is being constructed: '%s'",
                                        exception.getMessage()));
                    }
                }
                // The full public state of the Mock is sent back under "mock" only when no entry
                // produced an error.
                responseJSON.put("mock", mocks);
            }
        } catch (final JSONException jsonException) {
            try {
                responseJSON.put("error",
                        String.format("The request recieved: '%s' is not in the valid format. Exception details: '%s'",
                                message, jsonException.getMessage()));
            } catch (JSONException e) {
                // If even the error cannot be added, the failure is only logged and the returned
                // string is the empty object.
                Log.e(getClass().getSimpleName(), e.getMessage());
            }
        }
        return responseJSON.toString();
    }

    @Override
    public void onNewSlotID() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(slotNumber != null){
                    // Reads the SlotNumber entry again on the UI thread, so the badge shows the
                    // latest value.
                    slotNumber.setSlotNumber(((Argument) DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().get("SlotNumber")).getValue());
                }
            }
        });
    }

    @Override
    public void onDesktopRequest() {
        // A desktop request ends the whole test suite, not just this test.
        ProDiagnosticsCore.getInstance().getTestRunController().endTestSuite();
    }

    public void resetFullScreen(){
        // On KitKat and later, this hides the navigation bar in sticky immersive mode. Older
        // versions keep their normal system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * These listener callbacks do nothing on the test screen.
     */
    @Override
    public void onPDFReceived(byte[] pdf) {
    }

    @Override
    public void onSetupComplete() {
    }

    @Override
    public void onStatusMessageReceived(String tag, String message) {
    }
}
