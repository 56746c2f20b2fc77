/*
 * Completes the current device's descriptor from a device descriptor XML. The constructor obtains
 * a descriptor for the running device from DeviceDescriptorFactory. parseXml then requires exactly
 * one DeviceDescriptor element and works out its support level. Only when that level is not
 * UNSUPPORTED, the model matches Build.MODEL and the held descriptor is a GenericDeviceDescriptor
 * does it copy commercial name, assets path, device type, button, microphone, connector and
 * headset positions into the descriptor and collect test types. Errors go through the inherited
 * setError, and the method returns the negated inherited hasErrors result.
 */
package com.raltevex.prodiagnosticscore.framework.configuration;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptorFactory;
import com.raltevex.prodiagnosticscore.framework.descriptors.GenericDeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.utils.ConnectorLocation;
import com.raltevex.prodiagnosticscore.utils.PowerButtonPosition;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class responsible for parsing the device descriptor XML. It defines resources related
 * to the current device
 */
public class DeviceDescriptorManager extends ConfigurationParser {

    /**
     * Element and attribute names read from the descriptor XML.
     */
    public static final String ELEMENT_DEVICE_DESCRIPTOR = "DeviceDescriptor";
    public static final String ELEMENT_TEST_TYPE = "TestType";
    public static final String ELEMENT_BUTTON_POSITION = "ButtonPosition";
    public static final String ELEMENT_DEVICE_TYPE = "DeviceType";
    public static final String ELEMENT_CONNECTOR_LOCATION = "ConnectorLocation";
    public static final String ELEMENT_MICROPHONE_POSITION = "MicrophonePosition";
    public static final String ELEMENT_HEADSET_POSITION = "HeadsetPosition";

    public static final String ATTRIBUTE_MODEL = "model";
    public static final String ATTRIBUTE_SUPPORTED = "supported";
    public static final String ATTRIBUTE_DEVICE_SUPPORT_LEVEL = "deviceSupportLevel";
    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_INDEX = "index";
    public static final String ATTRIBUTE_ASSETS_PATH = "assetsPath";
    public static final String ATTRIBUTE_COMMERCIAL_NAME = "commercialName";

    /**
     * Created on the first getInstance call; the public constructor still allows other instances.
     */
    private static DeviceDescriptorManager instance;

    /**
     * Descriptor for the running device; parseXml only modifies it when it is a
     * GenericDeviceDescriptor.
     */
    private DeviceDescriptor deviceDescriptor;
    /**
     * Filled by parseXml and not cleared here, so parsing twice appends the same test types again.
     */
    private List<String> testTypes = new ArrayList<>();

    public DeviceDescriptor getDeviceDescriptor() {
        return deviceDescriptor;
    }

    public void setDeviceDescriptor(DeviceDescriptor deviceDescriptor) {
        this.deviceDescriptor = deviceDescriptor;
    }

    public static DeviceDescriptorManager getInstance() {
        if (instance == null) {
            instance = new DeviceDescriptorManager();
        }
        return instance;
    }

    /**
     * Without a core instance the descriptor stays null, and parseXml then skips every
     * device-specific setting because the instanceof check fails.
     */
    public DeviceDescriptorManager() {
        // only resolve the descriptor when the core instance is available
        if (ProDiagnosticsCore.getInstance() != null) {
            Context context = ProDiagnosticsCore.getInstance().getApplicationContext();
            DeviceDescriptorFactory deviceDescriptorFactory = new DeviceDescriptorFactory(context);
            deviceDescriptor = deviceDescriptorFactory.getDescriptorForCurrentDevice();
        }
    }

    public List<String> getTestTypes() {
        // Returns the live list, so callers see later additions.
        return testTypes;
    }

    @Override
    public boolean parseXml(InputStream in) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document dom = builder.parse(new InputSource(in));
            NodeList descriptorsList = dom.getElementsByTagName(ELEMENT_DEVICE_DESCRIPTOR);
            // Zero or several DeviceDescriptor elements take the else branch, which records an
            // error with the count found.
            if (descriptorsList.getLength() == 1) {
                Element descriptor = (Element) descriptorsList.item(0);

                String model = descriptor.getAttribute(ATTRIBUTE_MODEL);
                String approved = descriptor.getAttribute(ATTRIBUTE_SUPPORTED);
                // Default when deviceSupportLevel is absent and supported is not true.
                DeviceDescriptor.DeviceSupportLevel deviceSupportLevel = DeviceDescriptor.DeviceSupportLevel.UNSUPPORTED;

                // An explicit deviceSupportLevel wins over supported. Only when it is absent does
                // supported="true" raise the level to CUSTOMER_APPROVED; any other supported value
                // leaves UNSUPPORTED.
                if (descriptor.hasAttribute(ATTRIBUTE_DEVICE_SUPPORT_LEVEL)) {
                    String deviceSupportLevelString = descriptor.getAttribute(ATTRIBUTE_DEVICE_SUPPORT_LEVEL);
                    deviceSupportLevel = DeviceDescriptor.DeviceSupportLevel.fromString(deviceSupportLevelString);
                } else {
                    // The comparison is case-sensitive, so supported="True" leaves the level at
                    // UNSUPPORTED.
                    if (approved != null && approved.equals("true")) {
                        deviceSupportLevel = DeviceDescriptor.DeviceSupportLevel.CUSTOMER_APPROVED;
                    }
                }

                // An absent model attribute also yields an empty string, so it is reported here.
                if (model.equals("")) {
                    setError(new StringBuilder()
                            .append(ELEMENT_DEVICE_DESCRIPTOR)
                            .append(" is missing a ")
                            .append(ATTRIBUTE_MODEL)
                            .append(" attribute."));
                }

                // hasErrors also counts any error left from an earlier call, since nothing here
                // clears it; in that case the descriptor is not applied.
                if (!hasErrors()) {
                    logger.log(Logger.Level.INFO, "Received device descriptor for " + model);

                    // All three conditions are needed. For example, model ABC-1 matches
                    // Build.MODEL abc-1 because the comparison ignores case, but a level of
                    // UNSUPPORTED or a non-generic descriptor goes to the not-approved log.
                    if (!deviceSupportLevel.equals(DeviceDescriptor.DeviceSupportLevel.UNSUPPORTED) && model.equalsIgnoreCase(Build.MODEL) && getDeviceDescriptor() instanceof GenericDeviceDescriptor) {
                        GenericDeviceDescriptor genericDeviceDescriptor = (GenericDeviceDescriptor) getDeviceDescriptor();
                        genericDeviceDescriptor.setDeviceSupportLevel(deviceSupportLevel);
                        if (descriptor.hasAttribute(ATTRIBUTE_COMMERCIAL_NAME)) {
                            genericDeviceDescriptor.setCommercialName(descriptor.getAttribute(ATTRIBUTE_COMMERCIAL_NAME));
                        }
                        if (descriptor.hasAttribute(ATTRIBUTE_ASSETS_PATH)) {
                            genericDeviceDescriptor.setPath(descriptor.getAttribute(ATTRIBUTE_ASSETS_PATH));
                        }

                        // Matches TestType elements at any depth under the descriptor. The first
                        // empty one stops the loop and keeps the types added before it. It is only
                        // logged at INFO, so it does not fail the parse.
                        NodeList testTypeList = descriptor.getElementsByTagName(ELEMENT_TEST_TYPE);
                        for (int i = 0; i < testTypeList.getLength(); i++) {
                            Element elementTestType = (Element) testTypeList.item(i);
                            if (elementTestType.getTextContent().isEmpty()) {
                                logger.log(Logger.Level.INFO, "Invalid value for TestType");
                                break;
                            } else {
                                testTypes.add(elementTestType.getTextContent());
                            }
                        }

                        // Only the first DeviceType is used. valueOf needs the exact enum constant
                        // name, including case and without surrounding whitespace, and an unknown
                        // name is logged without failing the parse.
                        NodeList deviceTypeNodeList = descriptor.getElementsByTagName(ELEMENT_DEVICE_TYPE);
                        if (deviceTypeNodeList.getLength() > 0) {
                            try {
                                DeviceDescriptor.DeviceType deviceType = DeviceDescriptor.DeviceType.valueOf(deviceTypeNodeList.item(0).getTextContent());
                                genericDeviceDescriptor.setDeviceType(deviceType);
                            } catch (IllegalArgumentException e) {
                                logger.log(Logger.Level.INFO, "Invalid value for DeviceType");
                            }
                        }

                        NodeList upButtonPositions =
                                descriptor.getElementsByTagName(ELEMENT_BUTTON_POSITION);
                        // Each ButtonPosition needs an id. The ids volume and power, matched
                        // ignoring case, set the corresponding position from the element text;
                        // other ids are ignored. A later element with the same id overwrites an
                        // earlier one.
                        for (int i = 0; i < upButtonPositions.getLength(); i++) {
                            Element elementPositions = (Element) upButtonPositions.item(i);
                            String buttonMode = elementPositions.getAttribute(ATTRIBUTE_ID);
                            // Unlike an invalid value, a missing id is a recorded error. It stops
                            // the button loop and makes parseXml return false, though the sections
                            // below still run.
                            if (buttonMode.equals("")) {
                                setError(new StringBuilder()
                                        .append(ELEMENT_BUTTON_POSITION)
                                        .append(" is missing ")
                                        .append(ATTRIBUTE_ID)
                                        .append(" attributes."));
                                break;
                            }

                            if (buttonMode.equalsIgnoreCase("volume")) {
                                try {
                                    DeviceDescriptor.VolumeButtonsPosition value = DeviceDescriptor.VolumeButtonsPosition.valueOf(elementPositions.getTextContent());
                                    genericDeviceDescriptor.setVolumeButtonPosition(value);
                                } catch (IllegalArgumentException e) {
                                    logger.log(Logger.Level.INFO, "Invalid value for ButtonPosition");
                                }
                            } else if (buttonMode.equalsIgnoreCase("power")) {
                                try {
                                    PowerButtonPosition value = PowerButtonPosition.valueOf(elementPositions.getTextContent());
                                    genericDeviceDescriptor.setPowerButtonPosition(value);
                                } catch (IllegalArgumentException e) {
                                    logger.log(Logger.Level.INFO, "Invalid value for ButtonPosition");
                                }
                            }
                        }
                        // Each MicrophonePosition maps its text through
                        // getMicrophonePositionResource and its index to a slot: 1 is main, 2
                        // secondary and 3 tertiary, and other indexes are silently ignored. For
                        // example, index="2" with text Top stores R.string.top as the secondary
                        // position.
                        NodeList micPositions = descriptor.getElementsByTagName(ELEMENT_MICROPHONE_POSITION);
                        for (int i = 0; i < micPositions.getLength(); i++) {
                            Element elementPositions = (Element) micPositions.item(i);
                            String buttonMode = elementPositions.getAttribute(ATTRIBUTE_INDEX);
                            // A missing index is a recorded error that ends the microphone loop
                            // and fails the parse.
                            if (buttonMode.equals("")) {
                                setError(new StringBuilder()
                                        .append(ELEMENT_MICROPHONE_POSITION)
                                        .append(" is missing ")
                                        .append(ATTRIBUTE_INDEX)
                                        .append(" attributes."));
                                break;
                            }
                            // The text is checked before the index, so an element with both an
                            // unknown text and a non-numeric index logs only the invalid-value
                            // message.
                            int blackholePosition = getMicrophonePositionResource(elementPositions.getTextContent());
                            if (blackholePosition != -1) {
                                int micIndex;
                                try {
                                    micIndex = Integer.parseInt(buttonMode);
                                } catch (NumberFormatException e) {
                                    logger.log(Logger.Level.INFO, "Invalid value for MicrophonePosition index");
                                    // Skips just this element; a non-numeric index is not treated
                                    // as a parse error.
                                    continue;
                                }
                                switch (micIndex) {
                                    case 1:
                                        genericDeviceDescriptor.setMainMicrophonePosition(blackholePosition);
                                        break;
                                    case 2:
                                        genericDeviceDescriptor.setSecondaryMicrophonePosition(blackholePosition);
                                        break;
                                    case 3:
                                        genericDeviceDescriptor.setTertiaryMicrophonePosition(blackholePosition);
                                        break;
                                }
                            } else {
                                logger.log(Logger.Level.INFO, "Invalid value for MicrophonePosition");
                            }
                        }

                        // Only the first ConnectorLocation is used; unknown constant names are
                        // logged and ignored.
                        NodeList connectorLocationNodeList = descriptor.getElementsByTagName(ELEMENT_CONNECTOR_LOCATION);
                        if (connectorLocationNodeList.getLength() > 0) {
                            try {
                                ConnectorLocation connectorLocation = ConnectorLocation.valueOf(connectorLocationNodeList.item(0).getTextContent());
                                genericDeviceDescriptor.setConnectorLocation(connectorLocation);
                            } catch (IllegalArgumentException e) {
                                logger.log(Logger.Level.INFO, "Invalid value for ConnectorLocation");
                            }
                        }

                        // Same first-element, exact-name rule as ConnectorLocation.
                        NodeList headsetPositionNodeList = descriptor.getElementsByTagName(ELEMENT_HEADSET_POSITION);
                        if (headsetPositionNodeList.getLength() > 0) {
                            try {
                                DeviceDescriptor.HeadsetPosition headsetPosition = DeviceDescriptor.HeadsetPosition.valueOf(headsetPositionNodeList.item(0).getTextContent());
                                genericDeviceDescriptor.setHeadsetPosition(headsetPosition);
                            } catch (IllegalArgumentException e) {
                                logger.log(Logger.Level.INFO, "Invalid value for HeadsetPosition");
                            }
                        }
                    } else {
                        // Not an error: the parse still succeeds and the descriptor keeps its
                        // existing values.
                        logger.log(Logger.Level.INFO, "Current device model (" + Build.MODEL + ") is not approved");

                    }
                }
            } else {
                // With two elements, for example, the message reads Expecting one DeviceDescriptor
                // element only, got 2 instead.
                setError(new StringBuilder()
                        .append("Expecting one ")
                        .append(ELEMENT_DEVICE_DESCRIPTOR)
                        .append(" element only, got ")
                        .append(descriptorsList.getLength())
                        .append(" instead."));
            }
        } catch (ParserConfigurationException pce) {
            // Configuration failures are stored without the Android log entry that parse failures
            // get below.
            setError(pce.getMessage());
        } catch (SAXException | IOException e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage());
            // toString includes the exception class name as well as its message.
            setError(e.toString());
        }
        // True only when no error message is held, including any left from before this call.
        return !hasErrors();
    }

    /**
     * Turns a microphone position word, matched ignoring case, into a string resource id; -1 marks
     * anything other than bottom, top or back.
     */
    private int getMicrophonePositionResource(String value) {
        if (value.equalsIgnoreCase("bottom")) {
            return R.string.bottom;
        } else if (value.equalsIgnoreCase("top")) {
            return R.string.top;
        } else if (value.equalsIgnoreCase("back")) {
            return R.string.back;
        } else {
            return -1;
        }
    }
}
