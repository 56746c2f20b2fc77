/*
 * Turns one Argument into an Argument XML element: name, type and value become attributes, and the
 * argument's nested elements are rebuilt as a matching child tree. The Document is kept so child
 * nodes can be created during setData, and appendElement recurses depth-first to copy each nested
 * level.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An XML element level for an XML result.
 */
public class ArgumentElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "Argument";
    public static final String ROOT_ELEMENT_NAME_ATTRIBUTE_NAME = "name";
    public static final String ROOT_ELEMENT_TYPE_ATTRIBUTE_NAME = "type";
    public static final String ROOT_ELEMENT_VALUE_ATTRIBUTE_NAME = "value";

    private Document document;

    public ArgumentElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));

        Element rootElement = getRootElement();

        // All three attributes exist, empty, from construction, so an element built without an
        // Argument still carries name, type and value.
        rootElement.setAttribute(ROOT_ELEMENT_NAME_ATTRIBUTE_NAME, "");
        rootElement.setAttribute(ROOT_ELEMENT_TYPE_ATTRIBUTE_NAME, "");
        rootElement.setAttribute(ROOT_ELEMENT_VALUE_ATTRIBUTE_NAME, "");

        this.document = document;
    }

    public ArgumentElement(Document document, Argument argument) {
        this(document);

        setData(argument);
    }

    /**
     * Attributes are overwritten on each call, but children are only appended, so a second call
     * repeats the nested elements.
     */
    public void setData(Argument argument){
        Element rootElement = getRootElement();

        rootElement.setAttribute(ROOT_ELEMENT_NAME_ATTRIBUTE_NAME, argument.getName());
        rootElement.setAttribute(ROOT_ELEMENT_TYPE_ATTRIBUTE_NAME, argument.getType());
        rootElement.setAttribute(ROOT_ELEMENT_VALUE_ATTRIBUTE_NAME, argument.getValue());

        for(Argument.Element element : argument.getElements()){
            appendElement(rootElement, element);
        }
    }

    private void appendElement(Element parent, Argument.Element element){
        // The nested element's name becomes the tag. For example, an Element named "Item" with
        // attributes unit="ms" and __text__="5" becomes <Item unit="ms">5</Item>.
        Element childElement = document.createElement(element.getName());

        for(Argument.Attribute attribute : element.getAttributes()){
            // The "__text__" attribute holds the element's text content
            if(attribute.getName().equals("__text__")){
                // Text is set before any children are added, so it comes before them; with several
                // __text__ entries the last one wins.
                childElement.setTextContent(attribute.getValue());
            } else {
                childElement.setAttribute(attribute.getName(), attribute.getValue());
            }
        }

        for(Argument.Element childElementElement : element.getElements()){
            appendElement(childElement, childElementElement);
        }

        // The child is attached only after its whole subtree has been built.
        parent.appendChild(childElement);
    }
}
