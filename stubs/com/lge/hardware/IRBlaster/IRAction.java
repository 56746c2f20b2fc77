// Stand-in for LG's IR blaster SDK (a device SDK, not served by any registry): a key press to send.
package com.lge.hardware.IRBlaster;

public class IRAction {

    public IRAction(int deviceId, int functionId, int duration) {
    }
}
