/*
 * Drives the fingerprint reader test along two paths. On the default Robolectric device, the test
 * follows the keyguard's secure flag once the Start button is pressed. On a model set to SM-G900T
 * with a detected reader, it waits for a simulated authentication. galaxyS5Reader must run before
 * the DefinedTestRun is created, because it changes the build values and restarts the program that
 * the run is built on. Results are read from the test's result string and system result, and
 * idleUntil polls for up to five seconds.
 */
package com.raltevex.prodiagnosticscore.tests;

import static com.raltevex.prodiagnosticscore.tests.FindMyMobileTestTest.FAIL;
import static com.raltevex.prodiagnosticscore.tests.FindMyMobileTestTest.PASS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * The fingerprint reader test: on most phones (run from the test chooser: this phone reports no
 * reader) it follows the screen lock once started; on the Galaxy models that the Samsung SDK
 * serves, it reads a finger through the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintReaderTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    /**
     * Looks up a system service from the Robolectric application so that its shadow can be
     * configured.
     */
    private static Object service(String name) {
        return RuntimeEnvironment.getApplication().getSystemService(name);
    }

    @org.junit.Test
    public void afterStartALockedPhoneFailsUntilTheLockIsRemoved() {
        DefinedTestRun run = new DefinedTestRun("FingerprintReaderTest", true);
        String instructions = "Press Settings, open Fingerprints, register a fingerprint and check that the reader "
                + "reads it, then remove the fingerprint and the screen lock.";
        // Waits up to 5000 ms for the instructions to be shown, so that the run is in its waiting
        // state before the keyguard is changed.
        TestEnvironment.idleUntil(() -> instructions.equals(run.test.getResultString()), 5000);

        // The device is marked secure before Start is pressed, so the same click both opens the
        // security settings and finds a lock set.
        shadowOf((KeyguardManager) service(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        run.activity.findViewById(R.id.startButton).performClick();
        // Reads the next activity that the application was asked to start. Its action shows that
        // Start opened the security settings screen.
        assertEquals("android.settings.SECURITY_SETTINGS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        run.await(TestExecutionResult.FAIL);
        assertEquals("A screen lock is set. Remove it with the Settings button.", run.test.getResultString());

        // Clearing the secure flag after the failure is enough to move the same run to PASS
        // without another click. This shows that the test keeps watching the lock after it has
        // failed.
        shadowOf((KeyguardManager) service(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(false);
        run.await(TestExecutionResult.PASS);
    }

    @org.junit.Test
    public void aGalaxyS5PassesOnAFingerRead() {
        ShadowFingerprintManager reader = galaxyS5Reader();

        DefinedTestRun run = new DefinedTestRun("FingerprintReaderTest");
        String swipe = "Swipe your finger over the fingerprint reader.<br><br>";
        // Once the reader is listening, the result string becomes the swipe prompt plus the
        // reading line. No verdict has been given yet.
        TestEnvironment.idleUntil(() -> (swipe + "Reading fingerprint…").equals(run.test.getResultString()), 5000);
        assertEquals(TestExecutionResult.INCOMPLETE, run.test.getSystemResult());

        // authenticationSucceeds on the shadow reports a successful read to the pending
        // authentication callback. The test then shows Fingerprint read and passes.
        reader.authenticationSucceeds();
        run.await(TestExecutionResult.PASS);
        assertEquals(swipe + "Fingerprint read", run.test.getResultString());
    }

    @org.junit.Test
    public void aGalaxyS5ReadsAFingerAfterAnotherScreenCoveredTheTest() {
        ShadowFingerprintManager reader = galaxyS5Reader();

        DefinedTestRun run = new DefinedTestRun("FingerprintReaderTest");
        String reading = "Swipe your finger over the fingerprint reader.<br><br>Reading fingerprint…";
        TestEnvironment.idleUntil(() -> reading.equals(run.test.getResultString()), 5000);
        // Cycles the activity through pause, stop, restart, start and resume, as happens when
        // another screen covers it. The reading line must come back afterwards, which shows that
        // listening resumes after the cycle.
        run.screen.pause().stop().restart().start().resume();
        TestEnvironment.idleUntil(() -> reading.equals(run.test.getResultString()), 5000);
        // Pauses 300 ms after the line reappears, so that the simulated finger arrives after
        // listening has resumed and not during the restart.
        CameraTestsTest.sleep(300);

        reader.authenticationSucceeds();
        run.await(TestExecutionResult.PASS);
    }

    /** Restarts the program on a Galaxy S5 and returns its fingerprint reader. */
    private static ShadowFingerprintManager galaxyS5Reader() {
        // The model and manufacturer are set before restartProgram, so the restarted program sees
        // this device. The reader shadow is marked as having hardware before the restart as well.
        ShadowBuild.setModel("SM-G900T");
        ShadowBuild.setManufacturer("samsung");
        ShadowFingerprintManager reader = Shadow.extract(service(Context.FINGERPRINT_SERVICE));
        reader.setIsHardwareDetected(true);
        TestEnvironment.restartProgram();
        return reader;
    }
}
