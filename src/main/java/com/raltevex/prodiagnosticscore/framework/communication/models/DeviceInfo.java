/*
 * Carries a device description as plain string fields. The values come either from explicit
 * arguments or, through the no-argument constructor, from the running device and the stored
 * preferences.
 */
package com.raltevex.prodiagnosticscore.framework.communication.models;

import android.os.Build;

import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.prodiagnosticscore.utils.StorageUtils;

public class DeviceInfo
{
    //Fields
    private static final String PLATFORM_ANDROID = "android";

    /**
     * All fields are strings, including storage, so numeric device values are kept as text.
     */
    private String platform;
    private String os;
    private String udi;
    private String storage;
    private String commercialName;
    private String modelName;
    private String modelNumber;


    //Constructors
    public DeviceInfo(String platform, String os, String udi, String storage, String commercialName, String modelName)
    {
        // Copies each argument as given; modelNumber is not a parameter, so it stays null with
        // this constructor.
        this.platform = platform;
        this.os = os;
        this.udi = udi;
        this.storage = storage;
        this.commercialName = commercialName;
        this.modelName = modelName;
    }

    public DeviceInfo()
    {
        // Reads the live device: OS release, manufacturer and model come from Build, storage
        // capacity is converted to text with String.valueOf, and udi is looked up under the key
        // "udi" with null passed as the default.
        this.platform = PLATFORM_ANDROID;
        this.os = Build.VERSION.RELEASE;
        this.storage = String.valueOf(StorageUtils.getStorageCapacity());
        this.udi = PreferencesManager.getString("udi", null);
        this.commercialName = Build.MANUFACTURER;
        this.modelName = Build.MODEL;
        // Both modelName and modelNumber take Build.MODEL, so after this constructor the two hold
        // the same text.
        this.modelNumber = Build.MODEL;
    }


    //Getters & Setters
    public String getPlatform() { return platform; }

    public void setPlatform(String platform) { this.platform = platform; }

    public String getOs() { return os; }

    public void setOs(String os) { this.os = os; }

    public String getUdi() { return udi; }

    public void setUdi(String udi) { this.udi = udi; }

    public String getStorage() { return storage; }

    public void setStorage(String storage) { this.storage = storage; }

    public String getCommercialName() { return commercialName; }

    public void setCommercialName(String commercialName) { this.commercialName = commercialName; }

    public String getModelName() { return modelName; }

    public void setModelName(String modelName) { this.modelName = modelName; }
}
