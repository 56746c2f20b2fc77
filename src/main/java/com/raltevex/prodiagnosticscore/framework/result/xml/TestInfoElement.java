/*
 * Holds a list of Info entries as InfoElement children of a TestInfo element; setData writes them
 * from Info objects and getInfos reads them back. fromXml collects the Info attributes from a pull
 * parser and then passes them through setData, so parsed and built elements end up with the same
 * child structure.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.Info;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TestInfoElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "TestInfo";

    private Document document;

    public TestInfoElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));
        this.document = document;
    }

    public TestInfoElement(Document document, List<Info> infos) {
        this(document);
        setData(infos);
    }

    /**
     * Appends one child per entry without clearing earlier ones, so calling it after fromXml, or a
     * second time, adds more entries.
     */
    public void setData(List<Info> infos) {
        Element rootElement = getRootElement();
        for (Info info:infos) {
            rootElement.appendChild(new InfoElement(document, info).getRootElement());
        }
    }

    /**
     * Expects the parser on the TestInfo start tag and ends on its end tag. The Info entries read
     * are appended as by setData.
     */
    public void fromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Info> infos = new ArrayList<>();
        parser.next();
        while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(ROOT_ELEMENT_NAME))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag " + ROOT_ELEMENT_NAME);
            }
            // Only Info start tags are used. Any other tag or text is stepped over, and Info
            // elements at any depth before the TestInfo end tag are taken.
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals(InfoElement.ROOT_ELEMENT_NAME)) {
                // XmlPullParser returns null for a missing attribute, so an Info may carry a null
                // name, type or value here.
                infos.add(new Info(parser.getAttributeValue(null, InfoElement.ROOT_ELEMENT_NAME_ATTRIBUTE_NAME),
                        parser.getAttributeValue(null, InfoElement.ROOT_ELEMENT_TYPE_ATTRIBUTE_NAME),
                        parser.getAttributeValue(null, InfoElement.ROOT_ELEMENT_VALUE_ATTRIBUTE_NAME)));
            }
            parser.next();
        }
        setData(infos);
    }

    /**
     * Returns a new list of the Info entries, in document order.
     */
    public List<Info> getInfos() {
        List<Info> infos = new ArrayList<>();
        NodeList infoElements = getRootElement().getChildNodes();
        for (int i = 0; i < infoElements.getLength(); i++) {
            // The cast relies on every child node being an element, which holds for children
            // appended by setData.
            Element infoElement = (Element) infoElements.item(i);
            // DOM getAttribute returns an empty string for a missing attribute, so a null read by
            // fromXml comes back here as "".
            infos.add(new Info(infoElement.getAttribute(InfoElement.ROOT_ELEMENT_NAME_ATTRIBUTE_NAME),
                    infoElement.getAttribute(InfoElement.ROOT_ELEMENT_TYPE_ATTRIBUTE_NAME),
                    infoElement.getAttribute(InfoElement.ROOT_ELEMENT_VALUE_ATTRIBUTE_NAME)));
        }
        return infos;
    }
}
