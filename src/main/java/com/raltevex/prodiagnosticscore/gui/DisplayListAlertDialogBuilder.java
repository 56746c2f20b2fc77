package com.raltevex.prodiagnosticscore.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.gui.adapters.DisplayListChooserAdapter;

import java.util.List;

/**
 * Dialog that lets the user choose an item from a list of strings.
 */
public class DisplayListAlertDialogBuilder extends AlertDialog.Builder {

	public DisplayListAlertDialogBuilder(
			Context context, List<String> items, String title, final OnListItemSelectedListener listener) {
		super(context);

		configure(context, items, listener, title);
	}

	
	/**
	 * Sets up the icon, title, buttons and the item list.
	 * @param context
	 * @param items
	 * @param listener
	 * @param title
	 */
	private void configure(Context context, List<String> items,
						   final OnListItemSelectedListener listener, String title) {

		setIcon(R.drawable.app_icon);
		this.setTitle(title);

		DisplayListChooserAdapter adapter =
				new DisplayListChooserAdapter(context, R.layout.item_display_list_chooser, items);

		setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});

		setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				listener.onListItemSelected(i);
			}
		});
	}


	/**
	 * Callback for the selected list item.
	 */
	public interface OnListItemSelectedListener {
		
		public void onListItemSelected(int which);
	}
}
