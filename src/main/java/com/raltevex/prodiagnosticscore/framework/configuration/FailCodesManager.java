/*
 * Loads fail code definitions from XML or JSON into one shared map from test name to the fail
 * codes that test can report, and records the highest category priority seen. Both parsers walk
 * the categories, then the fail codes in each category, then the tests each code names. They
 * validate each entry as they go and return false, with the parsing error set, at the first entry
 * they reject. Callers get the single instance through getInstance, run a parse method, then read
 * the results through getFailCodesForTest, getFailCodesByTest and getMaxPriority. Each per-test
 * list holds at most one entry per code string.
 */
package com.raltevex.prodiagnosticscore.framework.configuration;

import com.raltevex.prodiagnosticscore.framework.FailCode;
import com.raltevex.prodiagnosticscore.framework.FailCodeCategory;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FailCodesManager extends ConfigurationParser {
	
	// Class parsing from XML
	public static final String CATEGORY_TAG = "Category";

	/**
	 * Created lazily by getInstance and reused on every later call, so all callers share one
	 * parsed map.
	 */
	private static FailCodesManager instance;
	/**
	 * Keyed by the XML DeviceTest name or the JSON test identifier; parseXml clears it at the
	 * start, parseJson adds to what is already there.
	 */
	private Map<String, FailCodeList> failCodesByTest = new HashMap<>();

	// Class parsing from JSON
	private List<FailCodeCategory> categories = new ArrayList<>();

	/**
	 * Starts at 1, so it never reports less than 1, even when every category has priority 0;
	 * neither parser resets it, they only raise it.
	 */
	private int maxPriority = 1;

	private FailCodesManager() {
	
	}

	/**
	 * Get the singleton
	 * 
	 * @return The manager singleton
	 */
	public static FailCodesManager getInstance() {
		if(instance == null)
			instance = new FailCodesManager();
		
		return instance;
	}

	/**
	* PARSE FAIL CODES VIA XML
	*
	*/
	@Override
	public boolean parseXml(InputStream iStream) {
		
		// Drops the mappings from any earlier parse, so on success only this document's tests
		// remain.
		failCodesByTest.clear();

		try {
			Document doc = getDocument(iStream, false);
			
			List<Integer> priorities = new ArrayList<Integer>();
			
			// Get the list of fail code categories from the XML
			NodeList xmlCategories = doc.getElementsByTagName(CATEGORY_TAG);
			
			for(int i=0; i<xmlCategories.getLength(); i++) {
				Element compEl = (Element) xmlCategories.item(i);
				
				String category = compEl.getAttribute("name");
				
				// -1 means "not given": a missing or non-numeric attribute makes parseInt throw
				// and leaves -1, and the check below rejects it; an explicit priority="-1" is
				// rejected the same way.
				int priority = -1;
				try {
					priority = Integer.parseInt(compEl.getAttribute("priority"));
				} catch (NumberFormatException e) {}

				if (priority > maxPriority) maxPriority = priority;
				
				// Null when the attribute is absent or empty, so the category then imposes no
				// fail-fast value of its own.
				Boolean categoryFailFast = getBoolean(compEl.getAttribute("isFailFast"));
				
				// Check name and priority
				if(category.isEmpty() || priority == -1) {
					setParsingError("Category #" + (i+1) + " is missing a name or priority attribute");
					logger.log(Logger.Level.ERROR, getParsingError());

					setDetailedParsingError(printNode(compEl));
					logger.log(Logger.Level.ERROR, getDetailedParsingError());

					return false;
				}
				
				// Check there isn't already a category with same priority
				if(priorities.contains(priority)) {
					setParsingError("A Category with priority " + priority + " already exists");
					logger.log(Logger.Level.ERROR, getParsingError());

					setDetailedParsingError(printNode(compEl));
					logger.log(Logger.Level.ERROR, getDetailedParsingError());

					return false;
				}
				
				priorities.add(priority);
				
				// getElementsByTagName searches all descendants, so FailCode elements at any depth
				// under this Category are collected.
				NodeList xmlFailCodes = compEl.getElementsByTagName("FailCode");
				
				for(int j=0; j<xmlFailCodes.getLength(); j++) {
					Element failCodeEl = (Element) xmlFailCodes.item(j);
					
					String code = failCodeEl.getAttribute("code");
					String description = failCodeEl.getAttribute("description");
					Boolean failCodeFailFast = getBoolean(failCodeEl.getAttribute("isFailFast"));
					
					if(code.isEmpty() || description.isEmpty()) {
						setParsingError("A FailCode is missing a name or a description attribute");
						logger.log(Logger.Level.ERROR, getParsingError());

						setDetailedParsingError(printNode(failCodeEl));
						logger.log(Logger.Level.ERROR, getDetailedParsingError());

						return false;
					}
					
					NodeList xmlTr = failCodeEl.getElementsByTagName("DescriptionTr");
					
					// One map per FailCode element, passed to every FailCode object built below
					// for that element's DeviceTests.
					Map<String, String> translations = new HashMap<String, String>();
					
					for(int m=0; m<xmlTr.getLength(); m++) {
						Element tr = (Element) xmlTr.item(m);
						
						String lang = tr.getAttribute("lang");
						
						if(lang.isEmpty()) {
							setParsingError("A DescriptionTr is missing a lang attribute");
							logger.log(Logger.Level.ERROR, getParsingError());

							setDetailedParsingError(printNode(tr));
							logger.log(Logger.Level.ERROR, getDetailedParsingError());
						}
						
						// A later DescriptionTr with the same lang replaces an earlier one.
						translations.put(lang, tr.getTextContent());
					}
					
				NodeList xmlDeviceTests = failCodeEl.getElementsByTagName("DeviceTest");
					
					for(int k=0; k<xmlDeviceTests.getLength(); k++) {
						Element deviceTest = (Element) xmlDeviceTests.item(k);
						
						String testName = deviceTest.getAttribute("name");
						Boolean deviceTestFailFast = getBoolean(deviceTest.getAttribute("isFailFast"));
						
						if(testName.isEmpty()) {
							setParsingError("A DeviceTest is missing a name attribute");
							logger.log(Logger.Level.ERROR, getParsingError());

							setDetailedParsingError(printNode(deviceTest));
							logger.log(Logger.Level.ERROR, getDetailedParsingError());

							return false;
						}
						
						// A separate FailCode object is built for each DeviceTest, so one test's
						// fail-fast override does not affect the same code under another test.
						FailCode failCode = new FailCode(category, priority, code, description, translations);
						
						// Overrides run from broadest to narrowest and the last non-null value
						// wins: category true, FailCode unset and DeviceTest false give false;
						// with no attribute at all, the object keeps the value its constructor
						// set.
						if (categoryFailFast != null) {
							failCode.setIsFailFast(categoryFailFast);
						}
						
						if (failCodeFailFast != null) {
							failCode.setIsFailFast(failCodeFailFast);
						}
						
						if (deviceTestFailFast != null) {
							failCode.setIsFailFast(deviceTestFailFast);
						}
						
						FailCodeList failCodeList;
						
						if(failCodesByTest.containsKey(testName)) {
							failCodeList = failCodesByTest.get(testName);
						} else {
							failCodeList = new FailCodeList();
						}
						
						// If this test already lists a code with the same code string, for example
						// from an earlier category, the new one is dropped, so the first one in
						// document order wins.
						failCodeList.addUnique(failCode);
						
						// Needed when the list was just created; for an existing list it stores
						// the same object again.
						failCodesByTest.put(testName, failCodeList);
					}
				}
			}
			// Reached only after every Category, FailCode and DeviceTest passed its checks; a
			// document with no Category elements also succeeds.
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
	* Parse Fail codes from a JSON data input stream.
	*
	* @param iStream   Input stream that contains the Fail Codes to be parsed.
	*
	* @return Returns true if successful, false otherwise.
	*/
	public boolean parseJson(InputStream iStream) {
		try {
			// Moshi needs the full List<FailCodeCategory> type at runtime because Java erases
			// generic type arguments.
			final ParameterizedType categoryType = Types.newParameterizedType(List.class, FailCodeCategory.class);

			JsonAdapter<List<FailCodeCategory>> adapter = moshi.adapter(categoryType);
			// Reads the whole stream, takes the root object's "categories" member and serialises
			// it again, so Moshi sees only the array; a missing key or a non-object root throws
			// JSONException.
			String jsonCategories = new JSONObject(IOUtils.toString(iStream)).get("categories").toString();
			categories = adapter.fromJson(jsonCategories);

			List<Integer> priorities = new ArrayList<>();

			for (FailCodeCategory category : categories) {
				int priority = category.getPriority();
				if (category.getName() == null || category.getName().isEmpty())
					throw new JsonDataException("Category name is missing or empty");

				// Any negative priority is rejected here, while the XML path rejects only -1; 0
				// passes in both.
				if (priority < 0)
					throw new JsonDataException("Category priority is not properly set");

				// The name and priority are copied onto each code because the JSON nests codes
				// under their category instead of repeating these fields in each code.
				for (FailCode failCode : category.getFailCodes()) {
					failCode.setCategoryName(category.getName());
					failCode.setCategoryPriority(category.getPriority());

					// Only raises the flag: a category whose isFailFast is false leaves each
					// code's own parsed value.
					if (category.isFailFast()) {
						failCode.setIsFailFast(true);
					}

					// The same FailCode object goes into the list of every test it names, so a
					// later change to it shows under all of those tests.
					for (String testIdentifier : failCode.getTests()) {
						if (testIdentifier == null || testIdentifier.isEmpty())
							throw new JsonDataException("Test identifier for Fail Code category " + category.getName() + " is null or empty");

						FailCodeList failCodeList;
						if(failCodesByTest.containsKey(testIdentifier))
							failCodeList = failCodesByTest.get(testIdentifier);
						else
							failCodeList = new FailCodeList();

						failCodeList.addUnique(failCode);

						failCodesByTest.put(testIdentifier, failCodeList);
					}
				}

				// Two categories with the same priority make this throw, and the parse returns
				// false.
				if (priorities.contains(priority)) {
					throw new JsonDataException("Category with priority " + priority + " already exists");
				}

				if (priority > maxPriority) maxPriority = priority;

				priorities.add(priority);
			}
		} catch (JsonDataException e) {
			setParsingError(e.getMessage());
			return false;
		} catch (IOException e) {
			setParsingError(e.getMessage());
			return false;
		} catch (JSONException e) {
			e.printStackTrace();
			setParsingError(e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Returns null, not an empty list, for a test with no fail codes in the map.
	 */
	public FailCodeList getFailCodesForTest(String testIdentifier) {
		return failCodesByTest.get(testIdentifier);
	}
	
	/**
	 * Returns the map itself rather than a copy, so callers see the manager's state and can change
	 * it.
	 */
	public Map<String, FailCodeList> getFailCodesByTest() {
		return failCodesByTest;
	}
	
	public int getMaxPriority()
	{
		return this.maxPriority;
	}

	/**
	 * Boolean.parseBoolean accepts only "true", ignoring case, so "TRUE" gives true while "yes" or
	 * "1" gives false; absent or empty gives null, meaning unset.
	 */
	public Boolean getBoolean(String attribute) {
		// Boolean value "" is not valid, so it will be treated as unset
		if(attribute == null || attribute.isEmpty()) {
			return null;
		}
		
		return Boolean.parseBoolean(attribute);
	}

	/**
	 * Its private constructor means only the manager creates these lists; it is an ArrayList plus
	 * removal of duplicate codes.
	 */
	public class FailCodeList extends ArrayList<FailCode> {

		private static final long serialVersionUID = 1L;

		private FailCodeList() {
		}
		
		public void addUnique(FailCode failCode) {
			if(!containsCode(failCode)) {
				add(failCode);
			}
		}
		
		/**
		 * A linear scan comparing getCode() strings rather than using FailCode.equals, so two
		 * codes with the same string but different descriptions count as one.
		 */
		public boolean containsCode(FailCode failCode) {
			for(FailCode f : this) {
				if(f.getCode().equals(failCode.getCode()))
					return true;
			}
			return false;
		}
		
	}
	
}
