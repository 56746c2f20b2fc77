/*
 * Builds a TestPlan element that lists the tests of a container as TestDetail children shaped like
 * results not yet run. Each test gets an order starting at 1, its identifier and customer
 * identifier, and the container's suite name. It also gets an empty ElapseTime, Results marked
 * INCOMPLETE for both system and user result, an empty Logs element and its operator audit flag. A
 * null container, as passed by the one-argument constructor, leaves the plan with no children.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.container.TestContainer;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestPlanElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "TestPlan";
    public static final String TEST_DETAIL_NAME = "TestDetail";
    public static final String ORDER_ATTRIBUTE_NAME = "order";
    public static final String IDENTIFIER_ELEMENT_NAME = "Identifier";
    public static final String OPERATOR_AUDIT_ELEMENT_NAME = "OperatorAudit";
    public static final String CUSTOMER_IDENTIFIER_ELEMENT_NAME = "CustomerIdentifier";
    public static final String TEST_SUITE_NAME_ELEMENT_NAME = "TestSuiteName";
    public static final String LOGS_ELEMENT_NAME = "Logs";

    private Document document;

    public TestPlanElement(Document document) {
        // Passes a null container, which setData treats as nothing to add.
        this(document, null);
    }

    public TestPlanElement(Document document, TestContainer testPlanContainer) {
        super(document.createElement(ROOT_ELEMENT_NAME));
        this.document = document;
        setData(testPlanContainer);
    }

    public void setData(TestContainer testPlanContainer) {
        if (testPlanContainer != null) {
            // One-based position in getTests() order, so with three tests the details carry order
            // 1, 2 and 3. Counting restarts at 1 on every call, so a second call appends details
            // whose orders repeat those already present.
            int count = 1;
            for (Test test:testPlanContainer.getTests()) {

                // These details have no ClassName or TestInfo child, unlike those written by
                // TestDetailElement.
                Element testDetailElement = document.createElement(TEST_DETAIL_NAME);
                testDetailElement.setAttribute(ORDER_ATTRIBUTE_NAME, String.valueOf(count));

                Element identifierElement = document.createElement(IDENTIFIER_ELEMENT_NAME);
                identifierElement.setTextContent(test.getIdentifier());
                testDetailElement.appendChild(identifierElement);

                Element customerIdentifierElement = document.createElement(CUSTOMER_IDENTIFIER_ELEMENT_NAME);
                customerIdentifierElement.setTextContent(test.getTestDefinition().getCustomerIdentifier());
                testDetailElement.appendChild(customerIdentifierElement);

                Element testSuiteNameElement = document.createElement(TEST_SUITE_NAME_ELEMENT_NAME);
                testSuiteNameElement.setTextContent(testPlanContainer.getTestSuiteName());
                testDetailElement.appendChild(testSuiteNameElement);

                testDetailElement.appendChild(new ElapseTimeElement(document).getRootElement());
                ResultsElement resultsElement = new ResultsElement(document);
                resultsElement.setSystemResult(TestResult.TestExecutionResult.INCOMPLETE.getValue());
                // No fail codes are given with the initial user result.
                resultsElement.setUserResult(TestResult.TestExecutionResult.INCOMPLETE.getValue(), null);

                testDetailElement.appendChild(resultsElement.getRootElement());

                testDetailElement.appendChild(document.createElement(LOGS_ELEMENT_NAME));

                Element operatorAuditElement = document.createElement(OPERATOR_AUDIT_ELEMENT_NAME);
                // Written as "true" or "false".
                operatorAuditElement.setTextContent(String.valueOf(test.isOperatorAuditTest()));
                testDetailElement.appendChild(operatorAuditElement);

                Element rootElement = getRootElement();
                rootElement.appendChild(testDetailElement);
                count++;
            }
        }
    }
}
