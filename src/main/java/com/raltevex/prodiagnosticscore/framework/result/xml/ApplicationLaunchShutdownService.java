/*
 * Base for the launch and shutdown service records. The constructor appends Device, BuildVersion
 * and SessionId children under the service root, which fixes their order in the XML, and setData
 * fills them later. Filling marks the record as passed, hands device details to the DeviceElement,
 * and copies the app's version name and the stored session id. The two subclasses call
 * super.setData() first and then set their own timestamp.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Platform information for the start and end of test suite
 */
public abstract class ApplicationLaunchShutdownService extends ServiceElement {

    public static final String BUILD_VERSION_ELEMENT_NAME = "BuildVersion";
    public static final String SESSION_ID_ELEMENT_NAME = "SessionId";

    private DeviceElement deviceElement;
    private Element buildVersionElement;
    private Element sessionIdElement;

    public ApplicationLaunchShutdownService(Document document, String rootName) {
        super(document, rootName);

        Element rootElement = getRootElement();

        // Device
        deviceElement = new DeviceElement(document);
        rootElement.appendChild(deviceElement.getRootElement());

        // Build Version
        buildVersionElement = document.createElement(BUILD_VERSION_ELEMENT_NAME);
        rootElement.appendChild(buildVersionElement);

        // Session ID
        sessionIdElement = document.createElement(SESSION_ID_ELEMENT_NAME);
        rootElement.appendChild(sessionIdElement);
    }

    @Override
    public void setData(){
        super.setData();

        // This class sets the result to PASS unconditionally, because the record describes the
        // platform rather than a test outcome.
        setResult(TestResult.TestExecutionResult.PASS.getValue());

        // Device
        deviceElement.setData();

        // Build Version
        String buildVersion;

        try {
            PackageManager pm = ProDiagnosticsCore.getInstance().getApplicationContext().getPackageManager();
            // Looks up this app's own package with no flags, since only versionName is read from
            // the returned info.
            PackageInfo pi = pm.getPackageInfo(ProDiagnosticsCore.getInstance().getApplicationContext().getPackageName(), 0);

            buildVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e){
            logger.log(Logger.Level.ERROR, e);

            // A missing package is logged and leaves BuildVersion empty instead of aborting the
            // rest of the fill.
            buildVersion = "";
        }

        buildVersionElement.setTextContent(buildVersion);

        // Session ID
        sessionIdElement.setTextContent(PreferencesManager.getString("sessionId", ""));
    }
}
