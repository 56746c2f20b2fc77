/*
 * Reuses the USB plug/unplug test with its goal set to plug, and reports the inductive-charging
 * test type with enabled support.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class WirelessChargeTest extends UsbPlugUnplugTest {
    @Override
    public void init() {
        super.init ();
        setUsbGoalIsPlug (true);
    }

    @Override
    public TestTypes.TestType getTestType ()
    {
        return TestTypes.TestType.INDUCTIVE_CHARGING;
    }
    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }
}
