/*
 * Shows the EULA page from app assets and records the user's choice. Agree stores "agreedToTerms"
 * and returns RESULT_OK, and disagree returns RESULT_CANCELED. If the terms were already accepted,
 * the page only displays the text, with an Up button to leave.
 */
package com.raltevex.recell.device.android.cellmd.gui.consumer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.recell.device.android.cellmd.R;

public class ConsumerEULAActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consumer_eula);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/eula.html");
		LinearLayout buttonsContainer = (LinearLayout) findViewById(R.id.buttonsContainer);
		Button disagreeButton = (Button) findViewById(R.id.disagreeButton);
		Button agreeButton = (Button) findViewById(R.id.agreeButton);
		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same preference key that ConsumerHomeActivity checks before showing its
				// terms dialog.
				PreferencesManager.putBoolean("agreedToTerms", true);
				setResult(RESULT_OK);
				finish();
			}
		});
		disagreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// Once terms are accepted, the buttons are hidden and the action bar home button, handled
		// in onOptionsItemSelected, finishes the activity.
		boolean agreedTerms = PreferencesManager.getBoolean("agreedToTerms", false);
		if (agreedTerms) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			buttonsContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
