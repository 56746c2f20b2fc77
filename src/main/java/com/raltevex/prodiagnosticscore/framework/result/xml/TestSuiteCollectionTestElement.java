/*
 * Wraps a single Test XML element whose class attribute names a test; the attribute starts empty
 * and setClass replaces it.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import org.w3c.dom.Document;

public class TestSuiteCollectionTestElement extends BasicElement {

  public static final String ROOT_ELEMENT_NAME = "Test";
  public static final String ROOT_ELEMENT_CLASS_ATTRIBUTE_NAME = "class";

  public TestSuiteCollectionTestElement(Document document) {
    super(document.createElement(ROOT_ELEMENT_NAME));
    getRootElement().setAttribute(ROOT_ELEMENT_CLASS_ATTRIBUTE_NAME, "");
  }

  /**
   * Overwrites any earlier value, so calling twice keeps only the last class.
   */
  public void setClass(String testClass) {
    getRootElement().setAttribute(ROOT_ELEMENT_CLASS_ATTRIBUTE_NAME, testClass);
  }
}
