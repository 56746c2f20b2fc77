// Stand-in for HTC's consumer IR SDK (a device SDK, not served by any registry). Commands go out through Android's
// ConsumerIrManager; without an IR emitter a command is refused with IllegalArgumentException.
package com.htc.circontrol;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Handler;

import com.htc.htcircontrol.HtcIrData;

public class CIRControl {

    private final ConsumerIrManager irManager;
    private boolean started;

    public CIRControl(Context context, Handler handler) {
        irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void transmitIRCmd(HtcIrData data, boolean dropOld) {
        if (irManager == null || !irManager.hasIrEmitter()) {
            throw new IllegalArgumentException("This device has no IR emitter");
        }
        for (int i = 0; i < data.getRepeatCount(); i++) {
            irManager.transmit(data.getFrequency(), data.getFrame());
        }
    }
}
