/*
 * Maps one test session to and from a TestSession element that holds an ElapseTime child and one
 * TestDetail child per result. setData writes the timestamp and appends a TestDetailElement per
 * result. fromXml fills the ElapseTime and collects TestDetailElements from a parser, and
 * getTestSession turns the collected details back into a TestSession.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.result.TestSession;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TestSessionElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "TestSession";

    private ElapseTimeElement elapseTime;
    /**
     * Detail wrappers in result or document order; getTestSession reads from this list, not from
     * the DOM tree.
     */
    private List<TestDetailElement> testDetails;
    private Document document;

    public TestSessionElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));

        Element rootElement = getRootElement();
        elapseTime = new ElapseTimeElement(document);
        rootElement.appendChild(elapseTime.getRootElement());

        testDetails = new ArrayList<>();
        this.document = document;
    }

    public TestSessionElement(Document document, TestSession testSession) {
        this(document);
        setData(testSession);
    }

    /**
     * Appends details after any already held, in the order of getTestResultList.
     */
    public void setData(TestSession testSession) {
        elapseTime.setData(testSession.getTimestamp());
        for (TestResult testResult : testSession.getTestResultList()) {
            TestDetailElement testDetailElement = new TestDetailElement(document, testResult);
            testDetails.add(testDetailElement);
            Element rootElement = getRootElement();
            rootElement.appendChild(testDetailElement.getRootElement());
        }
    }

    /**
     * Expects the parser on the TestSession start tag and returns on its end tag. Text and start
     * tags with other names are stepped over.
     */
    public void fromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.next();
        while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(ROOT_ELEMENT_NAME))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag "+ ROOT_ELEMENT_NAME);
            }

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                parser.next();
                continue;
            }

            if (parser.getName().equals("ElapseTime")) {
                elapseTime.fromXml(parser);
            } else if (parser.getName().equals(TestDetailElement.ROOT_ELEMENT_NAME)) {
                // The parsed detail is added to testDetails only and is not appended under the
                // root element. getTestSession therefore includes it, while this element's DOM
                // tree does not.
                TestDetailElement testDetailElement = new TestDetailElement(document);
                testDetailElement.fromXml(parser);
                testDetails.add(testDetailElement);
            }

            parser.next();
        }
    }

    /**
     * Builds a new session on each call. A detail whose order attribute is not an integer makes
     * getTestResult, and so this call, throw NumberFormatException.
     */
    public TestSession getTestSession() {
        TestSession session = new TestSession();
        session.setTimestamp(elapseTime.getTimestamp());
        for (TestDetailElement testDetailElement : testDetails) {
            session.addTestResult(testDetailElement.getTestResult());
        }
        return session;
    }
}
