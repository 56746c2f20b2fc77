/*
 * A TestResult whose type is "TestSuiteResult" and which always reports itself saved.
 */
package com.raltevex.prodiagnosticscore.framework.result;

public class TestSuiteResult extends TestResult {
    public String getType() {
        return "TestSuiteResult";
    }

    @Override
    public boolean isResultSaved() {
        return true;
    }
}
