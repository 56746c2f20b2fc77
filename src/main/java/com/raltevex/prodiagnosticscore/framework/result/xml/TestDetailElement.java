/*
 * Maps one test result to and from a TestDetail XML element with a fixed set of children. The
 * constructor builds all the children empty, and setData fills them from a TestResult. fromXml
 * fills them from a pull parser placed on a TestDetail start tag, and getTestResult reads them
 * back into a new result. Either setData or fromXml has to run before getTestResult, because the
 * order attribute starts empty and only those two methods give it a value.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.FailCode;
import com.raltevex.prodiagnosticscore.framework.log.Log;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.result.TestSuiteResult;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TestDetailElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "TestDetail";
    public static final String ROOT_ELEMENT_ORDER_ATTRIBUTE_NAME = "order";
    public static final String IDENTIFIER_ELEMENT_NAME = "Identifier";
    public static final String CLASSNAME_ELEMENT_NAME = "ClassName";
    public static final String TEST_INFO_ELEMENT_NAME = "TestInfo";
    public static final String CUSTOMER_IDENTIFIER_ELEMENT_NAME = "CustomerIdentifier";
    public static final String OPERATOR_AUDIT_ELEMENT_NAME = "OperatorAudit";
    public static final String TEST_SUITE_NAME_ELEMENT_NAME = "TestSuiteName";

    private Element identifierElement;
    private Element classNameElement;
    private ElapseTimeElement elapseTimeElement;
    private ResultsElement resultsElement;
    private LogsElement logsElement;
    private TestInfoElement testInfoElement;
    private Element customerIdentifierElement;
    private Element operatorAuditElement;
    private Element testSuiteNameElement;

    /**
     * Creates every child up front in the order Identifier, ClassName, CustomerIdentifier,
     * TestSuiteName, ElapseTime, Results, TestInfo, Logs, OperatorAudit. The output keeps this
     * shape even for fields left unset, and the later methods only fill in text or delegate to the
     * child wrappers.
     */
    public TestDetailElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));
        Element rootElement = getRootElement();
        // Empty placeholder; getTestResult parses this value as an integer, so it must be replaced
        // before that call.
        rootElement.setAttribute(ROOT_ELEMENT_ORDER_ATTRIBUTE_NAME, "");

        this.identifierElement = document.createElement(IDENTIFIER_ELEMENT_NAME);
        rootElement.appendChild(identifierElement);
        
        this.classNameElement = document.createElement(CLASSNAME_ELEMENT_NAME);
        rootElement.appendChild(classNameElement);
        
        this.customerIdentifierElement = document.createElement(CUSTOMER_IDENTIFIER_ELEMENT_NAME);
        rootElement.appendChild(customerIdentifierElement);

        this.testSuiteNameElement = document.createElement(TEST_SUITE_NAME_ELEMENT_NAME);
        rootElement.appendChild(testSuiteNameElement);

        this.elapseTimeElement = new ElapseTimeElement(document);
        rootElement.appendChild(elapseTimeElement.getRootElement());

        this.resultsElement = new ResultsElement(document);
        rootElement.appendChild(resultsElement.getRootElement());
        
        this.testInfoElement = new TestInfoElement(document);
        rootElement.appendChild(testInfoElement.getRootElement());
        
        this.logsElement = new LogsElement(document);
        rootElement.appendChild(logsElement.getRootElement());

        operatorAuditElement = document.createElement(OPERATOR_AUDIT_ELEMENT_NAME);
        rootElement.appendChild(operatorAuditElement);
    }
    
    public TestDetailElement(Document document, TestResult result) {
        this(document);
        setData(result);
    }

    /**
     * Overwrites each child's text from the result and delegates the timestamp, results, info and
     * logs to the child wrappers. The order is written as a decimal string, so order 3 becomes
     * "3".
     */
    public void setData(TestResult testResult) {
        // set test detail attributes:
        this.getRootElement().setAttribute(ROOT_ELEMENT_ORDER_ATTRIBUTE_NAME, Integer.toString(testResult.getOrder()));

        // set test detail children:
        this.identifierElement.setTextContent(testResult.getTestIdentifier());

        // A null customer identifier leaves the element empty, and getTestResult then reads it
        // back as an empty string, not null.
        if (testResult.getTestCustomerIdentifier() != null) {
            this.customerIdentifierElement.setTextContent(testResult.getTestCustomerIdentifier());
        }

        this.classNameElement.setTextContent(testResult.getTestClassName());

        this.testSuiteNameElement.setTextContent(testResult.getTestSuiteName());

        this.elapseTimeElement.setData(testResult.getTimestamp());
        // The system, overall and user results are stored in their getValue() form, and the fail
        // codes go in together with the user result.
        this.resultsElement.setSystemResult(testResult.getSystemExecutionResult().getValue());
        this.resultsElement.setOverallResult(testResult.getOverallExecutionResult().getValue());

        this.testInfoElement.setData(testResult.getTestInfo());
        this.resultsElement.setUserResult(testResult.getUserExecutionResult().getValue(), testResult.getFailCodes());
        
        for (Log log: testResult.getLogs()) {
            this.logsElement.addLog(log);
        }

        // Written as "true" or "false", which parseOperatorAudit and then Boolean.parseBoolean in
        // getTestResult read back unchanged.
        operatorAuditElement.setTextContent(Boolean.toString(testResult.isOperatorAudit()));
    }

    /**
     * Must be called with the parser on the TestDetail start tag, since attributes can only be
     * read there. It returns with the parser on the matching end tag.
     */
    public void fromXml(XmlPullParser parser) throws IOException, XmlPullParserException {
        Element rootElement = getRootElement();

        String orderAttribute = null;

        for (int i=0; i<parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).equals(ROOT_ELEMENT_ORDER_ATTRIBUTE_NAME)) {
                orderAttribute = parser.getAttributeValue(i);
            }
        }

        // A missing order attribute is rejected here. A value that is present but not a number is
        // accepted and only fails later, in getTestResult.
        if (orderAttribute == null) {
            throw new IOException("A "+ ROOT_ELEMENT_NAME +" element must have a "+ ROOT_ELEMENT_ORDER_ATTRIBUTE_NAME +" attribute");
        } else {
            rootElement.setAttribute(ROOT_ELEMENT_ORDER_ATTRIBUTE_NAME, orderAttribute);
        }

        parser.next();
        // Walks events until this element's own end tag; reaching the end of the document throws
        // instead of looping forever.
        while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(ROOT_ELEMENT_NAME))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag "+ ROOT_ELEMENT_NAME);
            }

            // Text, comments and end tags between children are skipped; only start tags are
            // dispatched.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                parser.next();
                continue;
            }

            // Kept outside the else-if chain. After parseIdentifier the parser sits on the
            // Identifier end tag, whose name matches no branch below, so the loop simply advances.
            if (parser.getName().equals(IDENTIFIER_ELEMENT_NAME)) {
                parseIdentifier(parser);
            }
            
            if (parser.getName().equals(CLASSNAME_ELEMENT_NAME)) {
                parseClassName(parser);
            } else if (parser.getName().equals(CUSTOMER_IDENTIFIER_ELEMENT_NAME)) {
                    parseCustomerIdentifier(parser);
            } else if (parser.getName().equals(TEST_SUITE_NAME_ELEMENT_NAME)) {
                        parseTestSuiteName(parser);
            } else if (parser.getName().equals("ElapseTime")) {
                elapseTimeElement.fromXml(parser);
            } else if (parser.getName().equals("Results")) {
                resultsElement.fromXml(parser);
            } else if (parser.getName().equals(TEST_INFO_ELEMENT_NAME)) {
                testInfoElement.fromXml(parser);
            } else if (parser.getName().equals("Logs")) {
                logsElement.fromXml(parser);
            } else if (parser.getName().equals(OPERATOR_AUDIT_ELEMENT_NAME)) {
                parseOperatorAudit(parser);
            }

            // Moves past the end tag left by a child parser, or past a start tag with no matching
            // name. In the second case the walk continues inside that element and still dispatches
            // any recognised tag nested in it.
            parser.next();
        }
    }
    
    /**
     * Called on the Identifier start tag and returns on its end tag. Each TEXT event replaces the
     * element's text, so the last text read wins. An empty Identifier produces no TEXT event and
     * leaves the text as it was. Start tags of nested elements are stepped over, but their text is
     * still taken.
     */
    private void parseIdentifier(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.next();
        while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(IDENTIFIER_ELEMENT_NAME))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag "+ IDENTIFIER_ELEMENT_NAME);
            }

            if (parser.getEventType() != XmlPullParser.START_TAG && parser.getEventType() != XmlPullParser.TEXT) {
                parser.next();
                continue;
            }

            if (parser.getEventType() == XmlPullParser.TEXT) {
                identifierElement.setTextContent(parser.getText());
                parser.next();
            } else {
                parser.next();
            }
        }
    }
    
    /**
     * Same loop as parseIdentifier, filling the ClassName element; an empty ClassName keeps its
     * previous text.
     */
    private void parseClassName(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.next();
        while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(CLASSNAME_ELEMENT_NAME))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag "+ CLASSNAME_ELEMENT_NAME);
            }

            if (parser.getEventType() != XmlPullParser.START_TAG && parser.getEventType() != XmlPullParser.TEXT) {
                parser.next();
                continue;
            }

            if (parser.getEventType() == XmlPullParser.TEXT) {
                classNameElement.setTextContent(parser.getText());
                parser.next();
            } else {
                parser.next();
            }
        }
    }

    /**
     * Same loop for CustomerIdentifier. When the element is empty its text stays empty, which
     * getTestResult returns as an empty string.
     */
    private void parseCustomerIdentifier(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.next();
        while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(CUSTOMER_IDENTIFIER_ELEMENT_NAME))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag "+ CUSTOMER_IDENTIFIER_ELEMENT_NAME);
            }

            if (parser.getEventType() != XmlPullParser.START_TAG && parser.getEventType() != XmlPullParser.TEXT) {
                parser.next();
                continue;
            }

            if (parser.getEventType() == XmlPullParser.TEXT) {
                customerIdentifierElement.setTextContent(parser.getText());
                parser.next();
            } else {
                parser.next();
            }
        }
    }
    
    /**
     * Same loop for TestSuiteName, ending on its end tag.
     */
    private void parseTestSuiteName(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.next();
        while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(TEST_SUITE_NAME_ELEMENT_NAME))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag "+ TEST_SUITE_NAME_ELEMENT_NAME);
            }

            if (parser.getEventType() != XmlPullParser.START_TAG && parser.getEventType() != XmlPullParser.TEXT) {
                parser.next();
                continue;
            }

            if (parser.getEventType() == XmlPullParser.TEXT) {
                testSuiteNameElement.setTextContent(parser.getText());
                parser.next();
            } else {
                parser.next();
            }
        }
    }

    /**
     * Same loop for OperatorAudit. The raw text is stored, and getTestResult treats only "true",
     * in any letter case, as true.
     */
    private void parseOperatorAudit(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.next();
        while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(OPERATOR_AUDIT_ELEMENT_NAME))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag "+ OPERATOR_AUDIT_ELEMENT_NAME);
            }

            if (parser.getEventType() != XmlPullParser.START_TAG && parser.getEventType() != XmlPullParser.TEXT) {
                parser.next();
                continue;
            }

            if (parser.getEventType() == XmlPullParser.TEXT) {
                operatorAuditElement.setTextContent(parser.getText());
                parser.next();
            } else {
                parser.next();
            }
        }
    }

    /**
     * Builds a new TestSuiteResult on each call from the current content of the children, so
     * nothing is shared between results returned by separate calls.
     */
    public TestResult getTestResult() {
        TestResult testResult = new TestSuiteResult();

        testResult.setSystemExecutionResult(resultsElement.getSystemResult());
        testResult.setUserExecutionResult(resultsElement.getUserResult());
        List<FailCode> failCodesList = resultsElement.getFailCodes();
        // The set does not keep the listed order of the fail codes.
        Set<FailCode> failCodesSet = new HashSet<>(failCodesList);
        testResult.setFailCodes(failCodesSet);

        testResult.setTestIdentifier(identifierElement.getTextContent());
        testResult.setTestClassName(classNameElement.getTextContent());
        // A CustomerIdentifier element with no text gives an empty string, so a null customer
        // identifier passed to setData comes back as "".
        testResult.setTestCustomerIdentifier(customerIdentifierElement.getTextContent());
        testResult.setTestSuiteName(testSuiteNameElement.getTextContent());
        testResult.setTimestamp(elapseTimeElement.getTimestamp());
        testResult.setTestInfo(testInfoElement.getInfos());

        // Logs are handed to the result one at a time, in the order logsElement returns them.
        for (Log log: logsElement.getLogs())
            testResult.log(log);

        // Throws NumberFormatException while the attribute still holds the constructor's empty
        // placeholder or any non-integer text; "3" gives order 3.
        testResult.setOrder(Integer.parseInt(getRootElement().getAttribute(ROOT_ELEMENT_ORDER_ATTRIBUTE_NAME)));

        // Any text other than "true", ignoring case, gives false; this includes an empty
        // OperatorAudit.
        testResult.setOperatorAudit(Boolean.parseBoolean(operatorAuditElement.getTextContent()));
        return testResult;
    }
}
