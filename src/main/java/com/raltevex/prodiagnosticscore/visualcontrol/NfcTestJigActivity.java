/*
 * Does the parent's NFC test setup in onCreate on API 14 and later, registering for Android Beam
 * push callbacks and adding a restart button. Unlike the other variant, it never calls
 * createTestNdefMessage, so createNdefMessage sends whatever test string the test already holds.
 * Restart starts a fresh instance of this activity and finishes the current one.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;

import org.ndeftools.Message;
import org.ndeftools.wellknown.TextRecord;

@TargetApi(14)
public class NfcTestJigActivity extends NfcTestActivity implements
		NfcAdapter.CreateNdefMessageCallback, NfcAdapter.OnNdefPushCompleteCallback
{

	public void onCreate(Bundle savedInstance) 
	{		
		super.onCreate(savedInstance);
						
        // The interface must be set before the feature branch below, which reports NFC presence
        // through it.
        nfcTestInterface = (NfcTestInterface) getTest();

        if( !getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC) )
		{
			nfcTestInterface.setNfcPresentState(false);
		}
		else									
		{
			nfcTestInterface.setNfcPresentState(true);

			// Sets nfcAdapter and the dispatch filters, which the callback registrations rely on.
			onNfcFeatureFound();

			// Register callback to set NDEF message
			nfcAdapter.setNdefPushMessageCallback(this, this);
			// Register callback to listen for message-sent success
			nfcAdapter.setOnNdefPushCompleteCallback(this, this);
		}

        setDetecting(true);
		
		//Display restart button
		View button = findViewById(R.id.startButton);
		// The button only shows after this call.
		button.setVisibility(View.VISIBLE);
		// Consumer layouts show the label in a separate TextView, as StartButtonTestActivity does.
		((TextView) (BuildConfigUtils.isConsumer() ? findViewById(R.id.startButtonText) : button)).setText(getString(R.string.restart));
		button.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{	
				// The intent is built with the application context and FLAG_ACTIVITY_NEW_TASK.
				Intent activity = new Intent (ProDiagnosticsCore.getInstance().getApplicationContext(), NfcTestJigActivity.class);
				activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(activity);
				// Finishing right away means only the new instance stays open.
				finish();
			}
		});	
	}
	
	@Override
	public NdefMessage createNdefMessage(NfcEvent event)
	{
		Message message = new Message();
		message.add(new TextRecord(nfcTestInterface.getNfcTestString()));
		return message.getNdefMessage();
	}

	@Override
	public void onNdefPushComplete(NfcEvent event)
	{
		// An empty test string means there was nothing to check, so no send result is reported.
		if ( !nfcTestInterface.getNfcTestString().equals("") )
			nfcTestInterface.sentNfcMessage(true);

	}
}
