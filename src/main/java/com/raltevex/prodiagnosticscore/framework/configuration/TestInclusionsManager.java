/*
 * Reads test-inclusion rules into a map from test identifier to the set of device strings that
 * test is included on. The data comes from XML TestInclusion elements or a JSON testInclusions
 * array. A lazily created shared instance holds the map, and it is never cleared, so successive
 * parses merge into it. Failures record a parsing error and return false without removing entries
 * added earlier in the same parse.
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
 * This class handles creation, parsing and management of test inclusions
 */
public class TestInclusionsManager extends ConfigurationParser {
    private static TestInclusionsManager sharedInstance;

    /**
     * Key is the test identifier and the value is the set of device strings; the direction is the
     * reverse of the exclusion map, which is keyed by device.
     */
    private Map<String, Set<String>> testInclusionMap;

    private TestInclusionsManager() {
        testInclusionMap = new HashMap<>();
    }

    public static TestInclusionsManager getInstance() {
        if (sharedInstance == null) sharedInstance = new TestInclusionsManager();
        return sharedInstance;
    }

    @Override
    public boolean parseXml(InputStream stream) {

        try {

            // Parse inclusions from here and populate the test inclusions map
            Document document = getDocument(stream, false);
            NodeList testInclusions = document.getElementsByTagName("TestInclusion");

            // TestInclusion elements are matched at any depth, in document order.
            for(int i = 0; i < testInclusions.getLength(); i++){

                // 1. Parse the identifier attribute into the map
                Element inclusionElement = (Element) testInclusions.item(i);
                String identifier = inclusionElement.getAttribute("identifier");

                // An absent attribute reads as an empty string, so a missing identifier and an
                // empty one both stop the parse here.
                if(identifier.isEmpty()) {
                    setParsingError("TestInclusion #" + (i + 1) + " is missing an identifier attribute");
                    logger.log(Logger.Level.ERROR, getParsingError());

                    setDetailedParsingError(printNode(inclusionElement));
                    logger.log(Logger.Level.ERROR, getDetailedParsingError());
                    return false;
                }

                // The set is created before the device loop, so an inclusion with no Device
                // children still leaves its identifier in the map with an empty set.
                if(!testInclusionMap.containsKey(identifier)) {
                    testInclusionMap.put(identifier, new HashSet<String>());
                }

                // 2. Parse the included devices belonging to this identifier

                NodeList devices = inclusionElement.getElementsByTagName("Device");
                for(int nodeId = 0; nodeId < devices.getLength(); nodeId++){

                    // Device text is taken untrimmed, and duplicates collapse in the set.
                    String device = devices.item(nodeId).getTextContent();
                    testInclusionMap.get(identifier).add(device);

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
     * Reads only the testInclusions array, whose objects need identifier and devices keys; a
     * document without that key returns true unchanged, and other top-level keys are ignored.
     */
    public boolean parseJson(InputStream stream) {

        try {
            JSONObject config = new JSONObject(IOUtils.toString(stream));

            // Parse the inclusions by identifier
            // JSONObject test inclusion keys: identifier, devices
            if(config.has("testInclusions")) {
                JSONArray testInclusions = config.getJSONArray("testInclusions");

                for(int index = 0; index < testInclusions.length(); index++) {
                    JSONObject testInclusionJSON = testInclusions.getJSONObject(index);
                    String testInclusionIdentifier = testInclusionJSON.getString("identifier");

                    // As in the XML path, an identifier whose devices array is empty still ends up
                    // as a key with an empty set.
                    if (!testInclusionMap.containsKey(testInclusionIdentifier)) {
                        testInclusionMap.put(testInclusionIdentifier, new HashSet<String>());
                    }

                    if(testInclusionIdentifier.isEmpty()){
                        setParsingError("identifier cannot be empty");
                        logger.log(Logger.Level.ERROR, getParsingError());
                        return false;
                    }

                    JSONArray devices = testInclusionJSON.getJSONArray("devices");
                    for (int deviceIndex = 0; deviceIndex < devices.length(); deviceIndex++) {
                        String device = devices.getString(deviceIndex);
                        testInclusionMap.get(testInclusionIdentifier).add(device);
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
     * Returns the live map, so callers see any later merges.
     */
    public Map<String, Set<String>> getTestInclusionMap() {
        return testInclusionMap;
    }


}
