/*
 * Fragment registered as a billing updates listener whose purchase-update and error callbacks both
 * do nothing, so every billing event it receives is discarded.
 */
package com.raltevex.recell.device.android.cellmd.gui.consumer;

import android.support.v4.app.Fragment;

import com.android.billingclient.api.Purchase;
import com.raltevex.recell.device.android.cellmd.billing.BillingManager;

import java.util.List;

public class ConsumerCertificationFragment extends Fragment implements BillingManager.BillingUpdatesListener {

	@Override
	public void onPurchasesUpdated(List<Purchase> purchases, int id) {
	}

	@Override
	public void onErrorResponseReceived(int errorId) {
	}

}
