/*
 * Reads Android system properties by running the getprop command, and keeps each answer in a
 * per-name map held by a lazily created shared instance.
 */
package com.raltevex.prodiagnosticscore.utils;

import com.raltevex.prodiagnosticscore.framework.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * The purpose of this class is to retrieve system property values for our device.
 *
 * Values are read by running getprop and cached per property name.
 */
public class DeviceProperties {

    private static DeviceProperties instance;

    private HashMap<String, String> cache = new HashMap<>();

    private DeviceProperties() {
    }

    public String getSystemProperty(String property, Logger logger) {
        return getSystemProperty(property, false, logger);
    }

    /**
     * A null property name returns null without running anything; ignoreCache forces a fresh read
     * that replaces the stored value.
     */
    public String getSystemProperty(String property, boolean ignoreCache, Logger logger) {
        String returnLine = null;
        if (property != null) {

            if (!ignoreCache && cache.containsKey(property)) {
                returnLine = cache.get(property);
            } else {
                BufferedReader reader = null;
                try {
                    Process process = Runtime.getRuntime().exec("getprop " + property);
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                    // Only the first output line is read, so a multi-line value is cut to that
                    // line.
                    returnLine = reader.readLine();
                    reader.close();
                } catch (IOException ioException) {
                    logger.log(Logger.Level.ERROR, ioException);
                    // Failed reads are not cached.
                    return null;
                } finally {
                    // Closes the reader again on every path; closing an already closed reader has
                    // no effect.
                    if (reader != null)
                        try {
                            reader.close();
                        } catch (IOException ioException) {
                            logger.log(Logger.Level.ERROR, ioException.getMessage());
                        }
                }
                // Caches whatever readLine returned, including null when getprop printed nothing,
                // so later cached lookups return that null without rerunning the command.
                cache.put(property, returnLine);
            }
        }
        return returnLine;
    }

    public static DeviceProperties getInstance() {
        if (instance == null) {
            instance = new DeviceProperties();
        }
        return instance;
    }
}
