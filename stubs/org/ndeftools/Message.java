// Working replacement for the NDEF Tools library (not served by any registry): an NDEF message as a list of records.
package org.ndeftools;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.util.ArrayList;

public class Message extends ArrayList<Record> {

    public NdefMessage getNdefMessage() {
        NdefRecord[] ndefRecords = new NdefRecord[size()];
        for (int i = 0; i < size(); i++) {
            ndefRecords[i] = get(i).getNdefRecord();
        }
        return new NdefMessage(ndefRecords);
    }
}
