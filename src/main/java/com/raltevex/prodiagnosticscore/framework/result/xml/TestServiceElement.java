/*
 * Assembles the TestService element. Its sessions and test plan children are filled by setData
 * from a result container. The configuration children are built once in the constructor from the
 * definitions, suite collection, exclusions and device arguments managers, along with fail codes
 * and a device descriptor. fromXml reads the TestSessions child itself and hands every other child
 * tag to the inherited fromXml. The one-argument constructor marks the instance standalone, which
 * changes how fromXml walks the parser.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.configuration.DeviceArgumentsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestDefinitionsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestExclusionsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResultContainer;
import com.raltevex.prodiagnosticscore.framework.result.TestSession;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TestServiceElement extends ServiceElement {

    public static final String ROOT_ELEMENT_NAME = "TestService";

    private TestPlanElement testPlanElement;
    private TestSessionsElement sessionsElement;
    private TestDefinitionsElement definitionsElement;
    private FailCodesElement failCodesElement;
    private TestSuiteCollectionElement suiteCollectionElement;
    private TestExclusionsElement exclusionsElement;
    private DeviceDescriptorElement deviceDescriptorElement;
    private DeviceArgumentsElement deviceArgumentsElement;
    /**
     * True only when the instance is built through the one-argument constructor; it is set after
     * the delegated constructor has finished.
     */
    private boolean standalone = false;

    /**
     * Children are appended in a fixed order: TestSessions, TestPlan, definitions, fail codes,
     * suite collection, exclusions, device descriptor, then device arguments when present. The
     * configuration children take the managers' content at construction time.
     */
    public TestServiceElement(Document document, String identifier) {
        super(document,identifier);

        Element rootElement = getRootElement();

        sessionsElement = new TestSessionsElement(document);
        rootElement.appendChild(sessionsElement.getRootElement());

        // Starts empty and gets its TestDetail children only when setData passes it a test plan
        // container.
        testPlanElement = new TestPlanElement(document);
        rootElement.appendChild(testPlanElement.getRootElement());

        // retrieve and prepare static definitions from configuration
        definitionsElement = new TestDefinitionsElement(document, TestDefinitionsManager.getInstance().getTestDefinitions());
        rootElement.appendChild(definitionsElement.getRootElement());

        failCodesElement = new FailCodesElement(document);
        failCodesElement.setData();
        rootElement.appendChild(failCodesElement.getRootElement());

        // retrieve test suite collection from configuration
        suiteCollectionElement = new TestSuiteCollectionElement(document);
        suiteCollectionElement.setData(TestSuiteCollectionManager.getInstance().getTestSuiteCollection());
        rootElement.appendChild(suiteCollectionElement.getRootElement());
        
        exclusionsElement = new TestExclusionsElement(document);
        exclusionsElement.setData(TestExclusionsManager.getInstance().getDeviceExclusionMap());
        rootElement.appendChild(exclusionsElement.getRootElement());

        deviceDescriptorElement = new DeviceDescriptorElement(document);
        rootElement.appendChild(deviceDescriptorElement.getRootElement());

        deviceArgumentsElement = new DeviceArgumentsElement(document, DeviceArgumentsManager.getInstance().getDeviceArgumentsMap());
        // The root element of the device arguments service is only added when it has children:
        if (deviceArgumentsElement.getRootElement().hasChildNodes()) {
            rootElement.appendChild(deviceArgumentsElement.getRootElement());
        }
    }

    public TestServiceElement(Document document) {
        this(document, ROOT_ELEMENT_NAME);
        this.standalone = true;
    }

    /**
     * Fills the inherited part first, then the sessions, then the plan. An IOException from
     * getting the plan container is logged at error level and not rethrown. By then the sessions
     * are already set, and the plan keeps whatever it had.
     */
    @Override
    public void setData(TestResultContainer testResultContainer) {
        super.setData(testResultContainer);
        sessionsElement.setData(testResultContainer.getTestSessions());
        try {
            testPlanElement.setData(testResultContainer.getTestPlanContainer());
        } catch (IOException e) {
            logger.log(Logger.Level.ERROR, e);
        }
    }
	
    @Override
    public void fromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        // In standalone mode the parser must be on the TestService start tag, and each start tag
        // is dispatched until the matching end tag. Otherwise the parser is already on a single
        // child start tag, and only that child is read.
        if (standalone) {
            parser.next();
            while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(ROOT_ELEMENT_NAME))) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new XmlPullParserException("Encountered end of document while searching for end tag "+ ROOT_ELEMENT_NAME);
                }

                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    parser.next();
                    continue;
                }

                // Hands the child start tag to readResult; the next() below then moves on from
                // wherever that call leaves the parser.
                readResult(parser);

                parser.next();
            }
        } else {
            readResult(parser);
        }
    }

    /**
     * Chooses by tag name: TestSessions goes to the sessions child, and any other name goes to the
     * inherited fromXml.
     */
    private void readResult(XmlPullParser parser) throws XmlPullParserException,IOException {
        if (parser.getName().equals("TestSessions")) {
            sessionsElement.fromXml(parser);
        } else {
            super.fromXml(parser);
        }
    }

    public Iterable<TestSession> getTestSessions() {
        return sessionsElement.getTestSessions();
    }
}
