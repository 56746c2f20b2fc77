/*
 * Drives the vibration motor for the vibration test once setup has completed. onResume and
 * onSetupComplete both call scheduleVibration, but nothing is scheduled until onSetupComplete has
 * set the flag. onPause and onStop shut the scheduler down and, outside audit tests, cancel the
 * vibration.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;

import com.raltevex.prodiagnosticscore.tests.VibrationTest;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VibrationTestActivity extends BasicTestActivity {

    protected boolean isSetupComplete;
    private Vibrator vibrator;
    private ScheduledExecutorService vibrationScheduler;
    private VibrationTest vibrationTest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrationTest = ((VibrationTest) getTest());
        isSetupComplete = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleVibration();
    }

    /**
     * Schedules the vibration
     */
    public void scheduleVibration() {

        // Before setup this does nothing, so the first onResume is a no-op and the real start
        // comes from onSetupComplete. Each later resume builds a fresh executor, since the old one
        // was shut down in onPause.
        if (isSetupComplete) {
            vibrationScheduler = Executors.newSingleThreadScheduledExecutor();

            if (!vibrationTest.isOperatorAuditTest()) {

                // For the normal test, the same long vibration is requested 100 ms after start and
                // again every 10 000 ms, keeping the motor running until cancel is called.
                vibrationScheduler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        if (vibrator != null) {
                            vibrator.vibrate(86400000L);
                        }
                    }

                }, 100, 10000, TimeUnit.MILLISECONDS);

            } else if (vibrationTest.getAuditMode().equals("NoVibration")) {

                // No vibration is scheduled in this mode

            } else if (vibrationTest.getAuditMode().equals("RandomVibration")) {

                // Each second this buzzes for a random 0 to 899 ms. For example, a draw of 450
                // gives 450 ms on, then about 550 ms off before the next tick. Audit modes other
                // than the two named here schedule nothing.
                vibrationScheduler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        if (vibrator != null) {
                            Random r = new Random();
                            int pulseLength = r.nextInt(900);
                            vibrator.vibrate(pulseLength);
                        }
                    }
                }, 100, 1000, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    public void onSetupComplete() {
        super.onSetupComplete();
        isSetupComplete = true;
        scheduleVibration();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (vibrationScheduler != null) {
            vibrationScheduler.shutdown();
        }

        // In audit tests cancel is skipped, so a random pulse already started runs to its own end.
        if (vibrator != null && !vibrationTest.isOperatorAuditTest()) {
            vibrator.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (vibrationScheduler != null) {
            vibrationScheduler.shutdown();
        }

        if (vibrator != null && !vibrationTest.isOperatorAuditTest()) {
            vibrator.cancel();
        }
    }

}
