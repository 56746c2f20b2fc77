package com.raltevex.prodiagnosticscore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import com.raltevex.prodiagnosticscore.utils.PreferencesManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared test support. Robolectric keeps one class loader for all tests, so the program's
 * singletons would outlive the Application of the test that made them; {@link #after()} drops them
 * so that the next test starts the program afresh, as a new process would.
 */
public class TestEnvironment extends ExternalResource {

    private static final String[][] SINGLETONS = {
            {"com.raltevex.prodiagnosticscore.ProDiagnosticsCore", "instance"},
            {"com.raltevex.prodiagnosticscore.framework.configuration.FailCodesManager", "instance"},
            {"com.raltevex.prodiagnosticscore.framework.configuration.TestDefinitionsManager", "instance"},
            {"com.raltevex.prodiagnosticscore.framework.configuration.DeviceArgumentsManager", "instance"},
            {"com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager", "instance"},
            {"com.raltevex.prodiagnosticscore.framework.configuration.TestExclusionsManager", "sharedInstance"},
            {"com.raltevex.prodiagnosticscore.framework.configuration.TestInclusionsManager", "sharedInstance"},
            {"com.raltevex.prodiagnosticscore.framework.configuration.UserAuditCategoriesManager", "sharedInstance"},
            {"com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager", "sharedInstance"},
            {"com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor", "sharedTestTypes"},
            {"com.raltevex.prodiagnosticscore.utils.PreferencesManager", "sharedPreferences"},
            {"com.raltevex.desktopcommunicationlibrary.LibraryPreferencesManager", "preferences"},
            {"com.raltevex.prodiagnosticscore.utils.ExternalStorage", "instance"},
            {"com.raltevex.prodiagnosticscore.utils.DeviceProperties", "instance"},
            {"com.raltevex.prodiagnosticscore.utils.ScreenOrientationManager", "instance"},
            {"com.raltevex.prodiagnosticscore.framework.test.WizardTestTypes", "labelResourceMap"},
            {"com.raltevex.prodiagnosticscore.framework.communication.FingerprintCommunication", "instance"},
            {"com.raltevex.prodiagnosticscore.framework.communication.MobileRecordingCommunication", "instance"},
            {"com.raltevex.prodiagnosticscore.framework.communication.CMCommunication", "instance"},
            {"com.raltevex.prodiagnosticscore.framework.communication.PDMCommunication", "instance"},
    };

    /** A port on this machine where nothing listens. */
    public static final String CLOSED_PORT = "http://127.0.0.1:1/";

    /**
     * No test reaches a real service: until a test starts a stand-in and points a setting at it,
     * every service's address is a closed port on this machine.
     */
    @Override
    protected void before() {
        for (String key : new String[] {"fingerprintURL", "cmURL", "mobileRecordingURL", "applicationAfterSalesURL"}) {
            PreferencesManager.putString(key, CLOSED_PORT);
        }
    }

    /**
     * Stops the test that is still running and shows what its thread posted to the screen, so that
     * nothing of it reaches the next test, then drops the program's singletons.
     */
    @Override
    protected void after() {
        if (ProDiagnosticsCore.getInstance() != null) {
            ProDiagnosticsCore.getInstance().getTestRunController().stopTest();
            shadowOf(Looper.getMainLooper()).idle();
        }
        dropSingletons();
    }

    /**
     * Restarts the program as a new process would start it, keeping its files and preferences:
     * for instance after a test fitted the phone with hardware that the program looks for at its
     * start.
     */
    public static void restartProgram() {
        dropSingletons();
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void dropSingletons() {
        ProDiagnosticsCore core = ProDiagnosticsCore.getInstance();
        if (core != null && core.getTestRunController() != null && core.getTestRunController().getCurrentTest() != null) {
            core.getTestRunController().getCurrentTest().stopAndWait();
        }
        for (String[] singleton : SINGLETONS) {
            try {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ClassNotFoundException e) {
                // not in the build
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the main looper until the condition holds, while the test's own threads go on.
     */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMs + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
