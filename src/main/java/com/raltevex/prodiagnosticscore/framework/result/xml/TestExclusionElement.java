/*
 * Builds a TestExclusion XML element that carries an identifier attribute and a list of Device
 * children. The attribute is present but empty until setIdentifierAttribute replaces it. Each
 * addDevice call appends one Device child, in call order.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestExclusionElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "TestExclusion";
    public static final String ROOT_ELEMENT_IDENTIFIER_ATTRIBUTE_NAME = "identifier";
    public static final String DEVICE_ELEMENT_NAME = "Device";

    private List<Element> devices;
    private Document document;

    public TestExclusionElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));
        Element rootElement = this.getRootElement();
        rootElement.setAttribute(ROOT_ELEMENT_IDENTIFIER_ATTRIBUTE_NAME, "");
        this.devices = new ArrayList<>();
        this.document = document;
    }

    /**
     * Replaces the attribute on each call, so only the last value is kept.
     */
    public void setIdentifierAttribute(String identifierValue) {
        Element rootElement = this.getRootElement();
        rootElement.setAttribute(ROOT_ELEMENT_IDENTIFIER_ATTRIBUTE_NAME, identifierValue);
    }

    /**
     * Duplicate device names are not filtered, so adding the same name twice gives two Device
     * children.
     */
    public void addDevice(String device) {
        Element deviceElement = document.createElement(DEVICE_ELEMENT_NAME);
        deviceElement.setTextContent(device);
        devices.add(deviceElement);
        Element rootElement = this.getRootElement();
        rootElement.appendChild(deviceElement);
    }
}
