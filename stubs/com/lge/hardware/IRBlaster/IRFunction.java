// Stand-in for LG's IR blaster SDK (a device SDK, not served by any registry): a key of a remote-controlled device.
package com.lge.hardware.IRBlaster;

public class IRFunction {

    public int Id;
}
