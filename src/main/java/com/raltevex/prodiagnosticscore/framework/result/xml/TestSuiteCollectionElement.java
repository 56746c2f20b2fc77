/*
 * Serializes a TestSuiteCollection, and recursively its nested collections, into a
 * TestSuiteCollection XML element. setData adds one TestSuite child per suite, then one nested
 * collection element per sub-collection, then sets the name attribute and the icon. On a fresh
 * element, suites therefore come before sub-collections and the icon is appended after both. All
 * children are created in the Document kept from the constructor.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuiteCollection;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestSuiteCollectionElement extends BasicElement {

  public static final String ROOT_ELEMENT_NAME = "TestSuiteCollection";
  public static final String ROOT_ELEMENT_VERSION_ATTRIBUTE_NAME = "version";
  public static final String ROOT_ELEMENT_NAME_ATTRIBUTE_NAME = "name";

  private IconElement icon;
  private List<TestSuiteElement> suiteElements;
  private List<TestSuiteCollectionElement> collectionElements;
  private Document document;

  public TestSuiteCollectionElement(Document document) {
    super(document.createElement(ROOT_ELEMENT_NAME));
    Element rootElement = getRootElement();
    // The version attribute gets a fixed value and name starts empty, so both attributes exist
    // before setData overwrites name.
    rootElement.setAttribute(ROOT_ELEMENT_VERSION_ATTRIBUTE_NAME, "4.3");
    rootElement.setAttribute(ROOT_ELEMENT_NAME_ATTRIBUTE_NAME, "");
    this.suiteElements = new ArrayList<>();
    this.collectionElements = new ArrayList<>();
    this.document = document;
  }

  public void addTestSuite(TestSuite testSuite) {
    TestSuiteElement testSuiteElement = new TestSuiteElement(document);

    testSuiteElement.setData(testSuite);
    suiteElements.add(testSuiteElement);
    getRootElement().appendChild(testSuiteElement.getRootElement());
  }

  /**
   * Recursion happens here: the nested element's setData calls this method again for its own
   * sub-collections, so the depth follows the model's nesting.
   */
  public void addTestSuiteCollection(TestSuiteCollection testSuiteCollection) {
    TestSuiteCollectionElement testSuiteCollectionElement = new TestSuiteCollectionElement(document);

    testSuiteCollectionElement.setData(testSuiteCollection);
    collectionElements.add(testSuiteCollectionElement);
    getRootElement().appendChild(testSuiteCollectionElement.getRootElement());
  }

  /**
   * Only the first call creates and appends the icon child, and later calls update that same
   * element, so there is at most one icon.
   */
  public void setIcon(String type, String path) {
    if (icon == null) {
      icon = new IconElement(document);
      getRootElement().appendChild(icon.getRootElement());
    }
    icon.setIcon(type, path);
  }

  public void setData(TestSuiteCollection testSuiteCollection) {
    Element rootElement = getRootElement();

    for (TestSuite ts : testSuiteCollection.getTestSuites()) {
      addTestSuite(ts);
    }

    for (TestSuiteCollection tsc : testSuiteCollection.getTestSuiteCollections()) {
      addTestSuiteCollection(tsc);
    }
    rootElement.setAttribute(ROOT_ELEMENT_NAME_ATTRIBUTE_NAME, testSuiteCollection.getName());
    setIcon("resource", testSuiteCollection.getIconPath());
  }
}
