package com.raltevex.prodiagnosticscore.framework.communication.models;

/**
 * A test's identifier with the result the user gave it.
 */
public class SimplifiedTestResult {
    //Fields
    private String testIdentifier;
    private String result;

    //Constructors
    public SimplifiedTestResult(String testIdentifier, String result) {
        this.testIdentifier = testIdentifier;
        this.result = result;
    }
}
