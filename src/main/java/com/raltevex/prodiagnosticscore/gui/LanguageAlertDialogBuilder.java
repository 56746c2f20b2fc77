/*
 * Builds a dialog listing three languages. Picking one stores its code under the "lang"
 * preference, which BasicActivity reads in onCreate, and then notifies the listener. Cancel only
 * dismisses the dialog.
 */
package com.raltevex.prodiagnosticscore.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;

/**
 * Dialog that lets the user choose the application language.
 */
public class LanguageAlertDialogBuilder extends AlertDialog.Builder {
	
	public LanguageAlertDialogBuilder(Context context, OnLanguageChangedListener listener) {
		super(context);

		configure(context, listener);
	}
	
	
	/**
	 * 
	 * @param context
	 * @param theme
	 * @param listener
	 */
	public LanguageAlertDialogBuilder(Context context, int theme, OnLanguageChangedListener listener) {
		super(context,theme);

		configure(context, listener);
	}
	
	
	/**
	 * Sets up the icon, title, buttons and the language list.
	 * @param context
	 * @param listener
	 */
	void configure(final Context context, final OnLanguageChangedListener listener) {

		setIcon(R.drawable.app_icon);
		this.setTitle(R.string.test_settings_language);

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_item);

		// The order matters: positions 0, 1 and 2 map to "en", "es" and "fr" in the click handler
		// below, so adding or reordering entries needs both places changed.
		arrayAdapter.add("English");
		arrayAdapter.add("Español");
		arrayAdapter.add("Français");

		setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});

		setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				switch (i) {
					case 0:
						PreferencesManager.putString("lang", "en");
						break;
					case 1:
						PreferencesManager.putString("lang", "es");
						break;
					case 2:
						PreferencesManager.putString("lang", "fr");
						break;
				}
				// Runs on every tap, including a position with no case, in which case the
				// preference is left unchanged. The stored language only takes effect when an
				// activity next runs onCreate.
				listener.onLanguageChanged();
			}
		});
	}
	

	/**
	 * Callback for a changed language.
	 */
	public interface OnLanguageChangedListener {
		
		public void onLanguageChanged();
	}
}
