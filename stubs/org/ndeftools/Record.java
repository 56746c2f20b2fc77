// Working replacement for the NDEF Tools library (not served by any registry): one NDEF record, built from and
// turned back into android.nfc.NdefRecord.
package org.ndeftools;

import android.nfc.FormatException;
import android.nfc.NdefRecord;

import org.ndeftools.wellknown.TextRecord;

import java.util.Arrays;

public abstract class Record {

    /**
     * Parses a well-known text record into a TextRecord; any other record is kept as an UnsupportedRecord.
     *
     * @throws FormatException if a text record's payload is malformed
     */
    public static Record parse(NdefRecord ndefRecord) throws FormatException {
        if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
            return TextRecord.parse(ndefRecord);
        }
        return UnsupportedRecord.parse(ndefRecord);
    }

    public abstract NdefRecord getNdefRecord();
}
