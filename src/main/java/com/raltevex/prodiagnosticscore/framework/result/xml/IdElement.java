/*
 * Builds one Id element whose name attribute and text content carry a domain and an identifier,
 * with an optional priority attribute. The identifier is also kept in a field, so getId reads it
 * back without touching the DOM.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IdElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "Id";
    public static final String ROOT_ELEMENT_NAME_ATTRIBUTE_NAME = "name";
    public static final String ROOT_ELEMENT_NAME_ATTRIBUTE_PRIORITY = "priority";

    private String identifier;

    public IdElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));

        getRootElement().setAttribute(ROOT_ELEMENT_NAME_ATTRIBUTE_NAME, "");

        identifier = "";
    }

    public IdElement(Document document, String domain, int priority, String identifier) {
        this(document);

        setData(domain, priority, identifier);
    }

    public void setData(String name, int priority, String identifier) {

        Element thisRootNode = getRootElement();

        thisRootNode.setAttribute(ROOT_ELEMENT_NAME_ATTRIBUTE_NAME, name);
        // Priority is written only when positive, so callers pass -1 (as IdentifiersElement does)
        // to leave it out; a priority written by an earlier call stays in place.
        if (priority > 0)
            thisRootNode.setAttribute(ROOT_ELEMENT_NAME_ATTRIBUTE_PRIORITY, String.valueOf(priority));

        this.identifier = identifier;
        thisRootNode.setTextContent(identifier);
    }

    public String getId() {
        return identifier;
    }
}
