/*
 * Base for service sections of a result document: the constructor lays out ElapseTime, Result,
 * ResultSummary and Logs children, in that order, under a root named by the subclass. setData
 * fills in timing, blanks both result texts and, given a TestResultContainer, appends its logs;
 * the setResult methods later overwrite the texts. fromXml reads one child at a time by tag name,
 * so the timing and parsed logs can be read back through getTimestamp and getLogs.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.log.Log;
import com.raltevex.prodiagnosticscore.framework.result.TestResultContainer;
import com.raltevex.prodiagnosticscore.framework.result.Timestamp;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ServiceElement extends BasicElement {

    public static final String RESULT_ELEMENT_NAME = "Result";

    protected ElapseTimeElement elapseTimeElement;
    private Element resultElement;
    private ResultSummaryElement resultSummaryElement;
    private LogsElement logsElement;

    public ServiceElement(Document document, String rootElementName) {
        super(document.createElement(rootElementName));

        Element rootElement = getRootElement();

        elapseTimeElement = new ElapseTimeElement(document);
        rootElement.appendChild(elapseTimeElement.getRootElement());

        resultElement = document.createElement(RESULT_ELEMENT_NAME);
        rootElement.appendChild(resultElement);

        resultSummaryElement = new ResultSummaryElement(document);
        rootElement.appendChild(resultSummaryElement.getRootElement());

        logsElement = new LogsElement(document);
        rootElement.appendChild(logsElement.getRootElement());
    }

    /**
     * Logs are appended, not replaced, so calling this twice with the same container duplicates
     * them in the Logs element.
     */
    public void setData(TestResultContainer testResult) {

        elapseTimeElement.setData(testResult.getTimestamp());

        resultElement.setTextContent("");
        resultSummaryElement.setResult("");

        for (Log log : testResult.getLogs()) {
            logsElement.addLog(log);
        }
    }

    /**
     * With no container, timing comes from a new Timestamp on which setEndDate has been called,
     * and no logs are added.
     */
    public void setData() {
        Timestamp timestamp = new Timestamp();
        timestamp.setEndDate();

        elapseTimeElement.setData(timestamp);

        resultElement.setTextContent("");
        resultSummaryElement.setResult("");
    }

    /**
     * Handles one child: the parser must sit on a START_TAG, and each branch consumes up to that
     * child's end tag. Other names are ignored and the parser is not advanced, so the caller
     * drives the loop over children.
     */
    public void fromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getName().equals("ElapseTime")) {
            elapseTimeElement.fromXml(parser);
        } else if (parser.getName().equals(RESULT_ELEMENT_NAME)) {
            readResult(parser);
        } else if (parser.getName().equals(LogsElement.ROOT_ELEMENT_NAME)) {
            logsElement.fromXml(parser);
        }
    }

    /**
     * Keeps the last text event seen before the Result end tag as the result text.
     */
    private void readResult(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.next();

        String endTag = RESULT_ELEMENT_NAME;
        while (parser.getEventType() != XmlPullParser.END_TAG || parser.getName().equals(endTag) == false) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag " + endTag);
            }
            if (parser.getEventType() == XmlPullParser.START_TAG || parser.getEventType() == XmlPullParser.TEXT) {
                if (parser.getEventType() == XmlPullParser.TEXT) {
                    String result = parser.getText();
                    resultElement.setTextContent(result);
                    parser.next();
                } else {
                    parser.next();
                }
            } else {
                parser.next();
            }
        }
    }

    public Timestamp getTimestamp() {
        return elapseTimeElement.getTimestamp();
    }

    public Iterable<Log> getLogs() {
        return logsElement.getLogs();
    }

    public void setResult(String result) {
        resultElement.setTextContent(result);
    }

    public void setResultSummary(String result) {
        resultSummaryElement.setResult(result);
    }

    /**
     * subcategory becomes the Category name attribute and category its priority; for example
     * ("FAIL", "Audio", 2) gives name Audio and priority 2.
     */
    public void setResultSummary(String result, String subcategory, int category) {
        resultSummaryElement.setResult(result);
        resultSummaryElement.setCategory(subcategory, category);
    }
}
