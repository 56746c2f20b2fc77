/*
 * Shows the help layout. In demo or consumer-facing builds only, it also adds a tutorial menu item
 * that starts the intent provided by ProDiagnosticsCore.
 */
package com.raltevex.prodiagnosticscore.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;

/**
 * Activity for help.
 */
public class HelpActivity extends BasicActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (BuildConfigUtils.isDemo() || BuildConfigUtils.isConsumerFacingApp()) {
			getMenuInflater().inflate(R.menu.menu_tutorial, menu);
		}
		// The superclass result decides whether the menu is shown, even when nothing was inflated
		// here.
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Any item other than the tutorial goes on to the superclass handling.
		int id = item.getItemId();
		if (id == R.id.tutorial) {
			Intent intent = ProDiagnosticsCore.getInstance().getTutorialIntent(this);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
