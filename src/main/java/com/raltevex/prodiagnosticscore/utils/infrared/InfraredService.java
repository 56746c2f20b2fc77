/*
 * Common contract for vendor infrared senders, plus a factory that picks one by manufacturer and
 * Android version. Each implementation reports isSupported, sends a frequency and pattern with
 * write, and may need start before use and stop after it. getInfraredService tries the platform
 * service, then Samsung, LG and HTC variants, and returns the first one that reports support.
 */
package com.raltevex.prodiagnosticscore.utils.infrared;

import android.os.Build;

import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger;

public abstract class InfraredService {

    protected Logger logger;

    protected InfraredService()
    {
        this.logger = new Logger(this.getClass());
    }

    public abstract boolean isSupported();
    public abstract boolean write(int frequency, int[] irPattern);
    public abstract void start();
    public abstract void stop();

    public static InfraredService getInfraredService()
    {
        InfraredService infraredService;
        String manufacturer = DeviceDescriptorManager.getInstance().getDeviceDescriptor().getDeviceManufacturer();

        // The platform service is tried on KitKat or later for non-HTC devices, and on HTC only
        // from Marshmallow; e.g. an HTC device on API 21 skips it and reaches the HTC branch.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !manufacturer.equalsIgnoreCase("htc"))
                || (manufacturer.equalsIgnoreCase("htc") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            infraredService = new BaseInfraredService();
            if (infraredService.isSupported())
                return infraredService;
        }

        if (manufacturer.equalsIgnoreCase("samsung")) {
            infraredService = new SamsungInfraredService();
            if (infraredService.isSupported())
                return infraredService;
        }

        if (manufacturer.equalsIgnoreCase("lge")) {
            infraredService = new LgInfraredService();
            if (infraredService.isSupported())
                return infraredService;
        }

        // Constructing HtcInfraredService prepares a Looper on the current thread if it has none.
        if (manufacturer.equalsIgnoreCase("htc")) {
            infraredService = new HtcInfraredService();
            if (infraredService.isSupported())
                return infraredService;
        }

        // Null when no candidate reports support, so callers must check.
        return null;
    }
}
