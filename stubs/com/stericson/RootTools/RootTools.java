// Working replacement for the RootTools library (not served by Maven Central): root is available when an su binary
// lies in one of the folders where Android keeps it. No root shells are opened, so there are none to close.
package com.stericson.RootTools;

import java.io.File;
import java.io.IOException;

public class RootTools {

    private static final String[] SU_FOLDERS = {
            "/system/bin", "/system/xbin", "/sbin", "/su/bin", "/system/sd/xbin", "/system/bin/failsafe",
            "/data/local/xbin", "/data/local/bin", "/data/local"
    };

    public static boolean isRootAvailable() {
        for (String folder : SU_FOLDERS) {
            if (new File(folder, "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static void closeAllShells() throws IOException {
    }
}
