/*
 * Builds a TestSuiteCollection from XML or JSON and holds it in a lazily created shared instance.
 * The XML path recurses. It starts at the first TestSuiteCollection element, takes only
 * direct-child collections and suites at each level, and reads each TestSuite's attributes into
 * setters. Each Test class is registered with TestFactory as it is appended. The JSON path hands
 * the whole document to a Moshi adapter and then checks names and test identifiers. Each parse
 * replaces the held collection instead of merging into it.
 */
package com.raltevex.prodiagnosticscore.framework.configuration;

import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuiteCollection;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class handles creation, parsing, and management of a {@link TestSuiteCollection}
 */
public class TestSuiteCollectionManager extends ConfigurationParser {
    private static TestSuiteCollectionManager sharedInstance;

    /**
     * Replaced wholesale by each successful root lookup or JSON decode; it starts as an empty
     * collection.
     */
    private TestSuiteCollection testSuiteCollection;

    private TestSuiteCollectionManager() {
        testSuiteCollection  = new TestSuiteCollection();
    }

    public static TestSuiteCollectionManager getInstance() {
        if (sharedInstance == null) sharedInstance = new TestSuiteCollectionManager();
        return sharedInstance;
    }

    @Override
    public boolean parseXml(InputStream stream) {
        try {
            Document document = getDocument(stream, true);
            // The "*" namespace wildcard matches TestSuiteCollection in any namespace or none.
            NodeList nodeList = document.getElementsByTagNameNS("*", "TestSuiteCollection");
            // Results come in document order, so item 0 is the outermost collection; nested ones
            // are reached through recursion instead.
            Node rootNode = nodeList.item(0);
            if (rootNode == null) {
                setParsingError("No TestSuiteCollection found");
                logger.log(Logger.Level.ERROR, getParsingError());
                return false;
            }
            Element rootElement = (Element) rootNode;
            // Passing true exempts only the root from the name requirement; the recursion passes
            // false, so every nested collection must have a name.
            testSuiteCollection = parseTestSuiteCollection(rootElement, true);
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

        // Errors inside nested collections or suites only record a message and return partial
        // objects; this check rejects the result only when the whole collection reports itself
        // empty.
        if (testSuiteCollection.isEmpty()) {
            setParsingError("No TestSuite found");
            logger.log(Logger.Level.ERROR, getParsingError());
            return false;
        }

        return true;
    }

    public boolean parseJson(InputStream stream) {
        try {

            // Moshi maps the JSON fields onto TestSuiteCollection directly, so the JSON keys must
            // match that class's field names or adapters.
            JsonAdapter<TestSuiteCollection> adapter = moshi.adapter(TestSuiteCollection.class);

            // fromJson returns null for a literal JSON null, which the next check treats like an
            // empty suite list.
            this.testSuiteCollection = adapter.fromJson(IOUtils.toString(stream));

            if (this.testSuiteCollection==null || this.testSuiteCollection.getTestSuites().isEmpty()) {
                setParsingError("No Test Suite found");
                logger.log(Logger.Level.ERROR, getParsingError());
                return false;
            }

            // Validation runs after the field is assigned, so when a check throws and the method
            // returns false, getTestSuiteCollection still returns the collection that failed
            // validation.
            for(TestSuite testSuite : this.testSuiteCollection.getTestSuites()){

                if(testSuite.getName()==null || testSuite.getName().isEmpty()){
                    throw new JsonDataException("testSuite name missing or empty");
                }

                // A null test list means the key was absent from the JSON; an empty list passes
                // this check.
                if(testSuite.getTests() == null){
                    throw new JsonDataException("testIdentifiers list is missing or empty");
                }

                for(String testIdentifier: testSuite.getTests()){
                    if (testIdentifier ==null || testIdentifier.isEmpty()){
                        throw new JsonDataException("testIdentifier cannot be null or empty");
                    }
                }
            }

            return true;



        } catch (JsonDataException e) {
            setParsingError(e.getMessage());
            return false;
        } catch (IOException e) {
            setParsingError(e.getMessage());
            return false;
        }
    }

    /**
     * Returns a collection even on error, so the caller always has something to add; a nameless
     * nested collection comes back empty with no name set.
     */
    private TestSuiteCollection parseTestSuiteCollection(Element element, boolean parseNested) {
        TestSuiteCollection testSuiteCollection = new TestSuiteCollection();
        String name = element.getAttribute("name");

        if (!parseNested && name.isEmpty()) {
            setParsingError("A TestSuiteCollection is missing a name attribute");
            logger.log(Logger.Level.ERROR, getParsingError());

            setDetailedParsingError(printNode(element));
            logger.log(Logger.Level.ERROR, getDetailedParsingError());
            return testSuiteCollection;
        }
        testSuiteCollection.setName(name);

        // getElementsByTagNameNS returns all descendants, and the parent test below keeps only
        // direct children, so each nested collection is parsed once, by its own parent call.
        NodeList nestedTestSuiteCollections = element.getElementsByTagNameNS("*", "TestSuiteCollection");
        for (int i = 0; i < nestedTestSuiteCollections.getLength(); i++) {
            Element testSuiteCollectionElement = (Element) nestedTestSuiteCollections.item(i);

            Node parent = testSuiteCollectionElement.getParentNode();

            if (parent.equals(element)) {
                testSuiteCollection.addTestSuiteCollection(parseTestSuiteCollection(testSuiteCollectionElement, false));
            }
        }

        // TestSuite is matched by plain tag name rather than through the namespace wildcard; as
        // with collections, only direct children are kept.
        NodeList testSuites = element.getElementsByTagName("TestSuite");
        for (int i = 0; i < testSuites.getLength(); i++) {
            Element testSuiteElement = (Element) testSuites.item(i);

            Node parent = testSuiteElement.getParentNode();

            if (parent.equals(element)) {
                testSuiteCollection.addTestSuite(parseTestSuite(testSuiteElement));
            }
        }

        return testSuiteCollection;
    }

    private TestSuite parseTestSuite(Element element) {
        TestSuite testSuite = new TestSuite();
        String name = element.getAttribute("name");
        // A nameless suite is returned bare and still added by the caller, alongside the recorded
        // error.
        if (name.isEmpty()) {
            setParsingError("A TestSuite is missing a name attribute");
            logger.log(Logger.Level.ERROR, getParsingError());

            setDetailedParsingError(printNode(element));
            logger.log(Logger.Level.ERROR, getDetailedParsingError());
            return testSuite;
        }

        Mode.getMode(Mode.ApplicationModes.FACTORY).shouldDefaultToFailFast();
        Mode.getMode(Mode.ApplicationModes.FACTORY).shouldDefaultToAutoStart();
        DeviceDescriptor.DeviceSupportLevel deviceSupportLevel = DeviceDescriptor.DeviceSupportLevel.ASSET_SCIENCE_APPROVED;
        String language = Locale.getDefault().getLanguage();
        boolean restartOnFailedAudit = false;



        double operatorAuditThreshold;
        try {
            // An absent attribute reads as "", and Double.parseDouble throws NumberFormatException
            // on it, so the threshold falls back to 0.0; "0.75" parses to 0.75.
            operatorAuditThreshold = Double.parseDouble(element.getAttribute("operatorAuditThreshold"));
        } catch (NumberFormatException e) {
            operatorAuditThreshold = 0.0;
        }
        // Boolean.parseBoolean is true only for "true" in any letter case; absent, empty or other
        // text gives false.
        boolean isFailFast = Boolean.parseBoolean(element.getAttribute("isFailFast"));
        boolean autoStart = Boolean.parseBoolean(element.getAttribute("autoStart"));
        boolean disableNavigationButtons = Boolean.parseBoolean(element.getAttribute("disableNavigationButtons"));
        int numberOfOperatorAudits;
        try {
            // Missing or non-integer text, such as "" or "2.5", falls back to 0.
            numberOfOperatorAudits = Integer.parseInt(element.getAttribute("numberOfOperatorAudits"));
        } catch (NumberFormatException e) {
            numberOfOperatorAudits = 0;
        }

        // hasAttribute separates absent from present; only an absent attribute gets
        // ASSET_SCIENCE_APPROVED, while a present value, even an empty one, goes to fromString.
        DeviceDescriptor.DeviceSupportLevel specifiedDeviceSupportLevel = element.hasAttribute("deviceSupportLevel") ? DeviceDescriptor.DeviceSupportLevel.fromString(element.getAttribute("deviceSupportLevel")) : deviceSupportLevel;
        boolean enableWallpaperChange = Boolean.parseBoolean(element.getAttribute("enableWallpaperChange"));
        String failCodeDisplayMode = element.getAttribute("failCodeDisplayMode");
        boolean orientationLock = Boolean.parseBoolean(element.getAttribute("orientationLock"));
        // Replaces the locale default with the attribute text, which is an empty string when the
        // attribute is absent.
        language = element.getAttribute("language");
        boolean isBundled = Boolean.parseBoolean(element.getAttribute("bundled"));
        boolean forceAutoNext = Boolean.parseBoolean(element.getAttribute("forceAutoNext"));
        restartOnFailedAudit = Boolean.parseBoolean(element.getAttribute("restartTestSuiteOnFailedAudit"));
        boolean skipButtonEnabled = Boolean.parseBoolean(element.getAttribute("skipButtonEnabled"));
        boolean enableTestReviewStep = Boolean.parseBoolean(element.getAttribute("enableTestReviewStep"));
        boolean requestPermissionsBeforeTesting = Boolean.parseBoolean(element.getAttribute("requestPermissionsBeforeTesting"));



        testSuite.setName(name);
        testSuite.setOperatorAuditThreshold(operatorAuditThreshold);
        testSuite.setFailFast(isFailFast);
        testSuite.setAutoStart(autoStart);
        testSuite.setDisableNavigationButtons(disableNavigationButtons);
        testSuite.setNumberOfOperatorAudits(numberOfOperatorAudits);
        testSuite.setDeviceSupportLevel(specifiedDeviceSupportLevel);
        testSuite.setEnableWallpaperChange(enableWallpaperChange);
        testSuite.setFailCodeDisplayMode(failCodeDisplayMode);
        testSuite.setOrientationLock(orientationLock);
        testSuite.setBundled(isBundled);
        testSuite.setForceAutoNext(forceAutoNext);
        testSuite.setRestartTestSuiteOnFailedAudit(restartOnFailedAudit);
        testSuite.setSkipButtonEnabled(skipButtonEnabled);
        testSuite.setEnableTestReviewStep(enableTestReviewStep);
        testSuite.setRequestPermissionsBeforeTesting(requestPermissionsBeforeTesting);

        // Each icon element overwrites the previous path, so the last one in document order wins.
        NodeList iconNodes = element.getElementsByTagName("icon");
        for (int i = 0; i < iconNodes.getLength(); i++) {
            Element iconNode = (Element) iconNodes.item(i);
            String iconPath = iconNode.getTextContent();
            testSuite.setIconPath(iconPath);
        }


        // Test elements are matched at any depth under this suite and appended in document order.
        NodeList testNodes = element.getElementsByTagName("Test");
        for (int i = 0; i < testNodes.getLength(); i++) {
            Element testElement = (Element) testNodes.item(i);
            String testClass = testElement.getAttribute("class");
            // A classless Test stops the suite's parse; tests appended before it remain, and the
            // detail message is built from both the suite and the failing test element.
            if (testClass.isEmpty()) {
                setParsingError("A Test is missing a class attribute");
                logger.log(Logger.Level.ERROR, getParsingError());

                setDetailedParsingError(printNode(element, testElement));
                logger.log(Logger.Level.ERROR, getDetailedParsingError());
                return testSuite;
            }
            // The class name is registered with the factory before it is added to the suite's
            // list.
            TestFactory.addTest(testClass);
            testSuite.appendTest(testClass);
        }
        return testSuite;
    }

    public TestSuiteCollection getTestSuiteCollection() {
        return testSuiteCollection;
    }


}
