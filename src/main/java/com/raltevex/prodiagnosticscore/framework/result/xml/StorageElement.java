/*
 * Builds one Storage element identified by its name attribute. The three-argument constructor also
 * adds a StorageCapacity child holding the capacity text, while the one-argument form leaves only
 * the name attribute in place.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StorageElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "Storage";
    public static final String ROOT_ELEMENT_NAME_ATTRIBUTE_NAME = "name";
    public static final String STORAGE_CAPACITY_ELEMENT_NAME = "StorageCapacity";

    public StorageElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));

        getRootElement().setAttribute(ROOT_ELEMENT_NAME_ATTRIBUTE_NAME, "");
    }

    /**
     * Runs the plain constructor first and then overwrites the name, so the attribute always
     * exists, even with the shorter form.
     */
    public StorageElement(Document document, String name, String storageCapacity) {
        this(document);

        Element rootElement = getRootElement();

        rootElement.setAttribute(ROOT_ELEMENT_NAME_ATTRIBUTE_NAME, name);

        Element capacityElement = document.createElement(STORAGE_CAPACITY_ELEMENT_NAME);
        capacityElement.setTextContent(storageCapacity);
        rootElement.appendChild(capacityElement);
    }
}
