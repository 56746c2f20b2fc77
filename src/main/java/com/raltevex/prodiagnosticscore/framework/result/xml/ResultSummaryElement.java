/*
 * Builds a ResultSummary element holding a Result child for the summary text and, once setCategory
 * is called, a Category child with name and priority attributes.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ResultSummaryElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "ResultSummary";
    public static final String RESULT_ELEMENT_NAME = "Result";
    public static final String CATEGORY_ELEMENT_NAME = "Category";

    private Element resultElement;
    private Element categoryElement;

    public ResultSummaryElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));

        Element rootElement = getRootElement();

        resultElement = document.createElement(RESULT_ELEMENT_NAME);
        rootElement.appendChild(resultElement);

        // Created here but appended only by setCategory; because the same node is reused, a
        // repeated call moves it rather than adding a second Category, and the attributes take the
        // latest values.
        categoryElement = document.createElement(CATEGORY_ELEMENT_NAME);
    }

    public void setResult(String result) {
        resultElement.setTextContent(result);
    }

    public void setCategory(String name, int priority) {
        categoryElement.setAttribute("name", name);
        categoryElement.setAttribute("priority", String.valueOf(priority));
        getRootElement().appendChild(categoryElement);
    }
}
