/*
 * Wraps a Version XML element with a name attribute and the version string as text content. The
 * string is also kept in a field so getVersion need not read the DOM.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VersionElement extends BasicElement {

  public static final String ROOT_ELEMENT_NAME = "Version";
  public static final String ROOT_ELEMENT_NAME_ATTRIBUTE_NAME = "name";
  // fields
  private String version;

  // constructor
  public VersionElement(Document document) {
    super(document.createElement(ROOT_ELEMENT_NAME));
    getRootElement().setAttribute(ROOT_ELEMENT_NAME_ATTRIBUTE_NAME, "");
    version = "";
  }

  // constructor
  public VersionElement(Document document, String name, String version) {
    this(document);
    setData(name, version);
  }

  /**
   * Replaces the text content, so repeated calls leave one text value: the last version given.
   */
  public void setData(String name, String version) {
    Element rootElement = getRootElement();

    rootElement.setAttribute(ROOT_ELEMENT_NAME_ATTRIBUTE_NAME, name);
    this.version = version;
    rootElement.setTextContent(version);
  }

  // get functions
  public String getVersion() {
    return version;
  }
}
