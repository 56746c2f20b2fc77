/*
 * Adds five results-related key names to PreferencesManager; using them goes through the inherited
 * static preferences, so initialize must run first.
 */
package com.raltevex.prodiagnosticscore.utils;

public class ResultsPreferencesManager extends PreferencesManager {

    public static final String KEY_TEST_SESSIONS = "testSessionList";
    public static final String KEY_TEST_PLAN = "testPlan";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_VERSION = "version";
    public static final String KEY_LOGS = "logs";

}
