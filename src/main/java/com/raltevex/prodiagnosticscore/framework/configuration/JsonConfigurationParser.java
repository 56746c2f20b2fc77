package com.raltevex.prodiagnosticscore.framework.configuration;

import android.content.res.Resources;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.log.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base for parsers that read JSON only. It keeps the latest error message and the digest of the
 * last configuration used.
 */
public abstract class JsonConfigurationParser {

    // Parsing error detail
    protected String jsonParsingError = null;

    // Last digest
    private String lastDigest;

    // Logger
    protected Logger logger = new Logger(getClass());

    public String getParsingError() {
        return jsonParsingError;
    }

    /**
     * Set parsing error detail and logs it
     * @param string error detail
     */
    public void setParsingError(String string) {
        // Each call overwrites the previous error, so only the most recent one is kept. The
        // message is also logged at ERROR.
        jsonParsingError = string;
        logger.log(Logger.Level.ERROR, string);
    }

    public abstract boolean parseJson(InputStream iStream);

    /**
     * Parse JSON input from raw resource ID
     * @param rawId ID of raw resource
     * @return true if parsing is successful
     */
    public boolean parseJson(int rawId) {
        // ProDiagnosticsCore must already hold an application context. The opened stream is handed
        // straight to the subclass's parser.
        Resources resources = ProDiagnosticsCore.getInstance().getApplicationContext().getResources();
        InputStream iStream = resources.openRawResource(rawId);

        try {
            return parseJson(iStream);
        } finally {
            try {
                iStream.close();
            } catch (IOException e) {
                // nothing more to do with the stream
            }
        }
    }

    /**
     * Returns last used configuration digest
     *
     * @return string representation of a digest
     */
    public String getLastDigest() {
        return lastDigest;
    }

    /**
     * Sets last used digest
     *
     * @param lastDigest string representation of a digest
     */
    public void setLastDigest(String lastDigest) {
        this.lastDigest = lastDigest;
    }

}
