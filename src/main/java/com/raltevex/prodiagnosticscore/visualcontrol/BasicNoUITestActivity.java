/*
 * Hosts the run controller's current test without a layout of its own. onCreate makes this
 * activity the test's context and state observer and listens for a finish broadcast carrying this
 * activity's id. onResume requests any of the test's permissions that are missing and starts the
 * test once, either directly or after every requested permission is granted; a denial finishes the
 * activity. Of the observer callbacks, only updateSystemResults acts, forwarding to the run
 * controller on the UI thread. onDestroy undoes the context, receiver and observer registrations.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestStateObserver;
import com.raltevex.prodiagnosticscore.framework.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class BasicNoUITestActivity extends AppCompatActivity implements TestStateObserver {
    private long activityId;
    private Test test;
    private BroadcastReceiver finishReceiver;
    private boolean testStarted = false;
    private boolean permissionsDenied = false;
    protected Logger logger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger = new Logger(getClass());
        // A missing extra gives 0, which also matches any finish broadcast that lacks the extra.
        activityId = getIntent().getLongExtra("activity_id", 0);

        test = ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTest();
        test.setContext(this);

        logger.log(Logger.Level.INFO, "Creating No-UI activity for test %1$s",
                test.getIdentifier());

        test.addTestStateObserver(this);

        // Broadcast receiver to close this activity
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Check the ID to see if we should close
                if (intent.getLongExtra("activity_id", 0) == activityId) {
                    logger.log(Logger.Level.INFO, "Finishing ghost activity");
                    finish();
                }
            }
        };
        IntentFilter finishIntent = new IntentFilter("com.raltevex.prodiagnosticscore.finish");
        // The receiver is registered on the application context, so onDestroy must unregister it
        // through that same context.
        ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(finishReceiver, finishIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (permissionsDenied) {
            return;
        }
        // Permissions are re-checked on every resume until one is denied. After a request this
        // returns, and the test is started later from onRequestPermissionsResult.
        if (!test.getPermissions().isEmpty()) {
            List<String> requiredPermissions = new ArrayList<>();
            for (String permission: test.getPermissions()) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    // We don't have one or more permission requirements, get them
                    requiredPermissions.add(permission);
                }
            }

            if (!requiredPermissions.isEmpty()) {
                ActivityCompat.requestPermissions(this,
                        requiredPermissions.toArray(new String[requiredPermissions.size()]), 1);
                return;
            }
        }
        // Checking and setting testStarted under the monitor stops the test from starting twice
        // when both this path and onRequestPermissionsResult reach it.
        synchronized (this) {
            if (!testStarted) {
                testStarted = true;
                ProDiagnosticsCore.getInstance().getTestRunController().startTest(test);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the context given to the test in onCreate.
        test.setContext(null);
        if (finishReceiver != null) {
            ProDiagnosticsCore.getInstance().getApplicationContext().unregisterReceiver(finishReceiver);
        }


        if (test != null) {
            test.removeTestStateObserver(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Android returns empty arrays when the request is interrupted; that changes
                // nothing here, and the next onResume asks again.
                if (grantResults.length > 0) {
                    boolean allGranted = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        // One denial makes the result false: {GRANTED, DENIED} gives false.
                        allGranted = allGranted && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }

                    if (allGranted) {
                        synchronized (this) {
                            if (!testStarted) {
                                testStarted = true;
                                ProDiagnosticsCore.getInstance().getTestRunController().startTest(test);
                            }
                        }
                    } else {
                        // Setting this before finish keeps onResume from requesting the
                        // permissions again.
                        permissionsDenied = true;
                        finish();
                    }
                }
            }
        }
    }

    public Test getTest()
    {
        return test;
    }

    // region - TestStateObserverImplementation

    @Override
    public void onSetupComplete() {

    }

    @Override
    public void updateName(Test test) {

    }

    @Override
    public void updateDescription(Test test) {

    }

    @Override
    public void updateIcon(Test test) {

    }

    @Override
    public void updateThumbnail(Test test) {

    }

    @Override
    public void updateDetailsImage(Test test) {

    }

    @Override
    public void updateExtraInstruction(Test test) {

    }

    @Override
    public void updateControlsState(Test test, boolean enabled) {

    }

    @Override
    public void updateResults(Test test) {

    }

    @Override
    public void updateSystemResults(Test t) {
        // Results from any test other than the hosted one are ignored.
        if (t != getTest()) { return; }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProDiagnosticsCore.getInstance().getTestRunController().onUpdateSystemResults(getTest());
            }
        });
    }

    // endregion
}
