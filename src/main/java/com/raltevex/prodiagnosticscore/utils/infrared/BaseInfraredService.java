/*
 * Sends infrared patterns through the platform ConsumerIrManager, available from API 19. The
 * constructor gets the manager from the application context and caches the carrier frequency
 * ranges when an emitter exists. write transmits only when that cache is non-empty, and start and
 * stop do nothing.
 */
package com.raltevex.prodiagnosticscore.utils.infrared;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.ConsumerIrManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;

@TargetApi(19)
public class BaseInfraredService extends InfraredService {

    private ConsumerIrManager consumerIrManager;
    private ConsumerIrManager.CarrierFrequencyRange[] carrierFrequencies;

    public BaseInfraredService() {
        this.consumerIrManager = (ConsumerIrManager) ProDiagnosticsCore.getInstance().getApplicationContext().getSystemService(Context.CONSUMER_IR_SERVICE);
        // carrierFrequencies stays null when there is no manager or no emitter, which makes write
        // return false.
        if (this.consumerIrManager != null)
            if (consumerIrManager.hasIrEmitter())
                this.carrierFrequencies = consumerIrManager.getCarrierFrequencies();
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public boolean isSupported() {
        return consumerIrManager != null && consumerIrManager.hasIrEmitter();
    }

    @Override
    public boolean write(int frequency, int[] irPattern) {
        // The pattern is sent at the requested carrier frequency.
        if (this.carrierFrequencies != null && this.carrierFrequencies.length > 0)
            consumerIrManager.transmit(frequency, irPattern);
        else
            return false;
        return true;
    }


}
