/*
 * Serializes one TestSuite into a TestSuite XML element. Suite settings become string attributes,
 * the icon becomes an icon child and each test class becomes a Test child. The constructor creates
 * most attributes with empty values, and setData overwrites them and adds the children, so the
 * element is complete only after setData. Icon and test children are built in the Document held
 * from the constructor.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestSuiteElement extends BasicElement {

  public static final String ROOT_ELEMENT_NAME = "TestSuite";
  public static final String ROOT_ELEMENT_NAME_ATTRIBUTE_NAME = "name";
  public static final String ROOT_ELEMENT_OPERATOR_AUDIT_THRESHOLD_ATTRIBUTE_NAME = "operatorAuditThreshold";
  public static final String ROOT_ELEMENT_IS_FAIL_FAST_ATTRIBUTE_NAME = "isFailFast";
  public static final String ROOT_ELEMENT_AUTO_START_ATTRIBUTE_NAME = "autoStart";
  public static final String ROOT_ELEMENT_MODE_ATTRIBUTE_NAME = "mode";
  public static final String ROOT_ELEMENT_DISABLE_NAVIGATIONS_BUTTON_ATTRIBUTE_NAME =
      "disableNavigationButtons";
  public static final String ROOT_ELEMENT_NUMBER_OF_OPERATOR_AUDITS_ATTRIBUTE_NAME =
      "numberOfOperatorAudits";
  public static final String ROOT_ELEMENT_DEVICE_SUPPORT_LEVEL = "deviceSupportLevel";
  public static final String ROOT_ELEMENT_ENABLE_WALLPAPER_CHANGE_ATTRIBUTE_NAME = "enableWallpaperChange";
  public static final String ROOT_ELEMENT_FAILCODE_DISPLAY_MODE_ATTRIBUTE_NAME = "failCodeDisplayMode";
  public static final String ROOT_ELEMENT_FORCE_AUTO_NEXT_ATTRIBUTE_NAME = "forceAutoNext";
  public static final String ROOT_ELEMENT_RESTART_TEST_SUITE_ATTRIBUTE_NAME = "restartTestSuiteOnFailedAudit";
  public static final String ROOT_ELEMENT_SKIP_BUTTON_ENABLED = "skipButtonEnabled";

  private IconElement icon;
  /**
   * Test children are kept in the order added, and each addTest call appends one even if the class
   * repeats.
   */
  private List<TestSuiteCollectionTestElement> testElements;
  private Document document;

  public TestSuiteElement(Document document) {
    super(document.createElement(ROOT_ELEMENT_NAME));
    Element rootElement = getRootElement();
    // Every attribute except skipButtonEnabled is created empty here; skipButtonEnabled first
    // appears when setData writes it.
    rootElement.setAttribute(ROOT_ELEMENT_NAME_ATTRIBUTE_NAME, "");
    rootElement.setAttribute(ROOT_ELEMENT_OPERATOR_AUDIT_THRESHOLD_ATTRIBUTE_NAME, "");
    rootElement.setAttribute(ROOT_ELEMENT_IS_FAIL_FAST_ATTRIBUTE_NAME, "");
    rootElement.setAttribute(ROOT_ELEMENT_AUTO_START_ATTRIBUTE_NAME, "");
    rootElement.setAttribute(ROOT_ELEMENT_MODE_ATTRIBUTE_NAME, "");
    rootElement.setAttribute(ROOT_ELEMENT_DISABLE_NAVIGATIONS_BUTTON_ATTRIBUTE_NAME, "");
    rootElement.setAttribute(ROOT_ELEMENT_NUMBER_OF_OPERATOR_AUDITS_ATTRIBUTE_NAME, "");
    rootElement.setAttribute(ROOT_ELEMENT_DEVICE_SUPPORT_LEVEL, "");
    rootElement.setAttribute(ROOT_ELEMENT_ENABLE_WALLPAPER_CHANGE_ATTRIBUTE_NAME, "");
    rootElement.setAttribute(ROOT_ELEMENT_FAILCODE_DISPLAY_MODE_ATTRIBUTE_NAME, "");
    rootElement.setAttribute(ROOT_ELEMENT_FORCE_AUTO_NEXT_ATTRIBUTE_NAME, "");
    rootElement.setAttribute(ROOT_ELEMENT_RESTART_TEST_SUITE_ATTRIBUTE_NAME, "");
    this.testElements = new ArrayList<>();
    this.document = document;
  }

  /**
   * Lazily creates a single icon child on first use and only updates it afterwards, so repeated
   * calls never add a second icon.
   */
  public void setIcon(String type, String path) {
    if (icon == null) {
      icon = new IconElement(document);
      getRootElement().appendChild(icon.getRootElement());
    }
    icon.setIcon(type, path);
  }

  /**
   * Wraps the class string in a Test child and appends it after any existing children.
   */
  public void addTest(String testClass) {
    TestSuiteCollectionTestElement testElement = new TestSuiteCollectionTestElement(document);

    testElement.setClass(testClass);
    testElements.add(testElement);
    getRootElement().appendChild(testElement.getRootElement());
  }

  /**
   * A second call rewrites the attributes but appends every test again, so the Test children are
   * duplicated.
   */
  public void setData(TestSuite testSuite) {
    Element rootElement = getRootElement();

    rootElement.setAttribute(ROOT_ELEMENT_NAME_ATTRIBUTE_NAME, testSuite.getName());
    // Numbers and flags go through the standard toString methods: a threshold of 0.5 becomes
    // "0.5", 3 audits becomes "3", and flags become "true" or "false".
    rootElement.setAttribute(ROOT_ELEMENT_OPERATOR_AUDIT_THRESHOLD_ATTRIBUTE_NAME,
        Double.toString(testSuite.getOperatorAuditThreshold()));
    rootElement.setAttribute(ROOT_ELEMENT_IS_FAIL_FAST_ATTRIBUTE_NAME,
        Boolean.toString(testSuite.isFailFast()));
    rootElement.setAttribute(ROOT_ELEMENT_AUTO_START_ATTRIBUTE_NAME,
        Boolean.toString(testSuite.isAutoStart()));
    // Mode is written through its getValue string and device support level through toString, so
    // both must be non-null here.
    rootElement.setAttribute(ROOT_ELEMENT_MODE_ATTRIBUTE_NAME, testSuite.getMode().getValue());
    rootElement.setAttribute(ROOT_ELEMENT_DISABLE_NAVIGATIONS_BUTTON_ATTRIBUTE_NAME,
        Boolean.toString(testSuite.areNavigationButtonsDisabled()));
    rootElement.setAttribute(ROOT_ELEMENT_NUMBER_OF_OPERATOR_AUDITS_ATTRIBUTE_NAME,
        Integer.toString(testSuite.getNumberOfOperatorAudits()));
    rootElement.setAttribute(ROOT_ELEMENT_DEVICE_SUPPORT_LEVEL, testSuite.getDeviceSupportLevel()
        .toString());
    rootElement.setAttribute(ROOT_ELEMENT_ENABLE_WALLPAPER_CHANGE_ATTRIBUTE_NAME,
        Boolean.toString(testSuite.enableWallpaperChange()));
    // The fail code display mode string is copied as given, with no conversion.
    rootElement.setAttribute(ROOT_ELEMENT_FAILCODE_DISPLAY_MODE_ATTRIBUTE_NAME,
        testSuite.getFailCodeDisplayMode());
    rootElement.setAttribute(ROOT_ELEMENT_FORCE_AUTO_NEXT_ATTRIBUTE_NAME,
        Boolean.toString(testSuite.isForceAutoNext()));
    rootElement.setAttribute(ROOT_ELEMENT_RESTART_TEST_SUITE_ATTRIBUTE_NAME,
        Boolean.toString(testSuite.isRestartTestSuiteOnFailedAudit()));
    rootElement.setAttribute(ROOT_ELEMENT_SKIP_BUTTON_ENABLED,
        Boolean.toString(testSuite.getSkipButtonEnabled()));

    // The icon is set before the tests are added, so on a fresh element the icon is the first
    // child and the Test children follow in getTests order.
    setIcon("resource", testSuite.getIconPath());
    for (String testClass : testSuite.getTests()) {
      addTest(testClass);
    }
  }
}
