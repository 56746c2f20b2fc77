/*
 * Renders one Info object as an Info element whose name, type and value attributes are copied from
 * it; the attributes are set at construction, so the element has all three even before setData.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.Info;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class InfoElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "Info";
    public static final String ROOT_ELEMENT_NAME_ATTRIBUTE_NAME = "name";
    public static final String ROOT_ELEMENT_TYPE_ATTRIBUTE_NAME = "type";
    public static final String ROOT_ELEMENT_VALUE_ATTRIBUTE_NAME = "value";

    public InfoElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));

        Element rootElement = getRootElement();

        rootElement.setAttribute(ROOT_ELEMENT_NAME_ATTRIBUTE_NAME, "");
        rootElement.setAttribute(ROOT_ELEMENT_TYPE_ATTRIBUTE_NAME, "");
        rootElement.setAttribute(ROOT_ELEMENT_VALUE_ATTRIBUTE_NAME, "");
    }

    public InfoElement(Document document, Info info) {
        this(document);

        setData(info);
    }

    /**
     * Each call overwrites all three attributes, so a later call fully replaces an earlier one;
     * info must not be null because its getters are called directly.
     */
    public void setData(Info info) {
        Element rootElement = getRootElement();

        rootElement.setAttribute(ROOT_ELEMENT_NAME_ATTRIBUTE_NAME, info.getName());
        rootElement.setAttribute(ROOT_ELEMENT_TYPE_ATTRIBUTE_NAME, info.getType());
        rootElement.setAttribute(ROOT_ELEMENT_VALUE_ATTRIBUTE_NAME, info.getValue());
    }
}
