/*
 * Wraps one test type name as the text of a TestType element, for listing under a device
 * descriptor's TestTypes node.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Device Descriptor Test node in result xml
 */
public class DeviceDescriptorTestElement extends BasicElement {

    public static final String ELEMENT_ROOT = "TestType";

    public DeviceDescriptorTestElement(Document document, String testName) {
        super(document.createElement(ELEMENT_ROOT));

        Element rootElement = getRootElement();

        rootElement.setTextContent(testName);
    }
}
