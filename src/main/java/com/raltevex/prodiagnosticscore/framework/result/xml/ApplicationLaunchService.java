/*
 * Builds the launch form of the application service record. After the shared platform data is
 * filled, the inherited elapsed-time element gets a timestamp whose start and end both come from
 * the clock when setData runs.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.result.Timestamp;

import org.w3c.dom.Document;

/**
 * Launch Device Under Test
 */
public class ApplicationLaunchService extends ApplicationLaunchShutdownService {

    public static final String ROOT_ELEMENT_NAME = "ApplicationLaunchService";

    public ApplicationLaunchService(Document document) {
        super(document, ROOT_ELEMENT_NAME);
    }

    @Override
    public void setData() {
        super.setData();

        Timestamp timestamp = new Timestamp();
        timestamp.setStartDate(System.currentTimeMillis());
        timestamp.setEndDate(System.currentTimeMillis());

        elapseTimeElement.setData(timestamp);
    }
}
