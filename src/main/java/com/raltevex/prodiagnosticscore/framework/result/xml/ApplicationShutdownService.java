/*
 * Builds the shutdown form of the application service record. After the shared platform data is
 * filled, the elapsed-time element gets a zero-length timestamp at the stored last-stop time.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.result.Timestamp;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;

import org.w3c.dom.Document;

/**
 * Shutdown Device Under Test
 */
public class ApplicationShutdownService extends ApplicationLaunchShutdownService {

    public static final String ROOT_ELEMENT_NAME = "ApplicationShutdownService";

    public ApplicationShutdownService(Document document) {
        super(document, ROOT_ELEMENT_NAME);
    }

    @Override
    public void setData(){
        super.setData();

        Timestamp timestamp = new Timestamp();
        // Start and end both read the "lastStop" preference. When it is unset, each falls back to
        // the current clock, so the interval then shows the fill time.
        timestamp.setStartDate(PreferencesManager.getLong("lastStop", System.currentTimeMillis()));
        timestamp.setEndDate(PreferencesManager.getLong("lastStop", System.currentTimeMillis()));

        elapseTimeElement.setData(timestamp);
    }
}
