package com.raltevex.prodiagnosticscore.utils;

import android.os.Environment;
import android.os.StatFs;

import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger;

import java.io.File;

/**
 * Sizes are in bytes, as float, from StatFs on the data partition.
 */
public class StorageUtils {

    /**
     * @return Total space of the data partition
     */
    public static float getAvailableSpace(){

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        float blockSize = (float) stat.getBlockSize();
        float totalBlocks = (float) stat.getBlockCount();
        // Uses the total block count, so this is the partition size, not free space.
        return blockSize*totalBlocks;
    }

    /**
     * @return Total space of the data partition in gigabytes
     */
    public static float getAvailableSpaceGb(){

        // 1024^3 divisor: 2^30 bytes per unit.
        return getAvailableSpace() / (float)(1024 * 1024 * 1024);
    }

    /**
     * @return Current used space on the device approximately
     */
    public static float getUsedUserSpace(){

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        float blockSize = (float) stat.getBlockSize();
        float availableBlocks = (float) stat.getAvailableBlocks();

        float usedSpace = (blockSize*availableBlocks);

        // usedSpace here holds free bytes; used = total minus free.
        return (getAvailableSpace() - usedSpace);
    }

    /**
     * @return Current used space on the device approximately
     */
    public static float getUsedUserSpaceGb(){

        return getUsedUserSpace() / 1024 / 1024 /1024;
    }

    /**
     * @return Free space on the device that is available for the application
     */
    public static float getFreeAvailableSpace(){

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        float blockSize = (float) stat.getBlockSize();
        float availableBlocks = (float) stat.getAvailableBlocks();

        return (blockSize*availableBlocks);
    }

    /**
     * @return Free space on the device that is available for the application
     */
    public static float getFreeAvailableSpaceGb(){

        return getFreeAvailableSpace() / (float)(1024 * 1024 * 1024);
    }

    /**
     * @return The storage capacity of the device in gigabytes
     */
    public static int getStorageCapacity(){

        // If defined in the device descriptor
        int propCapacity = DeviceDescriptorManager.getInstance().getDeviceDescriptor().getStorageCapacity();
        // Sources in order: device descriptor, ro.device.memory.internal, ro.config.sec_storage,
        // then an estimate. A value of zero or less falls through to the next source.
        if(propCapacity > 0){
            return propCapacity;
        }

        // If set in system properties
        String internal = DeviceProperties.getInstance().getSystemProperty("ro.device.memory.internal", new com.raltevex.prodiagnosticscore.framework.log.Logger(StorageUtils.class));
        // A non-numeric property makes parseInt throw NumberFormatException out of this method.
        if((internal != null) && (!internal.isEmpty()) && (Integer.parseInt(internal) > 0)){
            return Integer.parseInt(internal);
        }

        String secInternal = DeviceProperties.getInstance().getSystemProperty("ro.config.sec_storage", new Logger(StorageUtils.class));
        if((secInternal != null) && (!secInternal.isEmpty()) && (Integer.parseInt(secInternal) > 0)){
            return Integer.parseInt(secInternal);
        }

        // If a rough value can be computed
        float availableSpaceGb = getAvailableSpaceGb();
        // Rounds the partition size up to a power of two. Examples: 52.3 gives 64, 32.0 gives 32,
        // anything up to 1 gives 1.
        int ramMbPow = 1;
        while (ramMbPow < availableSpaceGb) {
            ramMbPow*=2;
        }

        return ramMbPow;
    }

}
