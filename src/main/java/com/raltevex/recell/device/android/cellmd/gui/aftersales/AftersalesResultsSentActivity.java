package com.raltevex.recell.device.android.cellmd.gui.aftersales;

import android.os.Bundle;

import com.raltevex.recell.device.android.cellmd.R;

/**
 * Last screen of a PDM session, shown on a task of its own once the results were sent.
 */
public class AftersalesResultsSentActivity extends BasicAftersalesActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_aftersales_results_sent);
	}
}
