/*
 * Does the same NFC test setup as the parent on API 14 and later, and also registers this activity
 * for Android Beam push callbacks. createNdefMessage builds a message with a single text record
 * from the test's current string each time a push is prepared. onNdefPushComplete reports a
 * successful send to the test, unless that string is empty.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;

import org.ndeftools.Message;
import org.ndeftools.wellknown.TextRecord;

@TargetApi(14)
public class NfcTestAPI14Activity extends NfcTestActivity implements
		NfcAdapter.CreateNdefMessageCallback, NfcAdapter.OnNdefPushCompleteCallback
{

	@Override
	public void setLayout()
	{
		nfcTestInterface = (NfcTestInterface) getTest();

		// Done before the feature check, so the test holds a random test string even on devices
		// without NFC.
		ndefMessageToSend = createTestNdefMessage();

		if( !getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC) )
		{
			nfcTestInterface.setNfcPresentState(false);
		}
		else									
		{
			nfcTestInterface.setNfcPresentState(true);

			// onNfcFeatureFound sets nfcAdapter, which must happen before the two callback
			// registrations below.
			onNfcFeatureFound();

			// Register callback to set NDEF message
			nfcAdapter.setNdefPushMessageCallback(this, this);
			// Register callback to listen for message-sent success
			nfcAdapter.setOnNdefPushCompleteCallback(this, this);
		}

		setDetecting(true);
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
		if ( !nfcTestInterface.getNfcTestString().equals("") )
			nfcTestInterface.sentNfcMessage(true);

	}
}
