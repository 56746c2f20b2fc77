/*
 * Base activity for the aftersales screens. It creates a logger tagged with the concrete subclass
 * and supplies the shared options menu, whose Home, Help and About items open their screens.
 */
package com.raltevex.recell.device.android.cellmd.gui.aftersales;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.recell.device.android.cellmd.R;
import com.raltevex.recell.device.android.cellmd.gui.AboutActivity;
import com.raltevex.prodiagnosticscore.gui.HelpActivity;

public class BasicAftersalesActivity extends AppCompatActivity {

	/**
	 * Null until onCreate runs, so subclasses must call super.onCreate before logging.
	 */
	protected Logger logger;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getClass returns the runtime subclass, so log lines carry that subclass's name.
		logger = new Logger(getClass());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.aftersales_mode, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handles the different menu items selected
	 * @param item Selected menu item
	 * @return true if the item was handled here
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
			case R.id.aftersalesModeSettingsHome:
				intent = new Intent(this, AftersalesHomeActivity.class);
				// CLEAR_TOP closes the activities stacked above an existing AftersalesHomeActivity
				// instead of placing a new one on top of them.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			case R.id.aftersalesModeSettingsHelp:
				intent = new Intent(this, HelpActivity.class);
				startActivity(intent);
				return true;
			case R.id.aftersalesModeSettingsAbout:
				intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
