/*
 * Abstract base that keeps the DOM element passed at construction and gives subclasses a logger
 * tagged with their runtime class.
 */
package com.raltevex.prodiagnosticscore.utils.xml;

import com.raltevex.prodiagnosticscore.framework.log.Logger;

import org.w3c.dom.Element;

public abstract class BasicElement {
    protected Logger logger = new Logger(getClass());

    private Element rootElement;

    public BasicElement(Element e) {
        this.rootElement = e;
    }

    public Element getRootElement() {
        return rootElement;
    }
}
