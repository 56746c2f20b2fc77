package com.raltevex.prodiagnosticscore.visualcontrol;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.TestActivity;

import java.util.Random;

import org.ndeftools.Message;
import org.ndeftools.Record;
import org.ndeftools.UnsupportedRecord;
import org.ndeftools.wellknown.TextRecord;

/**
 * Base NFC test screen. It reports hardware presence and enable state, prompts to enable NFC, runs
 * foreground dispatch while resumed, and passes incoming text records to the test.
 */
public class NfcTestActivity extends TestActivity
{
	public static final String NFC_TEST_STRING = "This is an NFC playback test";
	
	protected NfcTestInterface nfcTestInterface;
	
	//------------------------------------------------------
	//--- NFC related
	//------------------------------------------------------

	private AdapterStateReceiver adapterStateReceiver;
	
	// Whether we're in the foreground
	protected boolean foreground = false;

	// The adapter for our local device
	protected NfcAdapter nfcAdapter;

	// The message we're going to send out, as an NDEF message
	protected NdefMessage ndefMessageToSend;

	// Intent filters used for foreground dispatch
	protected IntentFilter[] writeTagFilters;

	// Pending intent used for foreground dispatch
	protected PendingIntent nfcPendingIntent;

	// The message we've received, as an NDEF message
	protected Message receivedMessage;

	// Whether the current incoming intent has already been processed
	protected boolean intentProcessed = false;

	// Whether we're currently detecting for incoming NFC messages
	protected boolean detecting = false;

	// Tech lists used for foreground dispatch
	protected String[][] techListsArray;
	
	/**
	 * Set from adapter broadcasts, and already true at TURNING_ON.
	 */
	boolean nfcAdapterOn = false;
	
	Dialog enablePopUp;
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		
		IntentFilter intentFilter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
		adapterStateReceiver = new AdapterStateReceiver();
		// Registered on the application context in onCreate and unregistered from the same context
		// in onDestroy. The two calls must stay paired.
		ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(adapterStateReceiver, intentFilter);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		if (nfcAdapter != null)
		{
			// Prompts unless a broadcast already reported the adapter on or turning on.
			if (! nfcAdapter.isEnabled())
			{
				nfcTestInterface.setNfcEnableState(false);
	
				if (!nfcAdapterOn)
				{
					displayNfcEnablePopUp();
				}
			}
			else
			{
				nfcTestInterface.setNfcEnableState(true);
			}
	
			// Dispatch runs only while enabled and detecting. Below API 14 the test message is
			// also pushed here.
			if (nfcAdapter.isEnabled() && detecting)
			{
				enableForeground();
				
				if(nfcTestInterface.getCurrentApi() < 14)
				{
					nfcAdapter.enableForegroundNdefPush(this, this.ndefMessageToSend);
				}
			}
		}

		// Each delivered intent is handled once. onNewIntent clears the flag so the next resume
		// reads it, and the first resume reads the launch intent.
		if (!intentProcessed)
		{
			intentProcessed = true;
			processIntent();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		if (nfcAdapter != null)
		{
			// Undoes enableForeground, since foreground dispatch must not outlive the resumed
			// state.
			disableForeground();
			
			if(nfcTestInterface.getCurrentApi() < 14)
			{
				nfcAdapter.disableForegroundNdefPush(this);
			}
		}
	}

	@Override
	public void onDestroy()
	{
		ProDiagnosticsCore.getInstance().getApplicationContext().unregisterReceiver(adapterStateReceiver);
		super.onDestroy();
	}

	@Override
	public void setLayout()
	{
		nfcTestInterface = (NfcTestInterface) getTest();

		ndefMessageToSend = createTestNdefMessage();

		if( !getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC) )
		{
			nfcTestInterface.setNfcPresentState(false);
		}
		else									
		{
			nfcTestInterface.setNfcPresentState(true);

			onNfcFeatureFound();
		}

		setDetecting(true);
	}

	protected NdefMessage createTestNdefMessage()
	{
		Message message = new Message();
		
		// A random suffix makes each run distinct, e.g. 123 gives "This is an NFC playback
		// test123" and -5 gives "...test-5".
		String testString = NFC_TEST_STRING + Integer.toString(new Random().nextInt());
		
		// Stored in the test so outgoing messages and checks use this same string.
		nfcTestInterface.setNfcTestString(testString);
		
		message.add(new TextRecord(testString));
		return message.getNdefMessage();
	}
	
	protected void onNfcFeatureFound()
	{
		// Limits tech-discovered dispatch to tags that support Ndef.
		techListsArray = new String[][] { new String[] { Ndef.class.getName() } };
		initializeNfc();
	}
	
	/**
	 * The pending intent uses SINGLE_TOP, so a scanned tag reaches this instance through
	 * onNewIntent instead of a new activity.
	 */
	protected void initializeNfc()
	{
		// Adapter
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// Create a PendingIntent object so the Android system can populate it with the details of the tag when it is scanned.
		nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0); 

		IntentFilter discovery = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		// Declare intent filters to handle the intents that the system should forward to this activity 
		// in a foreground dispatch. 
		writeTagFilters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED), discovery, new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED) };	
	}

	/**
	 * The flag keeps repeated resumes from enabling dispatch twice. disableForeground mirrors it.
	 */
	protected void enableForeground()
	{
		if (!foreground)
		{
			nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, writeTagFilters, techListsArray);
			foreground = true;
		}
	}

	protected void disableForeground()
	{
		if (foreground)
		{
			nfcAdapter.disableForegroundDispatch(this);
			foreground = false;
		}
	}

	/**
	 * Only records the intent, so getIntent returns it. Reading waits for onResume.
	 */
	public void onNewIntent(Intent intent)
	{
		this.intentProcessed = false;
	
		this.setIntent(intent);
	}

	/**
	 * Only the three NFC discovery actions are read. Any other intent is ignored.
	 */
	public void processIntent()
	{
		Intent intent = getIntent();
	
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()))
		{
			nfcIntentDetected(intent, NfcAdapter.ACTION_NDEF_DISCOVERED);
		}
		else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()))
		{
			nfcIntentDetected(intent, NfcAdapter.ACTION_TAG_DISCOVERED);
		}
		else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()))
		{
			nfcIntentDetected(intent, NfcAdapter.ACTION_TECH_DISCOVERED);
		}
	}

	/**
	 * Intents without NDEF messages produce nothing. Records from all messages merge into one
	 * Message. A record that fails to parse is kept as UnsupportedRecord, so the rest are still
	 * read.
	 */
	public void nfcIntentDetected(Intent intent, String action)
	{
		Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
	
		// Were NDEF messages delivered?
		if (rawMessages != null)
		{
			// Collect the NDEF messages
			NdefMessage[] ndefMessages = new NdefMessage[rawMessages.length];
	
			for (int i = 0; i < rawMessages.length; i++)
				ndefMessages[i] = (NdefMessage) rawMessages[i];
	
			// An empty array skips reading.
			if (ndefMessages.length > 0)
			{
				// Process the incoming NFC message
				Message message = new Message();
	
				for (int i = 0; i < rawMessages.length; i++)
				{
					NdefRecord[] records = ((NdefMessage) rawMessages[i]).getRecords();
					for (NdefRecord currentRecord : records)
					{
						try
						{
							message.add(Record.parse(currentRecord));
						}
						catch (FormatException e)
						{
							message.add(UnsupportedRecord.parse(currentRecord));
						}
					}
				}
	
				readNdefMessage(message);
			}
		}
	}

	/**
	 * Parse out text from an NDEF message
	 * @param message
	 */
	public void readNdefMessage(Message message)
	{
		// Ignored until the test is ready. Each TextRecord is then saved and reported in order,
		// and other record types are skipped.
		if (nfcTestInterface.isReadyToRead())
		{
			this.receivedMessage = message;
	
			if (receivedMessage != null)
			{
				for (int i = 0; i < receivedMessage.size(); i++)
				{
					Record record = receivedMessage.get(i);
	
					if (record instanceof TextRecord)
					{
						nfcTestInterface.saveNfcMessageReceive(((TextRecord) record).getText());
						nfcTestInterface.receivedNfcMessage(true);
					}
				}
			}
		}
	}

	public boolean isDetecting()
	{
		return detecting;
	}

	public void setDetecting(boolean detecting)
	{
		this.detecting = detecting;
	}
	
	/**
	 * Tracks adapter changes while this activity exists. A missing state extra defaults to
	 * STATE_OFF and shows the prompt.
	 */
	class AdapterStateReceiver extends BroadcastReceiver 
	{
		 @Override
		 public void onReceive(Context context, Intent intent) 
		 {
		    String action = intent.getAction();
		    if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED.equals(action)) 
		    {
		        int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);
		        switch (state) 
		        {
		            case NfcAdapter.STATE_OFF:
		            	nfcAdapterOn = false;
		            	displayNfcEnablePopUp();
		                break;
		            case NfcAdapter.STATE_ON:
		            	nfcAdapterOn = true;
			            enablePopUp.dismiss();
		                break;
		            case NfcAdapter.STATE_TURNING_OFF:
		            	nfcAdapterOn = false;
		                break;
		            case NfcAdapter.STATE_TURNING_ON:
		            	nfcAdapterOn = true;
		                break;
		        }
		    }
		 }
		}
	
	/**
	 * Keeps the dialog in enablePopUp so a STATE_ON broadcast can dismiss it. Each call dismisses
	 * the previous dialog before replacing the reference.
	 */
	public void displayNfcEnablePopUp()
	{
		//Show popup message
		AlertDialog.Builder d = new AlertDialog.Builder(this);
	    d.setTitle(getString(R.string.nfc_test_nfc_enable_title));
	    d.setMessage(getString(R.string.nfc_test_nfc_enable_text));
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
	        	// ACTION_NFC_SETTINGS exists from API 16. Older versions open the wireless
	        	// settings.
	        	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
	        	{
	        		startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
	        	}
	        	else
	        	{
	        		startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	        	}
	            
                dialog.dismiss();
	        }
	    });
	    
	    if (enablePopUp != null)
	    {
	        enablePopUp.dismiss();
	    }
	    enablePopUp = d.create();
	    enablePopUp.show();
	}

	public interface NfcTestInterface 
	{
		/**
		 * @return The current NFC test string.
		 */
		public String getNfcTestString();
		
		
		/**
		 * Sets the current NFC test string.
		 * @param testString the current NFC test string.
		 */
		public void setNfcTestString(String testString);

		
		/**
		 * Gets the current OS API
		 * @return the current OS API
		 */
		public int getCurrentApi();
		
		/**
		 * @return {@code true} if the test is ready to read the incoming NFC message.
		 */		
		public boolean isReadyToRead();
		
		
		/**
		 * Indicate test if the NFC message was received.
		 * @param outcome {@code true} if successful.
		 */
		public void receivedNfcMessage(boolean outcome);
		
		
		/**
		 * Indicate test if the NFC message was sent.
		 * @param outcome {@code true} if successful.
		 */
		public void sentNfcMessage(boolean outcome);
		

		/**
		 * Save the received message to test.
		 * @param receivedString the message received through NFC.
		 */
		public void saveNfcMessageReceive(String receivedString);
		
		
		/**
		 * Indicate if NFC HW is present.
		 * @param present {@code true} if NFC HW is present.
		 */
		public void setNfcPresentState(boolean present);
		
		
		/**
		 * Indicate current NFC enable state.
		 * @param enabled {@code true} if NFC is enabled.
		 */
		public void setNfcEnableState(boolean enabled);
	}
}
