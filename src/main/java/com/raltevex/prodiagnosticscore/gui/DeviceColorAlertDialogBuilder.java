package com.raltevex.prodiagnosticscore.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.gui.adapters.DeviceColorChooserAdapter;

import java.util.List;

/**
 * Dialog that lets the user choose a device color from a list.
 */
public class DeviceColorAlertDialogBuilder extends AlertDialog.Builder {
	
	public DeviceColorAlertDialogBuilder(Context context, List<Object> colors, OnListItemSelectedListener listener) {
		super(context);

		configure(context, colors, listener);
	}

	
	/**
	 * Sets up the icon, title, buttons and the color list.
	 * @param context
	 * @param colors
	 * @param listener
	 */
	void configure(Context context, List<Object> colors, final OnListItemSelectedListener listener) {

		setIcon(R.drawable.app_icon);
		setTitle(R.string.device_color_test_select_color);

		DeviceColorChooserAdapter adapter =
				new DeviceColorChooserAdapter(context, R.layout.item_device_color_chooser, colors);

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
