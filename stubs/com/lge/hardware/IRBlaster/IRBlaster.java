// Stand-in for LG's IR blaster SDK (a device SDK, not served by any registry). Its remote-control database has no
// Android counterpart, so this device reports no IR blaster: getIRBlaster gives none and the SDK is unsupported.
package com.lge.hardware.IRBlaster;

import android.content.Context;
import android.os.RemoteException;

public class IRBlaster {

    private IRBlaster() {
    }

    public static IRBlaster getIRBlaster(Context context, IRBlasterCallback callback) {
        return null;
    }

    public static boolean isSdkSupported(Context context) {
        return false;
    }

    public Device[] getDevices() throws RemoteException {
        return new Device[0];
    }

    public int getDefaultDuration() {
        return 0;
    }

    public void sendIR(IRAction action) {
    }

    public void stopIR() {
    }
}
