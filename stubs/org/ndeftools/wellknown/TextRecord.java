// Working replacement for the NDEF Tools library (not served by any registry): an NFC Forum well-known text record.
// Its payload is a status byte (bit 7 set for UTF-16, bits 0-5 the length of the language code), the language code in
// US-ASCII, then the text.
package org.ndeftools.wellknown;

import android.nfc.FormatException;
import android.nfc.NdefRecord;

import org.ndeftools.Record;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class TextRecord extends Record {

    private final String text;

    public TextRecord(String text) {
        this.text = text;
    }

    public static TextRecord parse(NdefRecord ndefRecord) throws FormatException {
        byte[] payload = ndefRecord.getPayload();
        if (payload.length == 0) {
            throw new FormatException("Text record has no status byte");
        }
        int languageLength = payload[0] & 0x3F;
        if (1 + languageLength > payload.length) {
            throw new FormatException("Text record language code is longer than its payload");
        }
        Charset charset = (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16;
        int start = 1 + languageLength;
        return new TextRecord(new String(payload, start, payload.length - start, charset));
    }

    public String getText() {
        return text;
    }

    /**
     * Encodes the text in UTF-8 under the default locale's language.
     */
    @Override
    public NdefRecord getNdefRecord() {
        return NdefRecord.createTextRecord(null, text);
    }
}
