/*
 * Checks the feature tests that the wizard offers for a given maker and model. The maker and model
 * are set through ShadowBuild, and the program is restarted so that WizardTestTypes builds its
 * lists for that device. The helper also checks that every listed sensor and feature test has a
 * label string in the resources.
 */
package com.raltevex.prodiagnosticscore.framework.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class WizardTestTypesTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    /** The wizard's feature tests for the phone of this maker and model, as the program started on it lists them. */
    private static List<TestType> featureTestsOn(String manufacturer, String model) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        // Restarts the program after the maker and model are set, so that the lists are built for
        // the new device.
        TestEnvironment.restartProgram();
        List<TestType> tests = WizardTestTypes.getAllFeatureTests();
        // every test that the wizard lists has its label
        List<TestType> listed = WizardTestTypes.getAllSensorTests();
        // The sensor list gets the feature tests added to it, so that a single loop checks the
        // labels of both.
        listed.addAll(tests);
        for (TestType type : listed) {
            // The type's name is the assertion message, so a failure shows which test lacks a
            // label.
            assertNotNull(type.name(), RuntimeEnvironment.getApplication().getString(WizardTestTypes.getTestName(type)));
        }
        return tests;
    }

    @Test
    public void theFeatureTestsFollowTheMakerAndTheKindOfDevice() {
        List<TestType> samsungTablet = featureTestsOn("samsung", "SM-T818T");
        // The Samsung tablet's list starts with NFC and ends with the third microphone loopback
        // test.
        assertEquals(TestType.NFC, samsungTablet.get(0));
        assertTrue(samsungTablet.contains(TestType.S_PEN));
        assertTrue(samsungTablet.contains(TestType.GRIP_SENSOR));
        assertEquals(TestType.MICROPHONE_3_LOOPBACK, samsungTablet.get(samsungTablet.size() - 1));

        // a Samsung phone has no grip sensor test
        List<TestType> samsungPhone = featureTestsOn("SAMSUNG", "SM-G900T");
        // "samsung" and "SAMSUNG" both give the S Pen test, so the maker is matched without regard
        // to case.
        assertTrue(samsungPhone.contains(TestType.S_PEN));
        assertFalse(samsungPhone.contains(TestType.GRIP_SENSOR));

        List<TestType> htc = featureTestsOn("HTC", "HTC One");
        // The HTC list holds the HTC microphone test but neither the S Pen nor the first
        // microphone loopback test.
        assertTrue(htc.contains(TestType.HTC_MICROPHONES_TEST));
        assertFalse(htc.contains(TestType.S_PEN));
        assertFalse(htc.contains(TestType.MICROPHONE_1_LOOPBACK));
        // The HTC list holds exactly 23 tests.
        assertEquals(21 + 2, htc.size());
    }
}
