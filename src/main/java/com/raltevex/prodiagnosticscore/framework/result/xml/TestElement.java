/*
 * Builds a Test XML element for one test definition. The identifier and customer identifier become
 * attributes of the root, the class name becomes a Classname child, and each argument's
 * ArgumentElement root is appended after it. The constructor without a definition leaves both
 * attributes empty and the Classname child without text until setData runs.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.test.TestDefinition;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "Test";
    public static final String ROOT_ELEMENT_IDENTIFIER_ATTRIBUTE_NAME = "identifier";
    public static final String ROOT_ELEMENT_CUSTOMER_IDENTIFIER_ATTRIBUTE_NAME = "customerIdentifier";
    /**
     * Spelled with a lower-case n, unlike the ClassName child of TestDetail, so readers of either
     * format must match each name exactly.
     */
    public static final String CLASSNAME_ELEMENT_NAME = "Classname";

    private Element classNameElement;
    private List<ArgumentElement> argumentElements;
    private Document document;

    public TestElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));
        Element rootElement = getRootElement();
        rootElement.setAttribute(ROOT_ELEMENT_IDENTIFIER_ATTRIBUTE_NAME, "");
        rootElement.setAttribute(ROOT_ELEMENT_CUSTOMER_IDENTIFIER_ATTRIBUTE_NAME, "");

        this.classNameElement = document.createElement(CLASSNAME_ELEMENT_NAME);
        rootElement.appendChild(classNameElement);

        this.argumentElements = new ArrayList<>();
        this.document = document;

    }
    
    public TestElement(Document document, TestDefinition testDefinition) {
        this(document);
        setData(testDefinition);
    }

    /**
     * Appends argument children without removing earlier ones, so calling it twice repeats the
     * arguments. Their order follows getArguments.
     */
    public void setData(TestDefinition testDefinition) {

        // set test attributes:
        Element rootElement = getRootElement();
        rootElement.setAttribute(ROOT_ELEMENT_IDENTIFIER_ATTRIBUTE_NAME, testDefinition.getIdentifier());

        // A null customer identifier keeps the empty attribute set by the constructor instead of
        // removing it.
        if (testDefinition.getCustomerIdentifier() != null) {
            rootElement.setAttribute(ROOT_ELEMENT_CUSTOMER_IDENTIFIER_ATTRIBUTE_NAME, testDefinition.getCustomerIdentifier());
        }

        // set test children:
        this.classNameElement.setTextContent(testDefinition.getClassName());
        ArgumentElement argumentElement;
        for (Argument argument:testDefinition.getArguments()) {
            argumentElement = new ArgumentElement(document, argument);
            argumentElements.add(argumentElement);
            rootElement.appendChild(argumentElement.getRootElement());
        }
    }
}
