/*
 * Renders a device descriptor as a DeviceDescriptor element, with model, commercial name, assets
 * path and support level as attributes and a TestTypes list as a child. Everything is built in the
 * constructors, with no later fill step. The one-argument form reads the descriptor and test type
 * names from the DeviceDescriptorManager singleton and stops after TestTypes. The two-argument
 * form uses the given descriptor and also writes the port, then DeviceType, ButtonPositions,
 * MicrophonePositions, ConnectorLocation and HeadsetPosition children in that order.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Device descriptor node in result xml
 */
public class DeviceDescriptorElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "DeviceDescriptor";

    public static final String TEST_TYPES_ELEMENT_NAME = "TestTypes";

    public static final String DEVICE_TYPE_ELEMENT_NAME = "DeviceType";
    public static final String BUTTON_POSITIONS_ELEMENT_NAME = "ButtonPositions";
    public static final String BUTTON_POSITION_ELEMENT_NAME = "ButtonPosition";
    public static final String MICROPHONE_POSITIONS_ELEMENT_NAME = "MicrophonePositions";
    public static final String MICROPHONE_POSITION_ELEMENT_NAME = "MicrophonePosition";
    public static final String CONNECTOR_LOCATION_ELEMENT_NAME = "ConnectorLocation";
    public static final String HEADSET_POSITION_ELEMENT_NAME = "HeadsetPosition";

    public static final String ROOT_ELEMENT_MODEL_ATTRIBUTE_NAME = "model";
    public static final String ROOT_ELEMENT_COMMERCIAL_NAME_ATTRIBUTE_NAME = "commercialName";
    public static final String ROOT_ELEMENT_ASSETS_PATH_ATTRIBUTE_NAME = "assetsPath";
    public static final String ROOT_ELEMENT_DEVICE_SUPPORT_LEVEL_ATTRIBUTE_NAME = "deviceSupportLevel";
    public static final String ROOT_ELEMENT_PORT_ATTRIBUTE_NAME = "port";

    public DeviceDescriptorElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));

        Element rootElement = getRootElement();

        // The manager must already hold a descriptor, because its getters feed every attribute
        // below.
        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        rootElement.setAttribute(ROOT_ELEMENT_MODEL_ATTRIBUTE_NAME, deviceDescriptor.getModelNumber());
        rootElement.setAttribute(ROOT_ELEMENT_COMMERCIAL_NAME_ATTRIBUTE_NAME, deviceDescriptor.getCommercialName());
        rootElement.setAttribute(ROOT_ELEMENT_ASSETS_PATH_ATTRIBUTE_NAME, deviceDescriptor.getPath());
        rootElement.setAttribute(ROOT_ELEMENT_DEVICE_SUPPORT_LEVEL_ATTRIBUTE_NAME, deviceDescriptor.getDeviceSupportLevel().getValue());

        // TestTypes
        Element testTypesElement = document.createElement(TEST_TYPES_ELEMENT_NAME);

        // Test type names come from the manager's own string list, not from the descriptor's typed
        // list that the other constructor uses.
        for(String testType : DeviceDescriptorManager.getInstance().getTestTypes()){
            DeviceDescriptorTestElement deviceDescriptorTestElement = new DeviceDescriptorTestElement(document, testType);

            testTypesElement.appendChild(deviceDescriptorTestElement.getRootElement());
        }

        rootElement.appendChild(testTypesElement);
    }

    /**
     * Builds the full record from the supplied descriptor without consulting the manager
     * singleton.
     */
    public DeviceDescriptorElement(Document document, DeviceDescriptor deviceDescriptor) {
        super(document.createElement(ROOT_ELEMENT_NAME));

        Element rootElement = getRootElement();

        rootElement.setAttribute(ROOT_ELEMENT_MODEL_ATTRIBUTE_NAME, deviceDescriptor.getModelNumber());
        rootElement.setAttribute(ROOT_ELEMENT_COMMERCIAL_NAME_ATTRIBUTE_NAME, deviceDescriptor.getCommercialName());
        rootElement.setAttribute(ROOT_ELEMENT_ASSETS_PATH_ATTRIBUTE_NAME, deviceDescriptor.getPath());
        rootElement.setAttribute(ROOT_ELEMENT_DEVICE_SUPPORT_LEVEL_ATTRIBUTE_NAME, deviceDescriptor.getDeviceSupportLevel().getValue());
        // The port is numeric and is written as decimal text, for example 5037 becomes "5037".
        rootElement.setAttribute(ROOT_ELEMENT_PORT_ATTRIBUTE_NAME, Integer.toString(deviceDescriptor.getPort()));

        // TestTypes
        Element testTypesElement = document.createElement(TEST_TYPES_ELEMENT_NAME);

        // Each typed test type is written in its toString form as one TestType child.
        for(TestTypes.TestType testType : deviceDescriptor.getTestTypes()){
            DeviceDescriptorTestElement deviceDescriptorTestElement = new DeviceDescriptorTestElement(document, testType.toString());

            testTypesElement.appendChild(deviceDescriptorTestElement.getRootElement());
        }

        rootElement.appendChild(testTypesElement);

        // DeviceType
        Element deviceTypeProductElement = document.createElement(DEVICE_TYPE_ELEMENT_NAME);
        deviceTypeProductElement.setTextContent(deviceDescriptor.getDeviceType().toString());

        rootElement.appendChild(deviceTypeProductElement);

        // ButtonPositions
        Element buttonPositionsElement = document.createElement(BUTTON_POSITIONS_ELEMENT_NAME);

        // Volume is written before power, and each carries an id attribute so readers can tell
        // them apart without relying on order.
        Element volumeButtonPositionElement = document.createElement(BUTTON_POSITION_ELEMENT_NAME);
        volumeButtonPositionElement.setTextContent(deviceDescriptor.getVolumeButtonsPosition().toString());
        volumeButtonPositionElement.setAttribute("id", "volume");

        Element powerButtonPositionElement = document.createElement(BUTTON_POSITION_ELEMENT_NAME);
        powerButtonPositionElement.setTextContent(deviceDescriptor.getPowerButtonPosition().toString());
        powerButtonPositionElement.setAttribute("id", "power");

        buttonPositionsElement.appendChild(volumeButtonPositionElement);
        buttonPositionsElement.appendChild(powerButtonPositionElement);

        rootElement.appendChild(buttonPositionsElement);

        // MicrophonePositions
        Element microphonePositionsElement = document.createElement(MICROPHONE_POSITIONS_ELEMENT_NAME);

        // Only microphones whose test type is listed get an entry, and the index attribute keeps
        // the slot number. For example, with MICROPHONE_1 and MICROPHONE_3 listed, the output has
        // indexes 1 and 3 and no 2. With none listed, the container is still appended, empty.
        if(deviceDescriptor.getTestTypes().contains(TestTypes.TestType.MICROPHONE_1)) {
            Element microphonePositionElement = document.createElement(MICROPHONE_POSITION_ELEMENT_NAME);
            // The descriptor gives the position as a string resource id, which positionName turns
            // into a fixed label.
            microphonePositionElement.setTextContent(positionName(deviceDescriptor.getMainMicrophonePosition()));
            microphonePositionElement.setAttribute("index", "1");

            microphonePositionsElement.appendChild(microphonePositionElement);
        }

        if(deviceDescriptor.getTestTypes().contains(TestTypes.TestType.MICROPHONE_2)) {
            Element microphonePositionElement = document.createElement(MICROPHONE_POSITION_ELEMENT_NAME);
            microphonePositionElement.setTextContent(positionName(deviceDescriptor.getSecondaryMicrophonePosition()));
            microphonePositionElement.setAttribute("index", "2");

            microphonePositionsElement.appendChild(microphonePositionElement);
        }

        if(deviceDescriptor.getTestTypes().contains(TestTypes.TestType.MICROPHONE_3)) {
            Element microphonePositionElement = document.createElement(MICROPHONE_POSITION_ELEMENT_NAME);
            microphonePositionElement.setTextContent(positionName(deviceDescriptor.getTertiaryMicrophonePosition()));
            microphonePositionElement.setAttribute("index", "3");

            microphonePositionsElement.appendChild(microphonePositionElement);
        }
        rootElement.appendChild(microphonePositionsElement);

        // ConnectorLocation
        Element connectorLocationElement = document.createElement(CONNECTOR_LOCATION_ELEMENT_NAME);
        // Connector location and headset position are written through toString, unlike the
        // microphone positions.
        connectorLocationElement.setTextContent(deviceDescriptor.getConnectorLocation().toString());

        rootElement.appendChild(connectorLocationElement);

        // HeadsetPosition
        Element headsetPositionElement = document.createElement(HEADSET_POSITION_ELEMENT_NAME);
        headsetPositionElement.setTextContent(deviceDescriptor.getHeadsetPosition().toString());

        rootElement.appendChild(headsetPositionElement);
    }

    /**
     * Compares the id against three known position resources, so R.string.top gives "TOP". Any
     * other id yields an empty string, leaving the element present but blank.
     */
    private String positionName(int resource) {
        if(resource == R.string.bottom) {
            return "BOTTOM";
        } else if(resource == R.string.top) {
            return "TOP";
        } else if(resource == R.string.back) {
            return "BACK";
        }

        return "";
    }
}
