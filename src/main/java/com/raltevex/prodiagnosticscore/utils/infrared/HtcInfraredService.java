package com.raltevex.prodiagnosticscore.utils.infrared;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.htc.circontrol.CIRControl;
import com.htc.htcircontrol.HtcIrData;

public class HtcInfraredService extends InfraredService {

    private CIRControl cirControl;
    private Handler handler;
    private int frequency;
    private int[] irPattern;

    public HtcInfraredService() {
        // A Looper is prepared only if the constructing thread has none yet. The handler
        // itself posts to the main looper.
        if (Looper.myLooper() == null)
            Looper.prepare();
        this.handler = new Handler(Looper.getMainLooper());
        this.cirControl =  new CIRControl(ProDiagnosticsCore.getInstance().getApplicationContext(), this.handler);
    }

    @Override
    public boolean isSupported() {
        return this.cirControl != null;
    }

    @Override
    public boolean write(int frequency, int[] irPattern) {
        if (cirControl == null) {
            logger.log(Logger.Level.ERROR, "Tried to send ir command on unsupported device");
            return false;
        }
        // The values are kept in fields, and the posted runnable sends its own copies of
        // them, so a second write does not change what the first one will send.
        this.frequency = frequency;
        this.irPattern = irPattern;
        // The frequency is clamped to 24000..60000. For example, 38000 passes unchanged, 20000
        // becomes 24000 and 70000 becomes 60000.
        if (this.frequency < 24000)
            this.frequency = 24000;
        else if (this.frequency > 60000)
            this.frequency = 60000;

        // pad an odd-length pattern by repeating its last value
        if (this.irPattern.length % 2 != 0)
        {
            // For example, [9000, 4500, 560] becomes [9000, 4500, 560, 560].
            int [] _irPattern = new int [this.irPattern.length + 1];
            System.arraycopy( this.irPattern, 0, _irPattern, 0,  this.irPattern.length );
            _irPattern[this.irPattern.length] = this.irPattern[this.irPattern.length - 1];
            this.irPattern = _irPattern;
        }

        // Transmission happens later on the main thread, so true only means the command was
        // queued. An IllegalArgumentException there is logged and never reaches the caller.
        final int sendFrequency = this.frequency;
        final int[] sendPattern = this.irPattern;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    HtcIrData data = new HtcIrData(1, sendFrequency, sendPattern);
                    cirControl.transmitIRCmd(data, true);
                }
                catch (IllegalArgumentException ex)
                {
                    Log.e(getClass().getSimpleName(), ex.getMessage());
                }
            }
        });
        return true;
    }

    @Override
    public void start() {
        if (cirControl == null) {
            logger.log(Logger.Level.ERROR, "Tried to start ir service on unsupported device");
            return;
        }

        if (!cirControl.isStarted())
            cirControl.start();
    }

    @Override
    public void stop() {
        if (cirControl == null) {
            logger.log(Logger.Level.ERROR, "Tried to stop ir service on unsupported device");
            return;
        }

        this.cirControl.stop();
    }


}
