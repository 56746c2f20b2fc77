/*
 * Collects Version children under one Versions element. Each addVersion call builds a filled
 * VersionElement in the shared Document, records it in a list and appends it to the root in call
 * order.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class VersionsElement extends BasicElement {

  public static final String ROOT_ELEMENT_NAME = "Versions";
  // fields
  private List<VersionElement> versionElements;
  private Document document;

  // constructor
  public VersionsElement(Document document) {
    super(document.createElement(ROOT_ELEMENT_NAME));
    this.versionElements = new ArrayList<>();
    this.document = document;
  }

  /**
   * Duplicate names are not merged; each call adds a new child.
   */
  public void addVersion(String name, String version) {
    VersionElement versionElement = new VersionElement(document, name, version);

    versionElements.add(versionElement);
    getRootElement().appendChild(versionElement.getRootElement());
  }
}
