// Working replacement for the NDEF Tools library (not served by any registry): a record of a kind this library does
// not read, kept as it came.
package org.ndeftools;

import android.nfc.NdefRecord;

public class UnsupportedRecord extends Record {

    private final NdefRecord ndefRecord;

    private UnsupportedRecord(NdefRecord ndefRecord) {
        this.ndefRecord = ndefRecord;
    }

    public static UnsupportedRecord parse(NdefRecord ndefRecord) {
        return new UnsupportedRecord(ndefRecord);
    }

    @Override
    public NdefRecord getNdefRecord() {
        return ndefRecord;
    }
}
