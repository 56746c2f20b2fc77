/*
 * Collects Id elements under an Identifiers root, or under a root name the caller chooses. Each
 * addIdentifier call builds an IdElement from the stored document, keeps it in a list and appends
 * its node in call order, so a duplicate appears twice.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class IdentifiersElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "Identifiers";

    private List<IdElement> identifiers;

    private Document document;

    public IdentifiersElement(Document document) {
        this(document, ROOT_ELEMENT_NAME);
    }

    public IdentifiersElement(Document document, String rootElementName) {
        super(document.createElement(rootElementName));

        identifiers = new ArrayList<>();

        this.document = document;
    }

    /**
     * Uses priority -1, which IdElement treats as no priority attribute.
     */
    public void addIdentifier(String domain, String identifier) {
        addIdentifier(domain, -1, identifier);
    }

    public void addIdentifier(String domain, int priority, String identifier) {
        IdElement identifierResult = new IdElement(document, domain, priority, identifier);

        identifiers.add(identifierResult);

        getRootElement().appendChild(identifierResult.getRootElement());
    }
}
