package com.raltevex.prodiagnosticscore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default shared preferences. initialize must run first, or
 * getPreferences and every getter or setter throws.
 */
public class PreferencesManager {

    // Shared preference keys
    public static final String KEY_SELECTED_TEST_SUITE = "testSuite";
    /**
     * These strings are the stored key names. Renaming one orphans any value already saved under
     * the old name.
     */
    public static final String KEY_CURRENT_TEST_SUITE = "currentTestSuite";
    public static final String KEY_CURRENT_TEST_INDEX = "currentTestIndex";
    public static final String KEY_LICENSE = "license";
    public static final String KEY_ASCI_UDI = "udi";
    public static final String KEY_TX_QUEUE = "txQueue";
    public static final String KEY_SESSION_ID = "sessionId";
    public static final String KEY_LAST_STOP = "lastStop";
    public static final String KEY_USER_AUDIT_CATEGORIES_DIGEST = "userAuditCategoriesDigest";
    public static final String KEY_USER_AUDIT_CATEGORIES_DIGEST_OLD = "userAuditCategoriesDigestOld";
    public static final String KEY_AGREED_TO_TERMS = "agreedToTerms";
    public static final String KEY_LANG = "lang";
    public static final String KEY_PORT = "port";
    public static final String KEY_SHOW_TEST_CHOOSER = "showTestChooser";
    public static final String KEY_TESTS_REVIEW = "testsReview";
    public static final String KEY_CRACKED_IMAGE_STRING = "crackedImageString";
    public static final String KEY_EULA_SHOWN = "eulaShown";
    public static final String KEY_INITIAL_BATTERY_LEVEL = "initialBatteryLevel";
    public static final String KEY_SHOW_AUDIT_FAILED = "showAuditFailed";
    public static final String KEY_SHOW_AUDIT_FAILED_RESTART = "showAuditFailedRestart";
    public static final String KEY_SHOW_AUDIT_SUCCESS = "showAuditSuccess";
    public static final String KEY_SHOW_SKIP_BUTTON = "showSkipButton";
    public static final String KEY_DEMO_DAYS_LEFT = "demoDaysLeft";
    public static final String KEY_AFTERSALES_PAIRING_CODE = "aftersalesPairingCode";
    public static final String KEY_DEVICE_COLOR_VALUE = "deviceColorValue";
    public static final String KEY_DEVICE_COLOR_NAME = "deviceColorName";
    public static final String KEY_AFTERSALES_SESSION_ID = "aftersalesSessionID";
    public static final String KEY_TEST_DEFINITION_DIGEST = "testDefinitionDigest";
    public static final String KEY_TEST_DEFINITION_DIGEST_OLD = "testDefinitionDigestOld";
    public static final String KEY_TEST_RESULTS_DIGEST = "testResultsDigest";
    public static final String KEY_TEST_INCLUSIONS_DIGEST = "testInclusionsDigest";
    public static final String KEY_TEST_INCLUSIONS_DIGEST_OLD = "testInclusionsDigestOld";
    public static final String KEY_TEST_EXCLUSIONS_DIGEST = "testExclusionsDigest";
    public static final String KEY_TEST_EXCLUSIONS_DIGEST_OLD = "testExclusionsDigestOld";
    public static final String KEY_TEST_SUITES_DIGEST = "testSuiteCollectionDigest";
    public static final String KEY_TEST_SUITES_DIGEST_OLD = "testSuiteCollectionDigestOld";
    public static final String KEY_DEVICE_DESCRIPTOR_DIGEST = "deviceDescriptorDigest";
    public static final String KEY_DEVICE_DESCRIPTOR_DIGEST_OLD = "deviceDescriptorDigestOld";
    public static final String KEY_FAIL_CODES_DIGEST = "failCodeDigest";
    public static final String KEY_FIRST_STARTUP = "appFirstTimeStartup";
    public static final String KEY_FAIL_CODES_DIGEST_OLD = "failCodeDigestOld";
    public static final String KEY_UNSUPPORTED_DEVICE = "unsupportedDevice";

    /**
     * These keys are not final and can be reassigned at runtime, unlike the constants above.
     */
    public static String KEY_APPLICATION_BUILD_TYPE = "applicationBuildType";

    public static String KEY_APPLICATION_DEBUG = "applicationDebug";

    public static String KEY_APPLICATION_FLAVOUR = "applicationFlavour";

    public static String KEY_APPLICATION_VERSION_NAME = "applicationVersionName";

    public static String KEY_APPLICATION_CONSUMER_FACING = "applicationConsumerFacing";

    public static String KEY_APPLICATION_AFTERSALES_URL = "applicationAfterSalesURL";

    public static String KEY_APPLICATION_PAIRING_CODE_FLOW = "applicationPairingCodeFlow";

    public static String KEY_APPLICATION_AUTO_SUBMIT = "applicationAutoSubmit";

    public static String KEY_APPLICATION_PDF_DOWNLOAD = "applicationDownloadPDF";

    protected static SharedPreferences sharedPreferences;

    /**
     * Initialise the preferences manager
     */
    public static void initialize(Context context) {
        // Only the first context is used, and later calls keep the existing instance.
        if(sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * Check if the preferences manager has been initialised
     * @return true or false
     */
    public static Boolean isInitialized() {
        return sharedPreferences != null;
    }

    public static SharedPreferences getPreferences() {
        if (sharedPreferences == null) {
            throw new RuntimeException("SharedPreferences class not correctly instantiated please call SharedPreferences.initialize(context) in the Application class onCreate.");
        }

        return sharedPreferences;
    }

    /*
     * Get the prefered value for the said variable
     *
     * @name The name of the binding
     * @name The value to use if binding isn't found
     *
     * @return The preference
     */
    public static String getString(String name, String defaultValue) {
        // Reading a key that was stored with a different type throws ClassCastException.
        return getPreferences().getString(name, defaultValue);
    }

    /*
     * Get the prefered value for the said variable
     *
     * @name The name of the binding
     * @name The value to use if binding isn't found
     *
     * @return The preference
     */
    public static int getInt(String name, int defaultValue) {
        return getPreferences().getInt(name, defaultValue);
    }

    /*
     * Get the prefered value for the said variable
     *
     * @name The name of the binding
     * @name The value to use if binding isn't found
     *
     * @return The preference
     */
    public static long getLong(String name, long defaultValue) {
        return getPreferences().getLong(name, defaultValue);
    }

    /*
     * Get the prefered value for the said variable
     *
     * @name The name of the binding
     * @name The value to use if binding isn't found
     *
     * @return The preference
     */
    public static float getFloat(String name, float defaultValue) {
        return getPreferences().getFloat(name, defaultValue);
    }

    /*
     * Get the prefered value for the said variable
     *
     * @name The name of the binding
     * @name The value to use if binding isn't found
     *
     * @return The preference
     */
    public static boolean getBoolean(String name, boolean defaultValue) {
        return getPreferences().getBoolean(name, defaultValue);
    }

    /*
     * Get the prefered value for the said variable
     *
     * @name The name of the binding
     * @name The value to use if binding isn't found
     *
     * @return The preference
     */
    public static double getDouble(String name, double defaultValue) {
        // A double is stored as its raw 64-bit pattern in a long slot, e.g. 1.0 is
        // 0x3FF0000000000000. It must be written with putLong(name,
        // Double.doubleToLongBits(value)).
        return Double.longBitsToDouble(getPreferences().getLong(name,
                Double.doubleToLongBits(defaultValue)));
    }

    /*
     * Set a prefered value for the said variable
     *
     * @name The name of the binding
     * @name The value to set
     */
    public static void putString(String name, String value) {
        // commit is synchronous, so the value is written to disk before this returns, and the
        // calling thread waits for it.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(name, value);
        editor.commit();
    }

    /*
     * Set a prefered value for the said variable
     *
     * @name The name of the binding
     * @name The value to set
     */
    public static void putInt(String name, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(name, value);
        editor.commit();
    }

    /*
     * Set a prefered value for the said variable
     *
     * @name The name of the binding
     * @name The value to set
     */
    public static void putLong(String name, long value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(name, value);
        editor.commit();
    }

    /*
     * Set a prefered value for the said variable
     *
     * @name The name of the binding
     * @name The value to set
     */
    public static void putBoolean(String name, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    /*
     * Remove a preference from given name
     *
     * @name The name of the binding to remove
     */
    public static void remove(String name) {
        // Removal also commits at once, the same way the put methods do.
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove(name);
        editor.commit();
    }

    public static SharedPreferences.Editor clear() {
        // Only stages the clear. Nothing is removed until the caller commits or applies the
        // returned editor.
        return getPreferences().edit().clear();
    }
}
