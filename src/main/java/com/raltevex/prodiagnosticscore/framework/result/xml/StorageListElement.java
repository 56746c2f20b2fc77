/*
 * Collects Storage elements under a StorageList root, or under a root name the caller chooses.
 * Each addStorageElement call builds a StorageElement from the stored document, lists it and
 * appends it in call order.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class StorageListElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "StorageList";

    private List<StorageElement> storageElements;

    /**
     * Kept so each new StorageElement is created by the same document that owns this root and can
     * be appended to it.
     */
    private Document document;

    public StorageListElement(Document document) {
        this(document, ROOT_ELEMENT_NAME);
    }

    public StorageListElement(Document document, String rootElementName) {
        super(document.createElement(rootElementName));

        storageElements = new ArrayList<>();

        this.document = document;
    }

    public void addStorageElement(String name, String capacity) {
        StorageElement storageElement = new StorageElement(document, name, capacity);

        storageElements.add(storageElement);

        getRootElement().appendChild(storageElement.getRootElement());
    }
}
