package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.Info;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestInfoElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "TestInfo";

    private Document document;

    public TestInfoElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));
        this.document = document;
    }

    public TestInfoElement(Document document, List<Info> infos) {
        this(document);
        setData(infos);
    }

    /**
     * Appends one Info child per entry in list order. Only the DOM nodes are kept, and repeated
     * calls append again.
     */
    public void setData(List<Info> infos) {
        Element rootElement = getRootElement();
        for (Info info:infos) {
            rootElement.appendChild(new InfoElement(document, info).getRootElement());
        }
    }
}
