/*
 * Holds the device-specific arguments read from an XML file in one shared instance. parseXml reads
 * every Argument element and requires non-empty name, type and value attributes. It attaches each
 * element child through TestDefinitionsManager.parseElement and stores the result in a map keyed
 * by name. The map is not cleared here, so repeated parses add to or overwrite earlier entries,
 * and updateSlotArgument later replaces the slot entry. Failures are reported through
 * getParsingError.
 */
package com.raltevex.prodiagnosticscore.framework.configuration;

import android.util.Log;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class responsible for parsing the device arguments XML. It defines a set of arguments specific to
 * the current device.
 */
public class DeviceArgumentsManager {

    /**
     * Argument names used as keys in the device arguments map.
     */
    public static final String LAUNCH_ROBOT = "LaunchRobot";
    public static final String ROBOT_REPORT = "RobotReport";
    public static final String CARRIER_NAME = "CarrierName";
    public static final String SLOT_NUMBER = "SlotNumber";
    public static final String GENERATE_PDF = "generatePDF";
    public static final String DEVICE_COLOR_NAME = "DeviceColorName";
    public static final String DESKTOP_LANGUAGE = "LanguageArgument";
    public static final String RESET_TO_FACTORY = "ResetToFactory";
    public static final String CABLE_POSITION = "CablePosition";
    public static final String USER_AUDIT_CATEGORY = "UserAuditCategory";
    public static final String DEVICE_COLOR_VALUE = "DeviceColorValue";
    public static final String DEVICE_COLOR_VALUE_LIST = "DeviceColorValueList";
    public static final String DEVICE_COLOR_NAME_LIST = "DeviceColorNameList";
    public static final String CARRIER_NAMES_LIST = "CarrierNamesList";
    public static final String RESTART_TEST_SUITE_ON_FAILED_AUDIT = "restartTestSuiteOnFailedAudit";
    public static final String ORIENTATION_LOCK = "OrientationLock";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static DeviceArgumentsManager instance;
    private Logger logger = new Logger(getClass());

    /**
     * Message of the last failure; a successful parse does not reset it.
     */
    private String parsingError;
    /**
     * Keyed by argument name, so a later Argument with the same name replaces the earlier one.
     */
    private Map<String, Argument> deviceArgumentsMap = new HashMap<String, Argument>();

    private DeviceArgumentsManager() {
    }

    public static DeviceArgumentsManager getInstance() {
        if (instance == null) {
            instance = new DeviceArgumentsManager();
        }
        return instance;
    }

    public boolean parseXml(int id) {
        // Opens the raw resource through the core's application context and closes it in finally,
        // even when parseXml(InputStream) throws.
        InputStream in = ProDiagnosticsCore.getInstance().getApplicationContext().getResources().openRawResource(id);
        try {
            return parseXml(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing more can be done if closing the resource stream fails
            }
        }
    }

    public boolean parseXml(InputStream in) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(new InputSource(in));
            // Matches Argument elements at any depth, in document order, so nested Argument
            // elements are read too.
            NodeList argumentsNodeList = dom.getElementsByTagName("Argument");
            for (int i = 0; i < argumentsNodeList.getLength(); i++) {
                Element xmlArgument = (Element) argumentsNodeList.item(i);

                String argumentName = xmlArgument.getAttribute("name");
                String argumentType = xmlArgument.getAttribute("type");
                String argumentValue = xmlArgument.getAttribute("value");

                // getAttribute yields an empty string for an absent attribute, so this catches
                // both missing and empty ones. Parsing stops at the first bad element and returns
                // false, but arguments stored before it stay in the map. For the third element,
                // the message reads Argument #3 is missing a name, a type or a value argument.
                if (argumentName.isEmpty() || argumentType.isEmpty() || argumentValue.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Argument #");
                    sb.append(i + 1);
                    sb.append(" is missing a name, a type or a value argument");
                    parsingError = sb.toString();
                    logger.log(Logger.Level.ERROR, sb.toString());
                    // Logs the offending element's markup; nodeToString returns null if
                    // serialization fails.
                    logger.log(Logger.Level.ERROR, nodeToString(xmlArgument));
                    return false;
                }
                Argument argument = new Argument(argumentName, argumentType, argumentValue);

                // Only element children are passed on; text and whitespace nodes between them are
                // skipped.
                NodeList children = xmlArgument.getChildNodes();
                if (children.getLength() > 0) {
                    for (int j = 0; j < children.getLength(); j++) {
                        if (children.item(j).getNodeType() == Node.ELEMENT_NODE) {
                            Element child = (Element) children.item(j);
                            argument.addElement(TestDefinitionsManager.parseElement(child));
                        }
                    }
                }
                deviceArgumentsMap.put(argument.getName(), argument);
                // Logged after the map update, so each INFO line corresponds to a stored argument.
                logger.log(Logger.Level.INFO, "Received Argument: " + argumentName + ";" + argumentType + ";" + argumentValue);
            }
            return true;
        } catch (ParserConfigurationException pce) {
            Log.e("Error: ", pce.getMessage());
            parsingError = pce.getMessage();
            return false;
        } catch (SAXException se) {
            Log.e("Error: ", se.getMessage());
            parsingError = se.getMessage();
            return false;
        } catch (IOException ioe) {
            Log.e("Error: ", ioe.getMessage());
            parsingError = ioe.getMessage();
            return false;
        }
    }

    /**
     * Replaces any slot entry with a new String-typed argument that holds the given value, without
     * changing other arguments.
     */
    public void updateSlotArgument(String slot) {
        Argument slotArgument = new Argument(DeviceArgumentsManager.SLOT_NUMBER, "String", slot);
        // remove old slot argument
        if (getDeviceArgumentsMap().containsKey(DeviceArgumentsManager.SLOT_NUMBER)) {
            getDeviceArgumentsMap().remove(DeviceArgumentsManager.SLOT_NUMBER);
        }
        // add new slot argument
        getDeviceArgumentsMap().put(slotArgument.getName(), slotArgument);
    }

    public String getParsingError() {
        return parsingError;
    }

    /**
     * Returns the live map, so changes made by callers affect the shared instance.
     */
    public Map<String, Argument> getDeviceArgumentsMap() {
        return deviceArgumentsMap;
    }

    /**
     * Serializes a node without an XML declaration for logging. If the transformer fails, it logs
     * the error and returns null.
     */
    private String nodeToString(Node node) {
        try {
            Transformer tf = TransformerFactory.newInstance().newTransformer();
            StringWriter writer = new StringWriter();
            tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            tf.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerConfigurationException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
            return null;
        } catch (TransformerException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
            return null;
        }
    }
}
