/*
 * Checks that the OTG test counts only USB devices attached after it starts. Devices are built
 * with UsbDevice.Builder and added to the shadow UsbManager's device list. The test, started
 * through DefinedTestRun, has to ignore the device that is present before it runs and pass on a
 * new one.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The OTG test (run from the test chooser: this phone lists no OTG), fed by the USB host's device
 * list.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbOtgTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    /**
     * Builds a device at the given bus path with fixed IDs and strings and no configurations, so
     * the path is all that tells two attached devices apart here.
     */
    private static void attach(String name) {
        UsbDevice device = new UsbDevice.Builder(name, 0x1234, 0x5678, 0, 0, 0, "Maker", "Stick", "1.0",
                new UsbConfiguration[0], "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    // The builder needs a serial reader; this one returns the same serial that is
                    // given above.
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The second argument to addOrUpdateUsbDevice grants permission for the device.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
    }

    @org.junit.Test
    public void aDeviceAttachedBeforeTheTestDoesNotCountButANewOnePasses() {
        attach("/dev/bus/usb/001/002");
        DefinedTestRun run = new DefinedTestRun("UsbOtgTest", true);
        // With only the earlier device present, the test still asks for a device and stays
        // INCOMPLETE.
        TestEnvironment.idleUntil(() -> run.test.getResultString().equals("Please connect a USB device."), 5000);
        assertEquals(TestExecutionResult.INCOMPLETE, run.test.getSystemResult());

        // A device with a different path counts as new, and that is what brings PASS.
        attach("/dev/bus/usb/001/003");
        run.await(TestExecutionResult.PASS);
    }
}
