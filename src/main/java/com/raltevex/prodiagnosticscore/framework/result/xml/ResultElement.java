/*
 * Models a result block: a root element (Result by default, or a name the caller chooses, such as
 * UserResult) holding an inner Result element for the outcome text, followed by FailCode elements.
 * Outcomes and fail codes can be set directly or read from a pull parser. getResult and
 * getFailCodes convert the stored text and the FailCodeElement list back into framework types.
 * Entries added by addFailCode are appended to the DOM after the inner Result element, while
 * parsed ones are only kept in the list.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.FailCode;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResultElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "Result";
    /**
     * Same name as the default root, so the default constructor produces a Result element nested
     * in a Result element.
     */
    public static final String RESULT_ELEMENT_NAME = "Result";

    private Element resultElement;
    private List<FailCodeElement> failCodeElements;

    private Document document;

    public ResultElement(Document document) {
        this(document, ROOT_ELEMENT_NAME);
    }

    public ResultElement(Document document, String rootElementName) {
        super(document.createElement(rootElementName));

        Element rootElement = getRootElement();

        resultElement = document.createElement(RESULT_ELEMENT_NAME);
        rootElement.appendChild(resultElement);

        failCodeElements = new ArrayList<>();

        this.document = document;
    }

    /**
     * rootName must match the tag the parser sits on, since the loop ends only at that end tag; a
     * document that ends first raises XmlPullParserException. Nested Result and FailCode children
     * are each consumed up to their own end tag, and then the loop steps past it.
     */
    public void fromXml(XmlPullParser parser, String rootName) throws XmlPullParserException, IOException {
        parser.next();

        while (parser.getEventType() != XmlPullParser.END_TAG || parser.getName().equals(rootName) == false) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag " + rootName);
            }
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equals(RESULT_ELEMENT_NAME)) {
                    readResult(parser);
                } else if (parser.getName().equals("FailCode")) {
                    FailCodeElement failCode = new FailCodeElement(document);
                    failCode.fromXml(parser);
                    failCodeElements.add(failCode);
                }
                parser.next();
            } else {
                parser.next();
            }
        }
    }

    /**
     * Consumes events up to the inner Result end tag, replacing the outcome text on each text
     * event, so the last text segment is kept.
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

    /**
     * Converts whatever text is stored, whether set directly or parsed, through
     * TestExecutionResult.fromString.
     */
    public TestResult.TestExecutionResult getResult() {
        return TestResult.TestExecutionResult.fromString(resultElement.getTextContent());
    }

    public List<FailCode> getFailCodes() {
        List<FailCode> result = new ArrayList<>();
        for (FailCodeElement fce : failCodeElements) {
            result.add(fce.getFailCode());
        }
        return result;
    }

    public void setResult(String result) {
        resultElement.setTextContent(result);
    }

    public void addFailCode(FailCode failCode) {
        FailCodeElement failCodeElement = new FailCodeElement(document);
        failCodeElement.setFailCode(failCode);
        failCodeElements.add(failCodeElement);

        getRootElement().appendChild(failCodeElement.getRootElement());
    }
}
