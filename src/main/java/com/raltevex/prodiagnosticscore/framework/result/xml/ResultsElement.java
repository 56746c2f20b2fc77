/*
 * Groups three outcomes under a Results element: SystemResult and OverallResult hold plain text,
 * while UserResult is a ResultElement that also carries fail codes. The constructor creates the
 * three children in that fixed order; setters only replace their text or add fail codes, and
 * fromXml fills the same children from a pull parser. The getters read the system and user
 * outcomes back as TestExecutionResult values and expose the user fail codes.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.FailCode;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResultsElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "Results";
    public static final String SYSTEM_RESULT_ELEMENT_NAME = "SystemResult";
    public static final String OVERALL_RESULT_ELEMENT_NAME = "OverallResult";
    public static final String USER_RESULT_ELEMENT_NAME = "UserResult";

    private Element systemResultElement;
    private Element overallResultElement;
    /**
     * Built with the UserResult root name, so its own parser stops at the UserResult end tag
     * rather than at its inner Result element.
     */
    private ResultElement userResultElement;

    public ResultsElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));

        Element rootElement = getRootElement();

        systemResultElement = document.createElement(SYSTEM_RESULT_ELEMENT_NAME);
        rootElement.appendChild(systemResultElement);

        overallResultElement = document.createElement(OVERALL_RESULT_ELEMENT_NAME);
        rootElement.appendChild(overallResultElement);

        userResultElement = new ResultElement(document, USER_RESULT_ELEMENT_NAME);
        rootElement.appendChild(userResultElement.getRootElement());
    }

    public void setSystemResult(String result) {
        systemResultElement.setTextContent(result);
    }

    public void setOverallResult(String result) {
        overallResultElement.setTextContent(result);
    }

    /**
     * A null set only updates the outcome text; each fail code is appended after the ones already
     * present, so calling this twice accumulates codes.
     */
    public void setUserResult(String result, Set<FailCode> failCodes) {
        userResultElement.setResult(result);

        if (failCodes != null) {
            for (FailCode failCode : failCodes) {
                userResultElement.addFailCode(failCode);
            }
        }
    }

    /**
     * Expects the parser on the Results start tag and ends on its end tag, raising
     * XmlPullParserException if the document ends first. Each known child is read by a helper that
     * stops on that child's end tag, and the following next call steps past it; unknown children
     * are skipped event by event.
     */
    public void fromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.next();

        while (parser.getEventType() != XmlPullParser.END_TAG || parser.getName().equals(ROOT_ELEMENT_NAME) == false) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag " + ROOT_ELEMENT_NAME);
            }
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equals(SYSTEM_RESULT_ELEMENT_NAME)) {
                    readSystemResult(parser);
                } else if (parser.getName().equals(OVERALL_RESULT_ELEMENT_NAME)) {
                    readOverallResult(parser);
                } else if (parser.getName().equals(USER_RESULT_ELEMENT_NAME)) {
                    // The name tells ResultElement which end tag closes its block, here
                    // UserResult, so the parse stays inside Results.
                    userResultElement.fromXml(parser, USER_RESULT_ELEMENT_NAME);
                }
                parser.next();
            } else {
                parser.next();
            }
        }
    }

    /**
     * Both read helpers consume events until their own end tag, keeping the last text segment as
     * the element's text; for <SystemResult>PASS</SystemResult> the text becomes PASS.
     */
    private void readSystemResult(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.next();

        String endTag = SYSTEM_RESULT_ELEMENT_NAME;
        while (parser.getEventType() != XmlPullParser.END_TAG || parser.getName().equals(endTag) == false) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag " + endTag);
            }
            if (parser.getEventType() == XmlPullParser.START_TAG || parser.getEventType() == XmlPullParser.TEXT) {
                if (parser.getEventType() == XmlPullParser.TEXT) {
                    String result = parser.getText();
                    systemResultElement.setTextContent(result);
                    parser.next();
                } else {
                    parser.next();
                }
            } else {
                parser.next();
            }
        }
    }

    private void readOverallResult(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.next();

        String endTag = OVERALL_RESULT_ELEMENT_NAME;
        while (parser.getEventType() != XmlPullParser.END_TAG || parser.getName().equals(endTag) == false) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag " + endTag);
            }
            if (parser.getEventType() == XmlPullParser.START_TAG || parser.getEventType() == XmlPullParser.TEXT) {
                if (parser.getEventType() == XmlPullParser.TEXT) {
                    String result = parser.getText();
                    overallResultElement.setTextContent(result);
                    parser.next();
                } else {
                    parser.next();
                }
            } else {
                parser.next();
            }
        }
    }

    /**
     * Conversion runs on each call from the stored text, so it reflects the latest setter or
     * parsed value.
     */
    public TestResult.TestExecutionResult getSystemResult() {
        return TestResult.TestExecutionResult.fromString(systemResultElement.getTextContent());
    }

    public TestResult.TestExecutionResult getUserResult() {
        return userResultElement.getResult();
    }

    /**
     * Returns a fresh list built from the user result's fail codes; changing it does not alter
     * this element.
     */
    public List<FailCode> getFailCodes() {
        return userResultElement.getFailCodes();
    }
}
