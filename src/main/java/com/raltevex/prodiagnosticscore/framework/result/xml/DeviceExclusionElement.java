package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class for handling xml Device Exclusion elements
 */
public class DeviceExclusionElement extends BasicElement {
    public static final String ROOT_ELEMENT_NAME = "DeviceExclusion";

    public static final String ROOT_ELEMENT_DEVICE_ATTRIBUTE_NAME = "device";

    public static final String IDENTIFIER_ELEMENT_NAME = "Identifier";

    /**
     * List of Identifier elements
     */
    private List<Element> identifiers;

    /**
     * Document to create elements from
     */
    private Document document;

    /**
     * DeviceExclusionElement Constructor
     * @param document The document to create this element with
     */
    public DeviceExclusionElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));
        // The device attribute starts empty, so the element always carries it even if
        // setDeviceAttribute is never called.
        getRootElement().setAttribute(ROOT_ELEMENT_DEVICE_ATTRIBUTE_NAME, "");
        identifiers = new ArrayList<>();
        this.document = document;
    }

    /**
     * Sets the device attribute with the information needed to identify the current operating device
     * @param deviceAttribute The information to identify the current operating device
     */
    public void setDeviceAttribute(String deviceAttribute) {
        getRootElement().setAttribute(ROOT_ELEMENT_DEVICE_ATTRIBUTE_NAME, deviceAttribute);
    }

    /**
     * Adds an identifier to this device exclusion element
     * @param identifier The identifier to add
     */
    public void addIdentifier(String identifier) {
        // The child must be created from the same document as the root element, or appendChild
        // rejects it.
        Element identifierElement = document.createElement(IDENTIFIER_ELEMENT_NAME);
        identifierElement.setTextContent(identifier);

        // The list and the DOM get the same element. Adding the same identifier twice gives two
        // Identifier children; there is no de-duplication.
        identifiers.add(identifierElement);
        getRootElement().appendChild(identifierElement);
    }
}
