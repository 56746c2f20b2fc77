/*
 * Fills the about screen with the app version name, the OS release and the API level, and sets up
 * two click handlers. The settings button opens the settings screen only in pro diagnostics builds
 * that are not demo builds; otherwise it is hidden. Tapping the build text seven times opens the
 * configuration error screen, and a countdown toast appears from the third tap.
 */
package com.raltevex.prodiagnosticscore.gui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;

/**
 * This activity is used to display basic information about the application.
 */
public class AboutActivity extends BasicActivity {

	/** Int containing the amount of clicks the user has made inside the activity. */
	private int clickCount = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);
		// Starts empty, so if the package lookup fails the label reads "" or just " (Debug)".
		String versionName = "";

		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			logger.log(Logger.Level.ERROR, ex);
		}

		if (BuildConfigUtils.isDebug()){
			versionName += " (Debug)";
		}

		((TextView)findViewById(R.id.versionNameTextView)).setText(versionName);
		((TextView)findViewById(R.id.osVersionNumberTextView)).setText(Build.VERSION.RELEASE);
		((TextView)findViewById(R.id.TextViewApiLevelInt)).setText(Integer.toString(Build.VERSION.SDK_INT));


		Button settings_button = (Button) findViewById(R.id.settingsButton);
		if (BuildConfigUtils.isProDiagnostics() && !BuildConfigUtils.isDemo()) {

			settings_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openSettings();
				}
			});
		} else {
			settings_button.setVisibility(View.GONE);
		}

		((TextView)findViewById(R.id.buildTextView)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickCount++;
				// The counter reaches 7 on the seventh tap and is reset to 0, so the sequence can
				// be repeated. Taps three to six show 4, 3, 2 and 1 steps remaining.
				if (clickCount >= 7) {
					clickCount = 0;
					Intent intent = new Intent(AboutActivity.this, ErrorActivity.class);
					startActivity(intent);
				} else if (clickCount >= 3) {
					Toast.makeText(AboutActivity.this, "You are now " + (7-clickCount) + " steps away from being a developer.", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}


	/**
	 * Opens the settings screen.
	 */
	private void openSettings() {

		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}
}
