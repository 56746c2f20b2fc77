// Stand-in for the Dolby audio service client (a device SDK, not served by any registry). This device has no Dolby
// audio service, so binding never connects and no events arrive; the effect's on/off setting is only kept here.
package android.dolby;

import android.content.Context;
import android.os.RemoteException;

public class DsClient {

    private boolean dsOn;

    public void setEventListener(IDsClientEvents listener) {
    }

    public void bindDsService(Context context) {
    }

    public void unBindDsService(Context context) {
    }

    public boolean getDsOn() throws RemoteException {
        return dsOn;
    }

    public void setDsOn(boolean on) throws RemoteException {
        dsOn = on;
    }
}
