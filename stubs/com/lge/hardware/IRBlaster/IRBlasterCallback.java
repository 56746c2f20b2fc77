// Stand-in for LG's IR blaster SDK (a device SDK, not served by any registry).
package com.lge.hardware.IRBlaster;

public interface IRBlasterCallback {

    void IRBlasterReady();

    void newDeviceId(int id);
}
