/*
 * Builds the list of test definitions (identifier, customer identifier, class name, optional test
 * type and arguments) from XML or JSON configuration. The XML path merges each Test into the
 * current list, replacing any equal definition. It adds arguments from ModelSpecific blocks that
 * match the current device before the Test's own arguments, and turns nested XML under an Argument
 * into Argument.Element trees by recursion. The JSON path validates the whole array and swaps it
 * in only if every entry passes. Callers go through getInstance and read a fresh list through
 * getTestDefinitions.
 */
package com.raltevex.prodiagnosticscore.framework.configuration;

import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.test.TestDefinition;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TestDefinitionsManager extends ConfigurationParser {

	/**
	 * Name of the root JSON member that holds the array of definitions.
	 */
	public static final String JSON_KEY_TEST_DEFINITIONS = "testDefinitions";

	// XML tags
	public static final String TEST_TYPE_TAG = "TestType";
	public static final String MODEL_SPECIFIC_TAG = "ModelSpecific";
	public static final String ARGUMENT_TAG = "Argument";

	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static TestDefinitionsManager instance;
	
	/**
	 * Shared by both parsers: parseXml merges into it without clearing it, while parseJson
	 * replaces it whole.
	 */
	private List<TestDefinition> testDefinitions = new ArrayList<TestDefinition>();

	private TestDefinitionsManager() {

	}

	/**
	 * Gets the singleton
	 * 
	 * @return The manager singleton
	 */
	public static TestDefinitionsManager getInstance() {
		if(instance == null)
			instance = new TestDefinitionsManager();
		
		return instance;
	}

	/**
	 * PARSE TEST DEFINITIONS FROM XML.
	 */
	@Override
	public boolean parseXml(InputStream iStream) {
		
		try {
			Document doc = getDocument(iStream, false);
			
			// Get the list of device tests definitions from the XML
			NodeList testsList = doc.getElementsByTagName("Test");
			
			// Tests are handled in document order, so when two Tests are equal the later one
			// replaces the earlier one.
			for(int i=0; i<testsList.getLength(); i++) {
				Element test = (Element) testsList.item(i);
				
				// Identifier attribute
				String id = test.getAttribute("identifier"); 
				// Customer identifier attribute
				String cId = test.getAttribute("customerIdentifier");
				
				// The test is referenced using its id
				if(id.isEmpty()) {
					setParsingError("Test #" + (i+1) + " is missing an identifier attribute");
					logger.log(Logger.Level.ERROR, getParsingError());

					setDetailedParsingError(printNode(test));
					logger.log(Logger.Level.ERROR, getDetailedParsingError());

					return false;
				}

				// Only the text of the first Classname descendant is read; with no such element,
				// clName stays empty and the check below rejects the Test.
				String clName = "";
				NodeList clNameElement = test.getElementsByTagName("Classname");
				if (clNameElement.item(0) != null) {
					clName = clNameElement.item(0).getTextContent();
				}
				// Check whether the classname attribute has been set
				if(clName.isEmpty()) {
					setParsingError("Test " + id + " is missing a classname element");
					logger.log(Logger.Level.ERROR, getParsingError());

					setDetailedParsingError(printNode(test));
					logger.log(Logger.Level.ERROR, getDetailedParsingError());

					return false;
				}
				
				// customerIdentifier is passed on as read; per the DOM API, a missing attribute
				// arrives as an empty string.
				TestDefinition testDefinition = new TestDefinition(id, cId, clName);

				// Check test type
				NodeList testTypeNode = test.getElementsByTagName(TEST_TYPE_TAG);
				if (testTypeNode.item(0) != null) {
					String testType = testTypeNode.item(0).getTextContent();
					if (testType != null) testDefinition.setTestType(testType);
				}

				// Fetched for each Test; the ModelSpecific matching below needs the descriptor to
				// be loaded before parsing.
				DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

				NodeList modelSpecificArguments = test.getElementsByTagName(MODEL_SPECIFIC_TAG);
				for (int y=0; y<modelSpecificArguments.getLength(); y++) {
					Element nodeElement = (Element) modelSpecificArguments.item(y);
					// A block applies if any one of modelNumber, commercialName or oem matches;
					// only oem ignores case, so oem="acme" matches a manufacturer "ACME".
					if (nodeElement.getAttribute("modelNumber").equals(deviceDescriptor.getModelNumber()) ||
							nodeElement.getAttribute("commercialName").equals(deviceDescriptor.getCommercialName()) ||
							nodeElement.getAttribute("oem").equalsIgnoreCase(deviceDescriptor.getDeviceManufacturer())) {

						NodeList argumentsList = nodeElement.getElementsByTagName(ARGUMENT_TAG);
						for(int j=0; j<argumentsList.getLength(); j++) {
							Argument argument = parseArgument((Element) argumentsList.item(j), id);
							
							// An invalid argument is left out, but the Test is still added and
							// parseXml can still return true.
							if(argument != null) testDefinition.addArgument(argument);
						}
					}
				}
				
				// Check all the arguments of the test
				NodeList argumentsList = test.getElementsByTagName(ARGUMENT_TAG);
				// getElementsByTagName returns Argument elements at every depth, including those
				// inside ModelSpecific blocks.
				for(int j=0; j<argumentsList.getLength(); j++) {
					Element nodeElement = (Element) argumentsList.item(j);
					// Keeps only direct children of the Test, so model-specific arguments are
					// neither added twice nor applied to devices that don't match.
					if(nodeElement.getParentNode().equals(test)) {
						Argument argument = parseArgument((Element) argumentsList.item(j), id);

						if(argument != null) testDefinition.addArgument(argument);
					}
				}
				// Model-specific arguments were added before the Test's own ones, so they come
				// first in the argument order.
				addOrReplace(testDefinition);
			}
			
			return true;
		} catch (ParserConfigurationException pce) {
			setParsingError(pce.getMessage());
			logger.log(Logger.Level.ERROR, getParsingError());
			return false;
		} catch (SAXException se) {
			setParsingError(se.getMessage());
			logger.log(Logger.Level.ERROR, getParsingError());
			return false;
		} catch (IOException ioe) {
			setParsingError(ioe.getMessage());
			logger.log(Logger.Level.ERROR, getParsingError());
			return false;
		}
	}
	
	/**
	 * PARSE TEST DEFINITIONS FROM JSON.
	 */
	public boolean parseJson(InputStream iStream) {
		try {
			final ParameterizedType types = Types.newParameterizedType(List.class, TestDefinition.class);

			JsonAdapter<List<TestDefinition>> adapter = moshi.adapter(types);
			// A missing testDefinitions key or a non-object root throws JSONException, which is
			// caught below.
			String jsonTestDefintions = new JSONObject(IOUtils.toString(iStream)).get(JSON_KEY_TEST_DEFINITIONS).toString();
			List<TestDefinition> parsedDefinitions = adapter.fromJson(jsonTestDefintions);

			// A null or empty array is an error, so a configuration without tests never replaces
			// the current list.
			if (parsedDefinitions == null || parsedDefinitions.isEmpty()) {
				setParsingError("No Test Definitions found");
				logger.log(Logger.Level.ERROR, getParsingError());
				return false;
			}

			for (TestDefinition testDefinition : parsedDefinitions) {
				if (testDefinition.getIdentifier() == null || testDefinition.getIdentifier().isEmpty())
					throw new JsonDataException("Test identifier is missing or empty");

				if (testDefinition.getClassName() == null || testDefinition.getClassName().isEmpty())
					throw new JsonDataException("Test className is missing or empty");

				// Each argument needs a name and a type; value is not checked.
				for (Argument argument : testDefinition.getArguments()) {
					if (argument.getName() == null || argument.getName().isEmpty())
						throw new JsonDataException("Argument for " + testDefinition.getIdentifier() + " is missing name");
					if (argument.getType() == null || argument.getType().isEmpty())
						throw new JsonDataException("Argument for " + testDefinition.getIdentifier() + " is missing type");
				}
			}
			// Assigned only after every definition passed, so on any failure the previous list
			// stays in place.
			testDefinitions = parsedDefinitions;
		} catch (IllegalStateException e) {
			setParsingError(e.getMessage());
			return false;
		} catch (IOException e) {
			setParsingError(e.getMessage());
			return false;
		} catch (JsonDataException e) {
			setParsingError(e.getMessage());
			return false;
		} catch (JSONException e) {
			setParsingError(e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null and records the error when name or type is empty; an absent value attribute is
	 * accepted.
	 */
	public Argument parseArgument(Element nodeElement, String testName) {
		String name = nodeElement.getAttribute("name");
		String type = nodeElement.getAttribute("type");
		String value = nodeElement.getAttribute("value");
		
		if(name.isEmpty() || type.isEmpty()) {
			setParsingError("Argument of " +  testName + " is missing a name or a type argument");
			logger.log(Logger.Level.ERROR, getParsingError());

			setDetailedParsingError(printNode(nodeElement, nodeElement));
			logger.log(Logger.Level.ERROR, getDetailedParsingError());

			return null;
		}
		
		Argument argument = new Argument(name, type, value);
		
		// Check for additional XML child elements inside the Argument
		NodeList childNodes = nodeElement.getChildNodes();
		// Only element children become Argument.Elements; text directly inside an Argument is
		// ignored here.
		if(childNodes.getLength() > 0) {
			for(int k=0; k<childNodes.getLength(); k++) {
				if(childNodes.item(k).getNodeType() == Node.ELEMENT_NODE)
					argument.addElement(parseElement((Element) childNodes.item(k)));
			}
		}
		
		return argument;
	}
	
	/**
	 * Recursive: for example, <Item a="1">foo<Sub/>bar</Item> gives element Item with attributes
	 * a=1, __text__=foo and __text__=bar, plus child element Sub.
	 */
	public static Argument.Element parseElement(Element nodeElement) {
		Argument.Element element = new Argument.Element();
		element.setName(nodeElement.getTagName());
		
		NamedNodeMap attributesMap = nodeElement.getAttributes();
		
		// Check for Element's attributes
		for(int i=0; i<attributesMap.getLength(); i++) {
			Attr attribute = (Attr) attributesMap.item(i);
			Argument.Attribute at = new Argument.Attribute(attribute.getName(), attribute.getValue());
			element.addAttribute(at);
		}
		
		// Check for Element's child elements
		NodeList childNodes = nodeElement.getChildNodes();
		if(childNodes.getLength() > 0) {
			for(int j=0; j<childNodes.getLength(); j++) {
				// Check if there is some text inside this element
				if(childNodes.item(j).getNodeType() == Node.TEXT_NODE) {
					// Newlines and tabs are removed before trimming, so "x\n\ty" becomes "xy"
					// rather than "x y".
					String textContent = childNodes.item(j).getTextContent().replace("\n", "").replace("\t", "").trim();
					if(!textContent.isEmpty()) {
						Argument.Attribute txt = new Argument.Attribute("__text__", textContent);
						element.addAttribute(txt); // Add text as an attribute named __text__
					}
				}
				if(childNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
					element.addElement(parseElement((Element) childNodes.item(j)));
				}
			}
		}
		
		return element;
	}
	
	/**
	 * Equality follows TestDefinition.equals; a replaced definition is removed and the new one
	 * appended, so it moves to the end of the list.
	 */
	private void addOrReplace(TestDefinition testDefinition) {
		if(testDefinitions.contains(testDefinition))
			testDefinitions.remove(testDefinition);
		
		testDefinitions.add(testDefinition);
	}

	/**
	 * Get a copy of the list of the tests in the configuration.
	 * 
	 * @return The list of test definitions
	 */
	public List<TestDefinition> getTestDefinitions() {
		// A new list on each call, so adding or removing entries does not touch the manager's
		// list, though the TestDefinition objects are the same ones.
		return new ArrayList<TestDefinition>(testDefinitions);
	}
	
}
