package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.FailCode;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class for handling xml FailCode elements
 */
public class FailCodeElement extends BasicElement {
    public static final String ROOT_ELEMENT_NAME = "FailCode";

    public static final String ROOT_ELEMENT_CATEGORY_ATTRIBUTE_NAME = "category";
    public static final String ROOT_ELEMENT_CODE_ATTRIBUTE_NAME = "code";
    public static final String ROOT_ELEMENT_DESCRIPTION_ATTRIBUTE_NAME = "description";
    public static final String ROOT_ELEMENT_PRIORITY_ATTRIBUTE_NAME = "priority";

    /**
     * FailCodeElement Constructor
     * @param document The document to create this element with
     */
    public FailCodeElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));

        Element rootElement = getRootElement();
        // All attributes start empty so that getFailCode can recognise an element that was never
        // filled and return null for it.
        rootElement.setAttribute(ROOT_ELEMENT_CATEGORY_ATTRIBUTE_NAME, "");
        rootElement.setAttribute(ROOT_ELEMENT_CODE_ATTRIBUTE_NAME, "");
        rootElement.setAttribute(ROOT_ELEMENT_DESCRIPTION_ATTRIBUTE_NAME, "");
        rootElement.setAttribute(ROOT_ELEMENT_PRIORITY_ATTRIBUTE_NAME, "");
    }

    /**
     * Creates a FailCode object from this parsed element
     * @param xmlPullParser The PullParser to read from
     * @throws XmlPullParserException Throws a parsing error if one occurs
     * @throws IOException Throws an IOException if one occurs
     */
    public void fromXml(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        String code = null;
        String description = null;
        Element rootElement = getRootElement();

        // Get FailCode attributes
        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
            // Only code and description are read. Category and priority stay empty, so a parsed
            // FailCode has an empty category and priority -1.
            if (xmlPullParser.getAttributeName(i).equals(ROOT_ELEMENT_CODE_ATTRIBUTE_NAME)) {
                code = xmlPullParser.getAttributeValue(i);
            } else if(xmlPullParser.getAttributeName(i).equals(ROOT_ELEMENT_DESCRIPTION_ATTRIBUTE_NAME)) {
                description = xmlPullParser.getAttributeValue(i);
            }
        }

        // Both code and description are required. A missing one rejects the element before its
        // contents are read.
        if (code == null) throw new IOException("A FailCode element must have a code attribute");
        if (description == null) throw new IOException("A FailCode element must have a description attribute");
        rootElement.setAttribute(ROOT_ELEMENT_CODE_ATTRIBUTE_NAME, code);
        rootElement.setAttribute(ROOT_ELEMENT_DESCRIPTION_ATTRIBUTE_NAME, description);

        // Parse contents of FailCode element
        xmlPullParser.next();
        // FailCode has no children that are read; every event is skipped until the closing tag.
        while (true) {
            if (xmlPullParser.getEventType() == XmlPullParser.END_TAG && xmlPullParser.getName().equals(ROOT_ELEMENT_NAME)) {
                break;
            }
            if (xmlPullParser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag " + ROOT_ELEMENT_NAME);
            }

            // Determine what type of element was found
            if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                // Currently, this part does nothing because there are no FailCode child elements

                // Advance the parser to the next event
                xmlPullParser.next();
            } else {
                xmlPullParser.next();
            }
        }
    }

    /**
     * Creates a FailCode from this parsed element
     * @return The FailCode that was created
     */
    public FailCode getFailCode() {
        Element rootElement = getRootElement();
        String category = rootElement.getAttribute(ROOT_ELEMENT_CATEGORY_ATTRIBUTE_NAME);
        String code = rootElement.getAttribute(ROOT_ELEMENT_CODE_ATTRIBUTE_NAME);
        String description = rootElement.getAttribute(ROOT_ELEMENT_DESCRIPTION_ATTRIBUTE_NAME);
        // -1 stands for an empty or non-numeric priority attribute.
        int priority = -1;
        try {
            priority = Integer.parseInt(rootElement.getAttribute(ROOT_ELEMENT_PRIORITY_ATTRIBUTE_NAME));
        } catch (NumberFormatException nfe) {
            // Priority remains -1
        }
        // Null is returned only when category, code and description are all empty. Priority is not
        // considered.
        if (category.isEmpty() && code.isEmpty() && description.isEmpty()) {
            return null;
        }
        return new FailCode(category, priority, code, description);
    }

    public void setFailCode(FailCode failCode) {
        // A null fail code leaves the current attribute values unchanged.
        if (failCode == null) return;
        Element rootElement = getRootElement();
        rootElement.setAttribute(ROOT_ELEMENT_CATEGORY_ATTRIBUTE_NAME, failCode.getCategoryName());
        rootElement.setAttribute(ROOT_ELEMENT_CODE_ATTRIBUTE_NAME, failCode.getCode());
        rootElement.setAttribute(ROOT_ELEMENT_DESCRIPTION_ATTRIBUTE_NAME, failCode.getDescription());
        // Priority is stored as a decimal string, for example 3 becomes "3", and getFailCode
        // parses it back.
        rootElement.setAttribute(ROOT_ELEMENT_PRIORITY_ATTRIBUTE_NAME, String.valueOf(failCode.getCategoryPriority()));
    }
}
