/*
 * Maps a Log object to a Log element and back. setLog and getLog convert between the Log fields
 * and the type and timestamp attributes plus the text content. fromXml fills the same attributes
 * and text from a pull parser, so getLog works the same way on built and on parsed elements.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.log.Log;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LogElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "Log";
    public static final String ROOT_ELEMENT_TYPE_ATTRIBUTE_NAME = "type";
    public static final String ROOT_ELEMENT_TIMESTAMP_ATTRIBUTE_NAME = "timestamp";

    public static final String URL_ENCODER = "UTF-8";

    public LogElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));

        getRootElement().setAttribute(ROOT_ELEMENT_TYPE_ATTRIBUTE_NAME, "");
    }

    public LogElement(Document document, Log log) {
        this(document);

        setLog(log);
    }

    public void setLog(Log log) {
        Element thisRootNode = getRootElement();

        thisRootNode.setAttribute(ROOT_ELEMENT_TYPE_ATTRIBUTE_NAME, log.getType());
        // The timestamp is stored as its decimal string so getLog can parse it back with
        // Long.parseLong.
        thisRootNode.setAttribute(ROOT_ELEMENT_TIMESTAMP_ATTRIBUTE_NAME, String.valueOf(log.getTimestamp()));

        thisRootNode.setTextContent(log.getMessage());
    }

    /**
     * Expects the parser on the Log start tag and leaves it on the matching Log end tag, so the
     * caller must advance past it. Both attributes are required, and a missing one raises
     * IOException before anything is written.
     */
    public void fromXml(XmlPullParser parser) throws IOException, XmlPullParserException {
        Element thisRootNode = getRootElement();

        String type = null;
        String timestamp = null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).equals(ROOT_ELEMENT_TYPE_ATTRIBUTE_NAME)) {
                type = parser.getAttributeValue(i);
            }
            if (parser.getAttributeName(i).equals(ROOT_ELEMENT_TIMESTAMP_ATTRIBUTE_NAME)) {
                timestamp = parser.getAttributeValue(i);
            }
        }
        if (type == null) {
            throw new IOException("A " + ROOT_ELEMENT_NAME + " element must have a " + ROOT_ELEMENT_TYPE_ATTRIBUTE_NAME + " attribute");
        }
        if (timestamp == null) {
            throw new IOException("A " + ROOT_ELEMENT_NAME + " element must have a " + ROOT_ELEMENT_TIMESTAMP_ATTRIBUTE_NAME + " attribute");
        }
        thisRootNode.setAttribute(ROOT_ELEMENT_TYPE_ATTRIBUTE_NAME, type);
        thisRootNode.setAttribute(ROOT_ELEMENT_TIMESTAMP_ATTRIBUTE_NAME, timestamp);

        // Every text event replaces the content, so the last text segment wins: for
        // <Log>a<x/>b</Log> the message becomes b, and nested tags are otherwise skipped.
        parser.next();
        while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equals(ROOT_ELEMENT_NAME)) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag " + ROOT_ELEMENT_NAME);
            }
            if (parser.getEventType() == XmlPullParser.START_TAG || parser.getEventType() == XmlPullParser.TEXT) {
                if (parser.getEventType() == XmlPullParser.TEXT) {
                    String message = parser.getText();
                    thisRootNode.setTextContent(message);
                    parser.next();
                } else {
                    parser.next();
                }
            } else {
                parser.next();
            }
        }
    }

    public Log getLog() {
        Element thisRootNode = getRootElement();

        String type = thisRootNode.getAttribute(ROOT_ELEMENT_TYPE_ATTRIBUTE_NAME);
        // A missing or non-numeric timestamp attribute is swallowed and yields 0; for example
        // timestamp="12ab" gives a Log with timestamp 0.
        long timestamp = 0;
        try {
            timestamp = Long.parseLong(thisRootNode.getAttribute(ROOT_ELEMENT_TIMESTAMP_ATTRIBUTE_NAME));
        } catch (NumberFormatException e) {
        }
        String message = thisRootNode.getTextContent();

        return new Log(type, timestamp, message);
    }
}
