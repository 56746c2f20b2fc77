/*
 * Base class for the app's screens. Before handing over to the platform's onCreate, it sets up
 * logging, rotation, the stored language, the keep-awake and backlight window settings, and the
 * overflow menu. An orientation listener asks the shared ScreenOrientationManager to rotate and
 * calls onScreenRotate when the manager's orientation changes. The listener is kept only when
 * neither the build type, the current test suite nor a subclass locks orientation. onStop and
 * onRestart pause and resume the listener, and onStop also stores the stop time in preferences.
 */
package com.raltevex.prodiagnosticscore.gui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.OrientationEventListener;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.configuration.Mode;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientation;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientationManager;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * The basic activity is used as super class for all other activities. It handles the screen
 * rotation, the language and the window settings in one place. It also contains a logger and
 * any basic requirements of all activities.
 */
public class BasicActivity extends AppCompatActivity {

	/** A logger. */
	public Logger logger;

	/** Used for automatically rotating the screen. */
	private OrientationEventListener orientationListener;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger = new Logger(getClass());


		/* Rotates the screen following the device orientation. */
		final Activity activity = this;
		this.orientationListener = new OrientationEventListener(this) {

			@Override
			public void onOrientationChanged(int degree) {
				ScreenOrientation oldScreenOrientation =
						ScreenOrientationManager.getInstance().getScreenOrientation();

				// ORIENTATION_UNKNOWN is reported when the device lies close to flat, and no
				// rotation is requested then.
				if (degree != OrientationEventListener.ORIENTATION_UNKNOWN) {
					ScreenOrientationManager.getInstance().rotateScreen(activity, degree);
				}

				/* Compare before and after the rotation. Triggers the callback for it has changed. */
				if (oldScreenOrientation != ScreenOrientationManager.getInstance().getScreenOrientation()) {
					onScreenRotate();
				}

			}
		};

		boolean isOrientationLocked = false;

		// A running test suite may require a fixed orientation. With no suite running, the screen
		// stays unlocked unless a subclass overrides isTestOrientationLocked.
		TestSuite testSuite = ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTestSuite();
		if (testSuite != null) {
			isOrientationLocked = testSuite.isOrientationLock();
		}

		// Only a stored language overrides the resources. The loop takes the first available
		// locale whose language code matches, for example "fr". If none matches, the configuration
		// keeps the default locale set just below.
		if (PreferencesManager.getString("lang", null) != null) {
			Configuration configuration = getResources().getConfiguration();
			configuration.locale = Locale.getDefault();

			for (Locale locale : Locale.getAvailableLocales()) {
				if (locale.getLanguage().equals(PreferencesManager.getString("lang", ""))) {
					//Need version because this function is deprecated.
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
						configuration.setLocale(locale);
					}else{
						configuration.locale = locale;
					}
					break;
				}
			}
			getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
		}


		/* Lock the screen for the BBRE apps and wizard. */
		if (BuildConfigUtils.isBBRE() || BuildConfigUtils.isWizard()) {
			this.orientationListener.disable();
			this.orientationListener = null;

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (!isOrientationLocked && !isTestOrientationLocked()) {
			this.orientationListener.enable();
		} else {
			this.orientationListener.disable();
			this.orientationListener = null;
			// An orientation already requested as sensor is left alone. Otherwise the screen is
			// pinned to normal portrait when the manager last recorded PORTRAIT_NORMAL, and to
			// reverse portrait for any other recorded orientation.
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
				if (ScreenOrientationManager.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT_NORMAL) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
			}
		}

		if (Mode.getMode(Mode.ApplicationModes.FACTORY).shouldKeepAwake()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		if (!BuildConfigUtils.isConsumerFacingApp() && !BuildConfigUtils.isInRobotMode()) {

			int backlightLevel = Mode.getMode(Mode.ApplicationModes.FACTORY).getBacklightLevel();
			if (backlightLevel > 0) {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				// Converts the configured percentage to the window's 0 to 1 brightness scale, so
				// 75 becomes 0.75. A level of 0 or less leaves the system brightness in place.
				params.screenBrightness = (backlightLevel / 100f);
				getWindow().setAttributes(params);
			}
		}

		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Clearing this private ViewConfiguration flag by reflection lets the overflow menu
			// show on devices with a hardware menu key. Any failure here is only logged.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

			if (menuKeyField != null)
			{
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			logger.log(Logger.Level.ERROR, "Failed to force the overflow meny on device with physical menu button");
		}


		// Called last, so the locale, orientation and window settings above are already applied
		// when the platform creates the activity.
		super.onCreate(savedInstanceState);
	}


	@Override
	public void recreate() {
		super.recreate();
	}


	@Override
	public void onStop() {
		if (this.orientationListener != null) {
			this.orientationListener.disable();
		}

		PreferencesManager.putLong("lastStop", System.currentTimeMillis());

		super.onStop();
	}


	@Override
	protected void onRestart() {
		if (this.orientationListener != null) {
			this.orientationListener.enable();
		}

		super.onRestart();
	}


	/**
	 * @return	Whether the current test locks the screen orientation.
	 */
	protected boolean isTestOrientationLocked() {
		return false;
	}


	protected void onScreenRotate() {
	}
}
