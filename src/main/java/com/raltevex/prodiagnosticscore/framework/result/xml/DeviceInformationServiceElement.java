/*
 * Builds the tns:DeviceInformationService XML element. The constructor lets ServiceElement create
 * the root, then stamps it with the version, namespace-prefix declarations and schema location,
 * and attaches a DeviceElement as a child. setData then fills the superclass data, forces the
 * result to PASS and has the device element fill itself. The constructor therefore runs before
 * setData, and the device child is already in the tree when its data arrives.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.result.TestResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class for handling xml DeviceInformationService elements
 */
public class DeviceInformationServiceElement extends ServiceElement {
    public static final String ROOT_ELEMENT_NAME = "tns:DeviceInformationService";

    public static final String ROOT_ELEMENT_VERSION_ATTRIBUTE_NAME = "version";

    /**
     * The prefixes are declared as plain attributes whose names start with xmlns:, so they are
     * written out literally rather than through namespace-aware DOM calls.
     */
    public static final String ROOT_ELEMENT_DEVICE_INFORMATION_NAMESPACE_ATTRIBUTE_NAME = "xmlns:tns";
    public static final String ROOT_ELEMENT_DEVICE_RESULTS_NAMESPACE_ATTRIBUTE_NAME = "xmlns:Q2";
    public static final String ROOT_ELEMENT_SERVICES_NAMESPACE_ATTRIBUTE_NAME = "xmlns:Q3";
    public static final String ROOT_ELEMENT_COMMON_NAMESPACE_ATTRIBUTE_NAME = "xmlns:Q1";
    public static final String ROOT_ELEMENT_XML_NAMESPACE_ATTRIBUTE_NAME = "xmlns:xsi";
    public static final String ROOT_ELEMENT_SCHEMA_LOCATION_ATTRIBUTE_NAME = "xsi:schemaLocation";

    public static final String VERSION = "2.2";
    public static final String DEVICE_INFORMATION = "http://raltevex.com/DeviceInformation";
    public static final String DEVICE_RESULTS = "http://raltevex.com/DeviceResults";
    public static final String SERVICES = "http://raltevex.com/Services";
    public static final String COMMON = "http://raltevex.com/Common";
    public static final String XML_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
    /**
     * Holds one namespace-and-schema-file pair for xsi:schemaLocation; the trailing space is part
     * of the value.
     */
    public static final String SCHEMA_LOCATION = DEVICE_INFORMATION + " DeviceInformation.xsd ";

    /**
     * Device element of this DeviceInformationService
     */
    private DeviceElement device;

    /**
     * DeviceInformationServiceElement Constructor
     * @param document The document to create this element with
     */
    public DeviceInformationServiceElement(Document document) {
        super(document, ROOT_ELEMENT_NAME);

        // add root element attributes
        Element rootElement = getRootElement();
        rootElement.setAttribute(ROOT_ELEMENT_VERSION_ATTRIBUTE_NAME, VERSION);
        rootElement.setAttribute(ROOT_ELEMENT_DEVICE_INFORMATION_NAMESPACE_ATTRIBUTE_NAME, DEVICE_INFORMATION);
        rootElement.setAttribute(ROOT_ELEMENT_DEVICE_RESULTS_NAMESPACE_ATTRIBUTE_NAME, DEVICE_RESULTS);
        rootElement.setAttribute(ROOT_ELEMENT_SERVICES_NAMESPACE_ATTRIBUTE_NAME, SERVICES);
        rootElement.setAttribute(ROOT_ELEMENT_COMMON_NAMESPACE_ATTRIBUTE_NAME, COMMON);
        rootElement.setAttribute(ROOT_ELEMENT_XML_NAMESPACE_ATTRIBUTE_NAME, XML_NAMESPACE);
        rootElement.setAttribute(ROOT_ELEMENT_SCHEMA_LOCATION_ATTRIBUTE_NAME, SCHEMA_LOCATION);

        // add device element
        device = new DeviceElement(document);
        rootElement.appendChild(device.getRootElement());
    }

    /**
     * Sets all the data for this object
     */
    @Override
    public void setData() {
        super.setData();
        // The result is always the PASS value, whatever the container data holds. Because it is
        // set after super.setData, any result written there is replaced.
        setResult(TestResult.TestExecutionResult.PASS.getValue());

        device.setData();
    }
}
