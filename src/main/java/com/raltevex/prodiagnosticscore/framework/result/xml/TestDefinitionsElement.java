/*
 * Builds a TestDefinitions DOM element, marked with version 3.1, that holds one Test child per
 * test definition. Each definition becomes a TestElement, and its root is appended in the
 * iteration order of the given definitions.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.test.TestDefinition;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestDefinitionsElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "TestDefinitions";
    public static final String ROOT_ELEMENT_VERSION_ATTRIBUTE_NAME = "version";
    public static final String VERSION = "3.1";

    /**
     * TestElement wrappers for the appended children, in the same order as under the root.
     */
    private List<TestElement> elements;
    private Document document;

    public TestDefinitionsElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));
        this.getRootElement().setAttribute(ROOT_ELEMENT_VERSION_ATTRIBUTE_NAME, VERSION);
        this.elements = new ArrayList<>();
        this.document = document;
    }

    public TestDefinitionsElement(Document document, Iterable<TestDefinition> testDefinitions) {
        this(document);
        setData(testDefinitions);
    }

    /**
     * Appends and never clears, so a second call adds its definitions after the first ones. An
     * empty iterable leaves the root without children.
     */
    public void setData(Iterable<TestDefinition> testDefinitions) {
        Element rootElement = getRootElement();
        TestElement testElement;
        for (TestDefinition testDefinition:testDefinitions) {
            testElement = new TestElement(document, testDefinition);
            elements.add(testElement);
            rootElement.appendChild(testElement.getRootElement());
        }
    }
}
