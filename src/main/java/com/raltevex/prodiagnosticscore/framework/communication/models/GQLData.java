/*
 * String constants naming the queries for the test suite, the test definitions and the session.
 */
package com.raltevex.prodiagnosticscore.framework.communication.models;

public class GQLData
{
    //Queries
    public static final String GQL_TEST_SUITE = "xmlTestSuite";
    public static final String GQL_TEST_DEFINITIONS = "xmlTestDefinitions";
    public static final String GQL_SESSION = "session";
}
