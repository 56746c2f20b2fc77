/*
 * Sends infrared through LG's IRBlaster SDK, which takes no raw pattern. write ignores its
 * frequency and pattern and instead sends the first key function of the first suitable device in
 * the SDK's device list. The SDK signals readiness through the IRBlasterReady callback, which sets
 * the flag that write checks first. start does nothing, and stop calls stopIR.
 */
package com.raltevex.prodiagnosticscore.utils.infrared;

import android.os.RemoteException;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.lge.hardware.IRBlaster.Device;
import com.lge.hardware.IRBlaster.IRAction;
import com.lge.hardware.IRBlaster.IRBlaster;
import com.lge.hardware.IRBlaster.IRBlasterCallback;
import com.lge.hardware.IRBlaster.IRFunction;

import java.util.concurrent.atomic.AtomicBoolean;

public class LgInfraredService extends InfraredService implements IRBlasterCallback {
    private IRBlaster irBlaster;
    /**
     * False until the SDK calls IRBlasterReady.
     */
    private AtomicBoolean ready;

    public  LgInfraredService()
    {
        // Any failure creating the blaster leaves irBlaster null, so isSupported returns false and
        // write and stop log an error; ready is still created so write does not meet a null flag.
        try {
            this.irBlaster = IRBlaster.getIRBlaster(ProDiagnosticsCore.getInstance().getApplicationContext(), this);
            this.ready = new AtomicBoolean(false);
        }
        catch (Exception exception)
        {
            this.irBlaster = null;
            this.ready = new AtomicBoolean(false);
        }
    }

    @Override
    public boolean isSupported() {
        if (this.irBlaster == null)
            return false;
        else
        {
            try {
                // Support also needs the SDK check to pass, and an exception from that check
                // counts as unsupported.
                if (IRBlaster.isSdkSupported(ProDiagnosticsCore.getInstance().getApplicationContext()) == false)
                    return false;
            }
            catch (Exception exception)
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean write(int frequency, int[] irPattern) {
        if (this.irBlaster == null)
        {
            logger.log(Logger.Level.ERROR, "Trying to use infrared in unsupported device");
            return  false;
        }

        // write fails until the SDK has called IRBlasterReady, so a write right after construction
        // returns false.
        if (!this.ready.get())
        {
            logger.log(Logger.Level.WARN, "Trying to use IR blaster before it is ready");
            return false;
        }

        Device [] devices = null;
        try {
            devices = this.irBlaster.getDevices();
        } catch (RemoteException e) {
            logger.log(Logger.Level.ERROR, e);
            devices = null;
        }

        if (devices == null || devices.length <= 0)
        {
            logger.log(Logger.Level.ERROR, "Could not fetch devices from LG database");
            return false;
        }

        Device device = null;
        IRFunction function = null;

        // pick the first device that has a non-null key function
        for (int i = 0; i < devices.length; i++)
        {
            if (devices[i] == null)
                continue;

            // Devices with a null or empty KeyFunctions list are skipped; e.g. if device 0 has
            // none and device 1 has [null, f], device 1 and f are chosen.
            if (devices[i].KeyFunctions != null && devices[i].KeyFunctions.size() > 0)
            {
                for (IRFunction _function : devices[i].KeyFunctions)
                {
                    if (_function == null)
                        continue;

                    if (_function != null)
                    {
                        function = _function;
                        device = devices[i];
                        break;
                    }
                }

                // Ends the outer loop once a pair is found, since the inner break only leaves the
                // function loop.
                if (device != null && function != null)
                    break;
            }
        }

        if (device == null || function == null)
        {
            logger.log(Logger.Level.ERROR, "Could not find device and function from LG database");
            return false;
        }


        // Sent for the SDK's default duration, and true is returned whenever this call is reached.
        this.irBlaster.sendIR(new IRAction(device.Id, function.Id, this.irBlaster.getDefaultDuration()));
        return true;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        if (this.irBlaster == null)
        {
            logger.log(Logger.Level.ERROR, "Trying to use infrared in unsupported device");
            return;
        }

        this.irBlaster.stopIR();
    }

    @Override
    public void newDeviceId(int i) {

    }

    @Override
    public void IRBlasterReady() {
        // The only place ready becomes true, and nothing resets it, so stop does not block later
        // writes.
        this.ready.set(true);
    }
}
