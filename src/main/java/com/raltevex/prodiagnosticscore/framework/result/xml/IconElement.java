/*
 * Wraps an Icon element whose type attribute holds a file extension and whose text holds the icon
 * content; the type attribute exists from construction, before setIcon is called.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import org.w3c.dom.Document;

public class IconElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "Icon";
    public static final String ROOT_ELEMENT_TYPE_ATTRIBUTE_NAME = "type";


    public IconElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));

        getRootElement().setAttribute(ROOT_ELEMENT_TYPE_ATTRIBUTE_NAME, "");
    }

    public void setIcon(String fileExtension, String content) {

        getRootElement().setAttribute(ROOT_ELEMENT_TYPE_ATTRIBUTE_NAME, fileExtension);
        getRootElement().setTextContent(content);
    }

}
