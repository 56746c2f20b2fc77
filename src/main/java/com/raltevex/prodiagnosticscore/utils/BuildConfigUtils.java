/*
 * Answers build and feature questions from values stored in PreferencesManager, comparing the
 * build type and flavour strings against fixed names and reading boolean flags. The debug, build
 * type and flavour lookups first check PreferencesManager.isInitialized and fall back to defaults,
 * so they can be called before preferences are loaded. The remaining flag and string getters read
 * preferences directly.
 */
package com.raltevex.prodiagnosticscore.utils;

import com.raltevex.prodiagnosticscore.framework.configuration.DeviceArgumentsManager;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;

public class BuildConfigUtils {


    /**
     * Returns false until preferences are initialised, whatever flag is stored.
     */
    public static boolean isDebug() {
        if (PreferencesManager.isInitialized()) {
            return PreferencesManager.getBoolean(PreferencesManager.KEY_APPLICATION_DEBUG, false);
        }
        return false;
    }


    public static boolean isDemo() {
        return "demo".equals(getBuildType());
    }


    public static boolean isRelease() {
        return "release".equals(getBuildType());
    }


    /**
     * Defaults to release when preferences are not ready, so isRelease is true and isDemo is false
     * at that point.
     */
    private static String getBuildType() {
        String value = "release";
        if (PreferencesManager.isInitialized()) {
            value = PreferencesManager.getString(PreferencesManager.KEY_APPLICATION_BUILD_TYPE, "release");
        }
        return value;
    }


    /**
     * Defaults to an empty string, so every flavour check returns false before initialisation; the
     * literal-first equals also gives false rather than throwing if a null is stored.
     */
    private static String getFlavour(){
        String value = "";
        if (PreferencesManager.isInitialized()) {
            value = PreferencesManager.getString(PreferencesManager.KEY_APPLICATION_FLAVOUR, "");
        }
        return value;
    }


    public static boolean isProDiagnostics(){
        return "prodiagnostics".equals(getFlavour());
    }


    public static boolean isWizard() {
        return "wizard".equals(getFlavour());
    }

    /**
     * True only when the device arguments contain LaunchRobot and its value parses as true;
     * Boolean.valueOf gives false for any other text, including null.
     */
    public static boolean isInRobotMode() {
        boolean isInRobotMode = false;

        if (DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().containsKey("LaunchRobot")) {

            Argument argument = (Argument) DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().get("LaunchRobot");
            isInRobotMode = Boolean.valueOf(argument.getValue());
        }

        return isInRobotMode;
    }


    public static boolean isPairingCodeFlow() {
        // Unlike isDebug, this reads the flag without checking isInitialized first.
        return PreferencesManager.getBoolean(PreferencesManager.KEY_APPLICATION_PAIRING_CODE_FLOW, false);
    }


    public static boolean shouldDownloadPdf() {
        return PreferencesManager.getBoolean(PreferencesManager.KEY_APPLICATION_PDF_DOWNLOAD, false);
    }


    public static boolean isConsumerFacingApp() {
        return PreferencesManager.getBoolean(PreferencesManager.KEY_APPLICATION_CONSUMER_FACING, false);
    }


    public static boolean isAutoSubmit() {
        return PreferencesManager.getBoolean(PreferencesManager.KEY_APPLICATION_AUTO_SUBMIT, false);
    }


    public static boolean isConsumer() {
        return "consumer".equals(getFlavour());
    }


    public static boolean isRMA() {
        return "rma".equals(getFlavour());
    }


    public static boolean isAfterSalesVodafone() {
        return "aftersalesVodafone".equals(getFlavour());
    }


    public static boolean isInfoCollection() {
        return "infocollection".equals(getFlavour());
    }


    public static boolean isBBRE() {
        return "bbre".equals(getFlavour());
    }


    /**
     * Falls back to a built-in version string when no version name is stored.
     */
    public static String getVersion() {
        return PreferencesManager.getString(PreferencesManager.KEY_APPLICATION_VERSION_NAME, "18.5.11");
    }

    public static String getAfterSalesURL() {
        return PreferencesManager.getString(PreferencesManager.KEY_APPLICATION_AFTERSALES_URL, "http://aftersales-qa.example");
    }

}
