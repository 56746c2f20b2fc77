/*
 * Wraps a map of Arguments in a versioned DeviceArguments element, creating one ArgumentElement
 * per map value and appending it under the root.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DeviceArgumentsElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "DeviceArguments";
    public static final String ROOT_ELEMENT_VERSION_ATTRIBUTE_NAME = "version";

    public static final String VERSION = "1.0";

    /**
     * Keeps every ArgumentElement that setData creates, in the same order they were appended.
     */
    private List<ArgumentElement> argumentElements;

    private Document document;

    public DeviceArgumentsElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));

        Element rootElement = getRootElement();

        rootElement.setAttribute(ROOT_ELEMENT_VERSION_ATTRIBUTE_NAME, VERSION);

        argumentElements = new ArrayList<>();

        this.document = document;
    }

    public DeviceArgumentsElement(Document document, Map<String, Argument> arguments) {
        this(document);

        setData(arguments);
    }

    public void setData(Map<String, Argument> arguments){
        Element rootElement = getRootElement();

        // Entries are written in the map's iteration order. Map keys are not written; only each
        // Argument's own name is. Repeated calls append further children without removing earlier
        // ones.
        for(Map.Entry<String, Argument> entry : arguments.entrySet()){
            ArgumentElement argumentElement = new ArgumentElement(document, entry.getValue());

            argumentElements.add(argumentElement);
            rootElement.appendChild(argumentElement.getRootElement());
        }
    }
}
