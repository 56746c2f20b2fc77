// Stand-in for LG's IR blaster SDK (a device SDK, not served by any registry): a remote-controlled device.
package com.lge.hardware.IRBlaster;

import java.util.List;

public class Device {

    public int Id;
    public List<IRFunction> KeyFunctions;
}
