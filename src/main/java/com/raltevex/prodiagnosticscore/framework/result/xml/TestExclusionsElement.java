/*
 * Turns a map from device name to a set of identifiers into a TestExclusions element, version 1.0,
 * with one DeviceExclusion child per map key. Each child gets the device name as an attribute and
 * one identifier entry per value in its set.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestExclusionsElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "TestExclusions";
    public static final String ROOT_ELEMENT_VERSION_ATTRIBUTE_NAME = "version";

    private List<DeviceExclusionElement> deviceExclusionElements;
    private Document document;

    public TestExclusionsElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));
        Element rootElement = this.getRootElement();
        rootElement.setAttribute(ROOT_ELEMENT_VERSION_ATTRIBUTE_NAME, "1.0");
        this.deviceExclusionElements = new ArrayList<>();
        this.document = document;
    }

    /**
     * Children follow the map's key iteration order, and identifiers follow each set's iteration
     * order, so the output order depends on the map and set types passed in. Every key must map to
     * a non-null set, because the inner loop iterates it directly. An empty set gives a
     * DeviceExclusion with no identifiers.
     */
    public void setData(Map<String, Set<String>> deviceExclusionMap) {

        Set<String> devices = deviceExclusionMap.keySet();

        for (String deviceName : devices) {
            DeviceExclusionElement deviceExclusionElement = new DeviceExclusionElement(document);
            deviceExclusionElement.setDeviceAttribute(deviceName);
            Set<String> identifiers = deviceExclusionMap.get(deviceName);
            for (String identifier : identifiers) {
                deviceExclusionElement.addIdentifier(identifier);
            }
            deviceExclusionElements.add(deviceExclusionElement);

            Element rootElement = this.getRootElement();

            rootElement.appendChild(deviceExclusionElement.getRootElement());
        }
    }
}
