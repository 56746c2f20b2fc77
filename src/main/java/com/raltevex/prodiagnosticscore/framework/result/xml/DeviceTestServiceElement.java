/*
 * Builds and reads the tns:DeviceTestService XML element. The constructor lets TestServiceElement
 * create the root, adds version, namespace and schema-location attributes, then appends Name,
 * Mode, Device and BuildVersion children in that fixed order; setData only fills their text, so
 * the order never changes. setData copies the result and fail summary from a TestResultContainer
 * and takes the application label and version name from the ProDiagnosticsCore application
 * context. fromXml walks an XmlPullParser over the same element, handles Name and Mode here, skips
 * Device and BuildVersion, and passes other start tags to the superclass. getTestResultContainer
 * then rebuilds a container from what the superclass holds.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.FailCode;
import com.raltevex.prodiagnosticscore.framework.configuration.Mode;
import com.raltevex.prodiagnosticscore.framework.result.TestResultContainer;
import com.raltevex.prodiagnosticscore.framework.result.TestSession;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class for handling xml DeviceTestService elements
 */
public class DeviceTestServiceElement extends TestServiceElement {
    /**
     * fromXml compares parser names against this full prefixed string. Input is therefore only
     * recognized when it uses the tns prefix and the parser reports names with their prefix, as a
     * pull parser does with namespace processing off.
     */
    public static final String ROOT_ELEMENT_NAME = "tns:DeviceTestService";

    public static final String ROOT_ELEMENT_VERSION_ATTRIBUTE_NAME = "version";

    public static final String ROOT_ELEMENT_DEVICE_RESULTS_NAMESPACE_ATTRIBUTE_NAME = "xmlns:tns";
    public static final String ROOT_ELEMENT_TEST_DEFINITIONS_NAMESPACE_ATTRIBUTE_NAME = "xmlns:testDefinitions";
    public static final String ROOT_ELEMENT_FAIL_CODES_NAMESPACE_ATTRIBUTE_NAME = "xmlns:failCodes";
    public static final String ROOT_ELEMENT_SERVICES_NAMESPACE_ATTRIBUTE_NAME = "xmlns:services";
    public static final String ROOT_ELEMENT_COMMON_NAMESPACE_ATTRIBUTE_NAME = "xmlns:common";
    public static final String ROOT_ELEMENT_TEST_SUITE_COLLECTION_NAMESPACE_ATTRIBUTE_NAME = "xmlns:testSuiteCollection";
    public static final String ROOT_ELEMENT_XML_NAMESPACE_ATTRIBUTE_NAME = "xmlns:xsi";
    public static final String ROOT_ELEMENT_SCHEMA_LOCATION_ATTRIBUTE_NAME = "xsi:schemaLocation";

    /**
     * Used on output only; fromXml copies whatever version the input carries onto the root
     * instead.
     */
    public static final String VERSION = "12.7";
    public static final String DEVICE_RESULTS = "http://raltevex.com/DeviceResults";
    public static final String TEST_DEFINITIONS = "http://raltevex.com/TestDefinitionsSchema";
    public static final String FAIL_CODES = "http://raltevex.com/FailCodes";
    public static final String SERVICES = "http://raltevex.com/Services";
    public static final String COMMON = "http://raltevex.com/Common";
    public static final String TEST_SUITE_COLLECTION = "http://raltevex.com/TestSuiteCollection";
    public static final String XML_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String SCHEMA_LOCATION = DEVICE_RESULTS + " DeviceResults.xsd ";

    /**
     * Besides naming the child, this name and the Mode and BuildVersion names are the tags fromXml
     * dispatches on.
     */
    public static final String NAME_ELEMENT_NAME = "Name";

    /**
     * Name element of this DeviceTestService
     */
    private Element nameElement;

    public static final String MODE_ELEMENT_NAME = "Mode";

    /**
     * Mode element of this DeviceTestService
     */
    private Element modeElement;

    /**
     * Device element of this DeviceTestService
     */
    private DeviceElement device;

    public static final String BUILD_VERSION_ELEMENT_NAME = "BuildVersion";

    /**
     * Build Version element of this DeviceTestService
     */
    private Element buildVersionElement;

    /**
     * DeviceTestServiceElement Constructor
     * @param document The document to create this element with
     */
    public DeviceTestServiceElement(Document document) {
        super(document, ROOT_ELEMENT_NAME);

        // add root element attributes
        Element rootElement = getRootElement();
        rootElement.setAttribute(ROOT_ELEMENT_VERSION_ATTRIBUTE_NAME, VERSION);
        rootElement.setAttribute(ROOT_ELEMENT_DEVICE_RESULTS_NAMESPACE_ATTRIBUTE_NAME, DEVICE_RESULTS);
        rootElement.setAttribute(ROOT_ELEMENT_TEST_DEFINITIONS_NAMESPACE_ATTRIBUTE_NAME, TEST_DEFINITIONS);
        rootElement.setAttribute(ROOT_ELEMENT_FAIL_CODES_NAMESPACE_ATTRIBUTE_NAME, FAIL_CODES);
        rootElement.setAttribute(ROOT_ELEMENT_SERVICES_NAMESPACE_ATTRIBUTE_NAME, SERVICES);
        rootElement.setAttribute(ROOT_ELEMENT_COMMON_NAMESPACE_ATTRIBUTE_NAME, COMMON);
        rootElement.setAttribute(ROOT_ELEMENT_TEST_SUITE_COLLECTION_NAMESPACE_ATTRIBUTE_NAME, TEST_SUITE_COLLECTION);
        rootElement.setAttribute(ROOT_ELEMENT_XML_NAMESPACE_ATTRIBUTE_NAME, XML_NAMESPACE);
        rootElement.setAttribute(ROOT_ELEMENT_SCHEMA_LOCATION_ATTRIBUTE_NAME, SCHEMA_LOCATION);

        // add name element
        nameElement = document.createElement(NAME_ELEMENT_NAME);
        rootElement.appendChild(nameElement);

        // add mode element
        modeElement = document.createElement(MODE_ELEMENT_NAME);
        rootElement.appendChild(modeElement);

        // add device element
        device = new DeviceElement(document);
        rootElement.appendChild(device.getRootElement());

        // add buildVersion element
        buildVersionElement = document.createElement(BUILD_VERSION_ELEMENT_NAME);
        rootElement.appendChild(buildVersionElement);
    }

    /**
     * Sets all the data for this object
     * @param testResultContainer The TestResultContainer to get all the data from
     */
    @Override
    public void setData(TestResultContainer testResultContainer)  {
        super.setData(testResultContainer);
        // The container's overall result is written after super.setData, so it replaces any result
        // set there.
        setResult(testResultContainer.getTestContainerResult().getValue());

        FailCode highestPriority = testResultContainer.getHighestFailure();
        // With no highest-priority failure, the one-argument summary is used, which leaves out the
        // category name and priority.
        if (highestPriority != null) {
            setResultSummary(
                    testResultContainer.getTestContainerResult().getValue(),
                    highestPriority.getCategoryName(),
                    highestPriority.getCategoryPriority()
            );
        } else {
            setResultSummary(testResultContainer.getTestContainerResult().getValue());
        }

        // A NullPointerException here means the context or its application info is missing. The
        // Name element then keeps its previous text, which is empty on a freshly built element.
        try {
            ApplicationInfo applicationInfo = ProDiagnosticsCore.getInstance().getApplicationContext()
                    .getApplicationInfo();

            String name = (String) ProDiagnosticsCore.getInstance().getApplicationContext().getPackageManager()
                    .getApplicationLabel(applicationInfo);

            nameElement.setTextContent(name);
        } catch (NullPointerException e) {
            //return gracefully as NULL could either be ApplicationContext or ApplicationInfo
        }

        // Mode is always the FACTORY value on output, regardless of the container.
        modeElement.setTextContent(Mode.ApplicationModes.FACTORY.getValue());

        device.setData();

        String buildVersion;
        try {
            // Looks up this application's own package with flags 0 to read its versionName.
            PackageInfo pInfo = ProDiagnosticsCore.getInstance().getApplicationContext().getPackageManager().getPackageInfo(ProDiagnosticsCore.getInstance().getApplicationContext().getPackageName(), 0);
            buildVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage());
            // A missing package or context puts the marker "-1" in BuildVersion instead of
            // propagating an exception.
            buildVersion = "-1";
        }
        buildVersionElement.setTextContent(buildVersion);
    }

    @Override
    public void fromXml(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        Element rootElement = getRootElement();

        String version = null;

            // Read until DeviceTestService element found
            while (true) {
                // getName is null for events such as text, hence the null check. The loop stops on
                // the first tag named like the root; if the document ends first, the method
                // returns without touching this element.
                if (xmlPullParser.getName() != null && xmlPullParser.getName().equals(ROOT_ELEMENT_NAME))
                    break;
                xmlPullParser.next();
                if (xmlPullParser.getEventType() == XmlPullParser.END_DOCUMENT)
                    return;
            }

            // Get device result attributes
            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                if (xmlPullParser.getAttributeName(i).equals(ROOT_ELEMENT_VERSION_ATTRIBUTE_NAME)) {
                    version = xmlPullParser.getAttributeValue(i);
                }
            }

            // A root with no version attribute fails with an IOException; otherwise the input's
            // version replaces the one set by the constructor.
            if (version == null) throw new IOException("A DeviceTestService element must have a version attribute");
            rootElement.setAttribute(DeviceTestServiceElement.ROOT_ELEMENT_VERSION_ATTRIBUTE_NAME, version);

            // Parse contents of DeviceTestService element
            xmlPullParser.next();
            while (true) {
                // Returns with the parser resting on the root end tag, so the caller sees that
                // event next.
                if (xmlPullParser.getEventType() == XmlPullParser.END_TAG && xmlPullParser.getName().equals(ROOT_ELEMENT_NAME)) {
                    return;
                }
                if (xmlPullParser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    // Running out of input before the root end tag is a parse error here, unlike
                    // the search above, which returns quietly.
                    throw new XmlPullParserException("Encountered end of document while searching for end tag " + ROOT_ELEMENT_NAME);
                }

                // Determine what type of element was found
                else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                    // readResult and parseMode are entered on their element's start tag and return
                    // on its matching end tag, which the next() below then steps past.
                    if (xmlPullParser.getName().equals(NAME_ELEMENT_NAME)) {
                        readResult(xmlPullParser);
                    } else if (xmlPullParser.getName().equals(MODE_ELEMENT_NAME)) {
                        parseMode(xmlPullParser);
                    } else if (!xmlPullParser.getName().equals("Device") &&
                            !xmlPullParser.getName().equals(BUILD_VERSION_ELEMENT_NAME)) {
                        // Reached by any start tag other than Name, Mode, Device and BuildVersion.
                        // Device and BuildVersion tags get no handler; the loop keeps stepping
                        // through their content event by event, so a start tag nested inside them
                        // is tested against these names in turn.
                        super.fromXml(xmlPullParser);
                    }

                    // Advance the parser to the next event
                    xmlPullParser.next();
                } else {
                    // Text, end tags of children and any other events between children are skipped
                    // one at a time.
                    xmlPullParser.next();
                }
            }
    }

    /**
     * Helper function for parsing the Name element
     * @param xmlPullParser The PullParser to read from
     * @throws IOException Throws an IOException if one occurs
     * @throws XmlPullParserException Throws a parsing error if one occurs
     */
    private void readResult(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        // Moves off the Name start tag before scanning for its text.
        xmlPullParser.next();
        while (true) {
            if (xmlPullParser.getEventType() == XmlPullParser.END_TAG && xmlPullParser.getName().equals(NAME_ELEMENT_NAME)) {
                break;
            }
            if (xmlPullParser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag " + NAME_ELEMENT_NAME);
            }
            // Each TEXT event replaces the Name text, so only the last piece is kept. For example,
            // <Name>Diag<b/>Tool</Name> yields two TEXT events separated by the start tag of b,
            // and Name ends as "Tool".
            if (xmlPullParser.getEventType() == XmlPullParser.START_TAG || xmlPullParser.getEventType() == XmlPullParser.TEXT) {
                if (xmlPullParser.getEventType() == XmlPullParser.TEXT) {
                    nameElement.setTextContent(xmlPullParser.getText());
                    xmlPullParser.next();
                } else {
                    // Advance the parser to the next event
                    xmlPullParser.next();
                }
            } else {
                xmlPullParser.next();
            }
        }
    }

    /**
     * Parses the mode element from the xml file
     * @param xmlPullParser The PullParser to read from
     * @throws IOException Throws an IOException if one occurs
     * @throws XmlPullParserException Throws a parsing error if one occurs
     */
    private void parseMode(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        // Same scan as readResult but writing into the Mode element: nested tags are stepped over
        // and the last text event wins.
        xmlPullParser.next();
        while (true) {
            if (xmlPullParser.getEventType() == XmlPullParser.END_TAG && xmlPullParser.getName().equals(MODE_ELEMENT_NAME)) {
                break;
            }
            if (xmlPullParser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag " + MODE_ELEMENT_NAME);
            }
            if (xmlPullParser.getEventType() == XmlPullParser.START_TAG || xmlPullParser.getEventType() == XmlPullParser.TEXT) {
                if (xmlPullParser.getEventType() == XmlPullParser.TEXT) {
                    modeElement.setTextContent(xmlPullParser.getText());
                    xmlPullParser.next();
                } else {
                    // Advance the parser to the next event
                    xmlPullParser.next();
                }
            } else {
                xmlPullParser.next();
            }
        }
    }

    /**
     * Creates a TestResultContainer from this parsed service element
     * @return The TestResultContainer that was created
     */
    public TestResultContainer getTestResultContainer() {
        // Builds a fresh container from the superclass's timestamp, logs and test sessions; the
        // name, mode and build version parsed here are not carried into it.
        TestResultContainer container = new TestResultContainer();
        container.setTimestamp(this.getTimestamp());
        // The framework Log type is fully qualified because android.util.Log is imported in this
        // file for error output.
        for (com.raltevex.prodiagnosticscore.framework.log.Log log : this.getLogs()) {
            container.log(log);
        }
        // Sessions are added in the order the superclass returns them.
        for (TestSession session : this.getTestSessions()) {
            container.addTestSession(session);
        }
        return container;
    }
}
