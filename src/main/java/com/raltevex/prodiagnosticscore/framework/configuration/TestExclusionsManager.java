/*
 * Reads test-exclusion rules from XML or JSON into one map from device string to the set of test
 * identifiers excluded on that device. The map sits in a lazily created shared instance and is
 * never cleared, so each parseXml or parseJson call adds to what earlier calls loaded. Both input
 * forms are accepted: per-test entries that list devices, and per-device entries that list test
 * identifiers. Both merge into the same map. On a parse failure the method records the error
 * through the inherited setters and returns false; entries added before the failure stay in the
 * map.
 */
package com.raltevex.prodiagnosticscore.framework.configuration;

import com.raltevex.prodiagnosticscore.framework.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class handles creation, parsing and management of test exclusions
 */
public class TestExclusionsManager extends ConfigurationParser {
    /**
     * Created on the first getInstance call and then reused, so every caller shares one exclusion
     * map.
     */
    private static TestExclusionsManager sharedInstance;

    /**
     * Key is the device string exactly as read, and the value is the set of excluded test
     * identifiers; a set keeps repeated identifiers for a device from being counted twice.
     */
    private Map<String, Set<String>> deviceExclusionMap;

    private TestExclusionsManager() {
        deviceExclusionMap = new HashMap<>();
    }

    public static TestExclusionsManager getInstance() {
        if (sharedInstance == null) sharedInstance = new TestExclusionsManager();
        return sharedInstance;
    }

    @Override
    public boolean parseXml(InputStream stream) {

        try {

            // Parse exclusions from here and populate the test exclusions map
            Document document = getDocument(stream, false);
            // getElementsByTagName searches all descendants, so TestExclusion elements are found
            // at any depth, in document order.
            NodeList testExclusions = document.getElementsByTagName("TestExclusion");

            for(int i = 0; i < testExclusions.getLength(); i++){


                // 1. Parse the identifier
                Element exclusionElement = (Element) testExclusions.item(i);
                String identifier = exclusionElement.getAttribute("identifier");

                // getAttribute returns an empty string when the attribute is absent, so missing
                // and empty identifiers are rejected alike; the 1-based index in the message
                // points at the offending element.
                if(identifier.isEmpty()) {
                    setParsingError("TestExclusion #" + (i + 1) + " is missing an identifier attribute");
                    logger.log(Logger.Level.ERROR, getParsingError());

                    setDetailedParsingError(printNode(exclusionElement));
                    logger.log(Logger.Level.ERROR, getDetailedParsingError());
                    return false;
                }

                // 2. Parse the excluded devices belonging to this identifier
                NodeList devices = exclusionElement.getElementsByTagName("Device");
                for(int deviceId = 0; deviceId < devices.getLength(); deviceId++){

                    // Text content is used untrimmed, so whitespace around a device name becomes
                    // part of the map key.
                    String device = devices.item(deviceId).getTextContent();

                    // The set is created the first time a device is seen, and later identifiers
                    // are added to that same set.
                    if(!deviceExclusionMap.containsKey(device)) {
                        deviceExclusionMap.put(device, new HashSet<String>());
                    }

                    deviceExclusionMap.get(device).add(identifier);

                }


            }

            // The device exclusions nodes are declared once for the device, with the identifiers of the tests that
            // should be excluded on that device
            // Essentially the same as parsing a test exclusion, with the difference that the device is declared as attribute
            NodeList devices = document.getElementsByTagName("DeviceExclusion");
            // Merges the inverted form into the same map; for example, TestExclusion identifier A
            // with devices X and Y, followed by DeviceExclusion device X with identifier B, yields
            // X mapped to {A, B} and Y mapped to {A}.
            for(int deviceId = 0; deviceId < devices.getLength(); deviceId++){
                Element deviceExclusionElement = (Element) devices.item(deviceId);

                String device = deviceExclusionElement.getAttribute("device");

                // An empty or absent device attribute aborts the whole parse, but devices already
                // merged from earlier elements remain in the map.
                if(device.isEmpty()) {
                    setParsingError("DeviceExclusion #" + (deviceId + 1) + " is missing a device attribute");
                    logger.log(Logger.Level.ERROR, getParsingError());

                    setDetailedParsingError(printNode(deviceExclusionElement));
                    logger.log(Logger.Level.ERROR, getDetailedParsingError());
                    return false;
                }

                NodeList identifierNodes = deviceExclusionElement.getElementsByTagName("Identifier");
                for(int identifierId = 0; identifierId < identifierNodes.getLength(); identifierId++){

                    String identifier = identifierNodes.item(identifierId).getTextContent();

                    if(!deviceExclusionMap.containsKey(device)) {
                        deviceExclusionMap.put(device, new HashSet<String>());
                    }

                    deviceExclusionMap.get(device).add(identifier);

                }


            }

            return true;

        } catch (ParserConfigurationException e) {
            setParsingError(e.getMessage());
            logger.log(Logger.Level.ERROR, getParsingError());
            return false;
        } catch (SAXException e) {
            setParsingError(e.getMessage());
            logger.log(Logger.Level.ERROR, getParsingError());
            return false;
        } catch (IOException e) {
            setParsingError(e.getMessage());
            logger.log(Logger.Level.ERROR, getParsingError());
            return false;
        }
    }

    /**
     * JSON form with optional top-level arrays testExclusions (objects with identifier and
     * devices) and deviceExclusions (objects with device and identifiers); if both are absent it
     * returns true and changes nothing, while a missing inner key makes getString or getJSONArray
     * throw JSONException, which ends in false.
     */
    public boolean parseJson(InputStream stream) {

        try {
            // IOUtils.toString without a charset argument decodes the stream with the platform
            // default charset.
            JSONObject config = new JSONObject(IOUtils.toString(stream));

            // Parse the individual test exclusions
            // JSONObject test exclusion keys: identifier, devices
            if(config.has("testExclusions")) {
                JSONArray testExclusions = config.getJSONArray("testExclusions");

                for(int index = 0; index < testExclusions.length(); index++) {
                    JSONObject testExclusionJSON = testExclusions.getJSONObject(index);
                    String testIdentifier = testExclusionJSON.getString("identifier");

                    // Only an empty identifier is checked here; a missing one has already thrown
                    // JSONException from getString.
                    if(testIdentifier.isEmpty()){
                        setParsingError("identifier cannot be empty");
                        logger.log(Logger.Level.ERROR, getParsingError());
                        return false;
                    }

                    JSONArray devices = testExclusionJSON.getJSONArray("devices");
                    for (int deviceIndex = 0; deviceIndex < devices.length(); deviceIndex++) {
                        String device = devices.getString(deviceIndex);

                        if (!deviceExclusionMap.containsKey(device)) deviceExclusionMap.put(device, new HashSet<String>());

                        deviceExclusionMap.get(device).add(testIdentifier);

                    }
                }
            }

            // Parse the exclusions by device
            // JSONObject device exclusion keys: device, identifiers
            if(config.has("deviceExclusions")) {
                JSONArray deviceExclusions = config.getJSONArray("deviceExclusions");

                for(int index = 0; index < deviceExclusions.length(); index++) {
                    JSONObject deviceExclusionJSON = deviceExclusions.getJSONObject(index);
                    String device = deviceExclusionJSON.getString("device");

                    if(device.isEmpty()){
                        setParsingError("device cannot be empty");
                        logger.log(Logger.Level.ERROR, getParsingError());
                        return false;
                    }

                    JSONArray testIdentifiers = deviceExclusionJSON.getJSONArray("identifiers");
                    for (int testIdentifierIndex = 0; testIdentifierIndex < testIdentifiers.length(); testIdentifierIndex++) {
                        String identifier = testIdentifiers.getString(testIdentifierIndex);

                        if (!deviceExclusionMap.containsKey(device)) deviceExclusionMap.put(device, new HashSet<String>());

                        deviceExclusionMap.get(device).add(identifier);

                    }
                }
            }

            return true;

        } catch (IOException e) {
            setParsingError(e.getMessage());
            return false;
        } catch (IllegalStateException e) {
            setParsingError(e.getMessage());
            return false;
        } catch (JSONException e) {
            setParsingError(e.getMessage());
            return false;
        }

    }

    /**
     * Returns the live field rather than a copy, so later parses show up in a map the caller
     * already holds, and changes the caller makes reach the manager.
     */
    public Map<String, Set<String>> getDeviceExclusionMap() {
        return deviceExclusionMap;
    }


}
