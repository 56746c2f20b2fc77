// Stand-in for the Dolby audio service's logger (a device SDK, not served by any registry): writes to Android's log.
package android.dolby;

import android.util.Log;

public class DsLog {

    public static void log2(String tag, String message) {
        Log.d(tag, message);
    }
}
