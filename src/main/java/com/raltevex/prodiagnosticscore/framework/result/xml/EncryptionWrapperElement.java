package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class for handling xml EncryptionWrapper element
 */
public class EncryptionWrapperElement extends BasicElement {
    public static final String ROOT_ELEMENT_NAME = "EncryptionWrapper";

    public static final String ROOT_ELEMENT_VERSION_ATTRIBUTE_NAME = "version";

    public static final String VERSION = "1.0";

    /**
     * Document to create elements from
     */
    private Document document;

    /**
     * EncryptionWrapperElement Constructor
     * @param document The document to create this element with
     */
    public EncryptionWrapperElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));
        // The version is written twice: as this attribute here and as a version child added by
        // setData.
        getRootElement().setAttribute(ROOT_ELEMENT_VERSION_ATTRIBUTE_NAME, VERSION);

        this.document = document;
    }

    /**
     * EncryptionWrapperElement Constructor
     * @param document The document to create this element with
     * @param encryptedData The encrypted data to set to this element
     */
    public EncryptionWrapperElement(Document document, String encryptedData) {
        this(document);

        // This overload creates the element and fills it in one step. The one-argument constructor
        // leaves it without children.
        setData(encryptedData);
    }

    /**
     * Sets all the encrypted data for this object
     * @param encryptedData The encrypted data to set to this EncryptionWrapper
     */
    public void setData(String encryptedData) {
        // Each call appends another version and data pair instead of replacing the previous one.
        Element rootElement = getRootElement();
        Element encryptionWrapperVersionElement = document.createElement("version");
        encryptionWrapperVersionElement.setTextContent(VERSION);
        rootElement.appendChild(encryptionWrapperVersionElement);
        Element encryptionWrapperDataElement = document.createElement("data");
        encryptionWrapperDataElement.setTextContent(encryptedData);
        rootElement.appendChild(encryptionWrapperDataElement);
    }
}
