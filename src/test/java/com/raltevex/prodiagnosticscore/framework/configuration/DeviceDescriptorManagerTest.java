/*
 * Checks that DeviceDescriptorManager chooses a descriptor by the device model, which is set
 * through Robolectric's ShadowBuild, and that the descriptor's test types fit that model. A model
 * that no descriptor claims gets the generic descriptor.
 */
package com.raltevex.prodiagnosticscore.framework.configuration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.GenericDeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.LgG3DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.SamsungGalaxyS5DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceDescriptorManagerTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    private static DeviceDescriptor descriptorFor(String model) {
        // The model is set before the manager is built, so the lookup runs against it.
        ShadowBuild.setModel(model);
        return new DeviceDescriptorManager().getDeviceDescriptor();
    }

    @Test
    public void picksTheDescriptorOfTheRunningModel() {
        DeviceDescriptor s5 = descriptorFor("SM-G900T");
        assertTrue(s5 instanceof SamsungGalaxyS5DeviceDescriptor);
        // The descriptor decides the test types; the Galaxy S5's include the fingerprint test.
        assertTrue(s5.getTestTypes().contains(TestType.FINGERPRINT));

        DeviceDescriptor g3 = descriptorFor("LG-D851");
        assertTrue(g3 instanceof LgG3DeviceDescriptor);
        // The LG G3's descriptor offers a back cover test but no fingerprint test, unlike the
        // S5's.
        assertTrue(g3.getTestTypes().contains(TestType.REMOVE_BACK_COVER));
        assertFalse(g3.getTestTypes().contains(TestType.FINGERPRINT));
    }

    @Test
    public void aModelThatNoDescriptorClaimsGetsTheGenericOne() {
        // Any model string that no descriptor claims falls back to the generic descriptor.
        assertTrue(descriptorFor("Unknown Phone 1") instanceof GenericDeviceDescriptor);
    }
}
