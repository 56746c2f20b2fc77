/*
 * Prompts the user to switch NFC off while this test runs. setLayout gives the test the default
 * NFC adapter, but only on devices with the NFC feature. Each onResume re-shows the prompt while
 * the adapter is still enabled. OK opens the NFC settings screen on Jelly Bean and later, or the
 * wireless settings screen before that. Cancel only closes the prompt.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.TestActivity;

public class NfcOffTestActivity extends TestActivity 
{
	private NfcOffTestInterface testInterface;
	private NfcAdapter nfcAdapter;
	private AlertDialog nfcDialog;
	
	public void onResume()
	{
		super.onResume();
		// nfcAdapter stays null on devices without NFC, so no prompt is ever shown there.
		if (nfcAdapter != null)
		{
			// The isShowing check stops a second dialog from stacking on top of one that is still
			// open.
			if (nfcAdapter.isEnabled() && (nfcDialog == null || !nfcDialog.isShowing()))
			{
				displayNfcEnablePopUp();
			}
		}	
	}
	
	@Override
	public void setLayout() 
	{
		testInterface = (NfcOffTestInterface) getTest();
		
		if( !getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC) )
		{
			// Returning here leaves nfcAdapter null, and the test is never given an adapter.
			return;
		}
		
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		testInterface.setNfcAdapter(nfcAdapter);
	}
	
	public void displayNfcEnablePopUp()
	{
		//Show popup message
		AlertDialog.Builder d = new AlertDialog.Builder(this);
	    d.setTitle(getString(R.string.nfc_test_nfc_disable_title));
	    d.setMessage(getString(R.string.nfc_test_nfc_disable_text));
	    d.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int id) 
	        {

	        }
	    });
	    d.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
	    {
	        @SuppressLint("InlinedApi")
			public void onClick(DialogInterface dialog, int id) 
	        {
	        	// ACTION_NFC_SETTINGS exists only from Jelly Bean on; older releases fall back to
	        	// the wireless settings screen.
	        	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
	        	{
	        		startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
	        	}
	        	else
	        	{
	        		startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	        	}
	        }
	    });
	    nfcDialog = d.create();
	    nfcDialog.show();
	}
	
	public interface NfcOffTestInterface 
	{
		/**
		 * Indicate current {@link NfcAdapter}
		 * @param nfcAdapter
		 */
		public void setNfcAdapter(NfcAdapter nfcAdapter);
	}
}
