/*
 * Drives the fingerprint reader test. On one manufacturer, setLayout starts the Spass SDK and, if
 * supported, begins identification after 100 ms. identifyListener turns each finished status into
 * HTML result text and then either sets PASS or FAIL or restarts identification. On other devices,
 * and for enrollment, the start button opens settings screens. onStop cancels identification and
 * drops the SDK object, onRestart rebuilds it, and the panel shows a looping animation of the
 * test's detail images when identify is supported.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.tests.FingerprintReaderTest;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientation;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientationManager;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FingerprintReaderActivity extends StartButtonTestActivity {
	private FingerprintReaderTest fingerprintTest;

    private SpassFingerprint spassFingerprint;

    /**
     * Every finished message begins with the swipe instructions and two HTML line breaks. Some
     * statuses start identification again, forming a loop that ends on a pass, a fail or an
     * unhandled status.
     */
    private SpassFingerprint.IdentifyListener identifyListener = new SpassFingerprint.IdentifyListener() {
        @Override
        public void onFinished(int eventStatus) {
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.fingerprint_reader_test_instructions_samsung_swipe));
            sb.append("<br><br>");

            switch (eventStatus) {
                // This status ends the test as FAIL with a sensor error and does not restart
                // identification.
                case 7:
                    sb.append(getString(R.string.fingerprint_reader_test_sensor_error));
                    fingerprintTest.setResults(sb.toString());
                    fingerprintTest.setSystemResult(TestResult.TestExecutionResult.FAIL);
                    break;

                case 8:
                    // This status shows only the instructions and starts identification again.
                    fingerprintTest.setResults(sb.toString());
                    refreshDetailsImage();
                    break;

                // SpassFingerprint.STATUS_QUALITY_FAILED
                case 12:
                    sb.append(getString(R.string.fingerprint_reader_test_retry));
                    fingerprintTest.setResults(sb.toString());
                    refreshDetailsImage();
                    logger.log(Logger.Level.INFO, "Detected fingerprint, but failed to read it successfully (SpassFingerprint.STATUS_QUALITY_FAILED).");
                    break;

                case 4:
                    // Handled like the quality failure above, but without logging.
                    sb.append(getString(R.string.fingerprint_reader_test_retry));
                    fingerprintTest.setResults(sb.toString());
                    refreshDetailsImage();
                    break;

                case 0:
                case 16:
                case 100:
                	// Any of these three statuses passes the test, and the identification loop
                	// stops here.
                	sb.append(getString(R.string.fingerprint_reader_test_completed));
                    fingerprintTest.setResults(sb.toString());
                    fingerprintTest.setSystemResult(TestResult.TestExecutionResult.PASS);
                    break;

                default:
                    // Other statuses change nothing and do not restart identification, so the
                    // reader stays idle.
                    break;
            }
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onStarted() {
        	// Shown while the sensor reads, replacing the previous status text.
        	String instructions = getString(R.string.fingerprint_reader_test_instructions_samsung_swipe);
        	String reading = getString(R.string.fingerprint_reader_test_reading);
            fingerprintTest.setResults(instructions + "<br><br>" + reading);
        }
    };

    @Override
	public void setLayout() {
		super.setLayout();
		fingerprintTest = (FingerprintReaderTest) getTest();
		
		// Runs before the manufacturer check, so the detail image is set on every device; it reads
		// fingerprintTest, which is assigned just above.
		updateDetailsImage(fingerprintTest);

        // On other manufacturers the SDK is never created and spassFingerprint stays null, which
        // leaves only the settings intents in onStartButtonPress.
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }

        startFingerprintSdk();
    }

    private void startFingerprintSdk() {
        // If initialize throws, spassFingerprint is set to null, so pending and later
        // identification calls skip the SDK.
        spassFingerprint = new SpassFingerprint(this);

        Spass spass = new Spass();
        try {
            spass.initialize(this);
        } catch (SsdkUnsupportedException e) {
            spassFingerprint = null;
        }

        boolean hasFingerprintSupport = spass.isFeatureEnabled(0);
        // Identification starts only when the SDK reports the checked feature and the test
        // supports identify.
        if (hasFingerprintSupport && fingerprintTest.supportStartIdentify()) {
            refreshDetailsImage();
        }
    }

    // Starts fingerprint identification after a short delay
    private void refreshDetailsImage() {
        // Creates a fresh executor on each call. Calling shutdown right after scheduling still
        // lets the already-delayed task run under the default policy, and then the thread ends.
        // The task runs off the UI thread, and its null check at run time skips the start if
        // onStop cleared the instance during the delay.
        ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
        final long delayInMS = 100;
        ses.schedule(new Runnable() {
            @Override
            public void run() {
                if (spassFingerprint != null) {
                    spassFingerprint.startIdentify(identifyListener);
                }
            }
        }, delayInMS, TimeUnit.MILLISECONDS);
        ses.shutdown();
    }

	@Override
	protected void onStartButtonPress() {
        // Before the test has started, the button leads to enrolling a finger: through the SDK
        // when it is loaded, otherwise through the device descriptor's fingerprint settings
        // intent. The register callback ignores the outcome.
        if (!fingerprintTest.isStarted()) {
            if ("samsung".equalsIgnoreCase(Build.MANUFACTURER) && spassFingerprint != null) {
                spassFingerprint.registerFinger(this, new SpassFingerprint.RegisterListener() {
                                    @Override
                                    public void onFinished() {
                                    }
                                }
                );
            } else {
                startActivity(DeviceDescriptorManager.getInstance().getDeviceDescriptor().getFingerprintSettingsIntent());
            }
        } else {
            // Once the test has started, devices matching this manufacturer get a lock-screen
            // password screen: the platform action on API 24 and up, an explicit settings
            // component below it.
            if ("lge".equalsIgnoreCase(Build.MANUFACTURER)) {
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent = new Intent("android.app.action.SET_NEW_PASSWORD");
                } else {
                    intent = new Intent("android.intent.action.MAIN");
                    intent.setComponent(new ComponentName("com.lge.lockscreensettings", "com.lge.lockscreensettings.lockscreen.LockSettings"));
                }
                startActivity(intent);
            } else {
                startActivity(DeviceDescriptorManager.getInstance().getDeviceDescriptor().getFingerprintSettingsIntent());
            }
        }

        // The base handling runs after whichever screen was launched.
        super.onStartButtonPress();
	}

    @Override
    public void onStop() {
        super.onStop();

        // Cancels any pending identification and drops the instance. setLayout and onRestart
        // create a new one.
        if (spassFingerprint != null) {
            try {
                spassFingerprint.cancelIdentify();
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), e.getMessage());
            }
            spassFingerprint = null;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Recreates the instance dropped in onStop and restarts identification as setLayout does.
        if (spassFingerprint == null && "samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            startFingerprintSdk();
        }
    }
	
	@Override
	public void updateDetailsImage(Test test) {
		// Reads fingerprintTest rather than the test argument, so it must not run before setLayout
		// assigns that field.
		if (fingerprintTest.supportStartIdentify()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AnimationDrawable frameAnimation = new AnimationDrawable();
					// Each detail image becomes one frame shown for the test's transition speed,
					// and the animation loops because one-shot is turned off.
					for (Drawable drawableFrame : fingerprintTest
							.getDetailImages()) {

						frameAnimation.addFrame(drawableFrame,
								fingerprintTest.getTransitionSpeed());
					}
					panelImageView.setImageDrawable(frameAnimation);
					frameAnimation.setOneShot(false);
					frameAnimation.start();
				}
			});

		} else {
			super.updateDetailsImage(test);
		}
	}

	@Override
	public void onScreenRotate() {
		// The image is rotated only if the panel view exists; isUpsideDown picks the direction.
		boolean isUpsideDown = ScreenOrientationManager
				.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT_UPSIDE_DOWN;
		if (panelImageView != null)
			rotateImage(panelImageView, isUpsideDown);
	}

}
