package com.raltevex.prodiagnosticscore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import com.raltevex.desktopcommunicationlibrary.CommunicationQueue;
import com.raltevex.desktopcommunicationlibrary.DesktopCommunication;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.protobuf.communication.ServerCommunicationLine;
import com.raltevex.recell.device.android.cellmd.BuildConfig;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        for (String key : new String[] {"fingerprintURL", "cmURL", "mobileRecordingURL", "applicationAfterSalesURL", "recordingURL"}) {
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

    /**
     * Restarts the program as its build for another flavour starts it: CellMD hands the core that
     * flavour (as "prodiagnostics" starts the desktop link), then goes on as usual.
     */
    public static void restartProgram(String flavour) {
        dropSingletons();
        ProDiagnosticsCore.init(RuntimeEnvironment.getApplication(), BuildConfig.BUILD_TYPE, flavour, BuildConfig.VERSION_NAME);
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void dropSingletons() {
        ProDiagnosticsCore core = ProDiagnosticsCore.getInstance();
        if (core != null && core.getTestRunController() != null && core.getTestRunController().getCurrentTest() != null) {
            core.getTestRunController().getCurrentTest().stopAndWait();
        }
        if (core != null) {
            closeLinks(core);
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
     * Closes the robot and desktop links as the end of the process would: their sockets, the
     * queue's monitors, the line's pings and the daemon that resets a lost line for the life of
     * the process.
     */
    @SuppressWarnings("deprecation")
    private static void closeLinks(ProDiagnosticsCore core) {
        try {
            if (core.getRobotCommunication() != null) {
                core.getRobotCommunication().close();
            }
            CommunicationQueue queue = core.getCommunicationQueue();
            if (queue == null) {
                return;
            }
            DesktopCommunication desktop = queue.getDesktopCommunication();
            try {
                ((Thread) field(desktop, "connectionDeamon")).stop();
            } catch (UnsupportedOperationException e) {
                // a newer JDK can't stop a thread: the daemon then waits on, resetting nothing
            }
            ServerCommunicationLine line = (ServerCommunicationLine) field(desktop, "communicationLine");
            Thread closing = new Thread(line::killConnection);
            closing.start();
            // a line that waits for the desktop waits in accept until its socket closes
            while (closing.isAlive()) {
                ServerSocket socket = (ServerSocket) field(line, "serverSocket");
                if (socket != null) {
                    socket.close();
                }
                closing.join(50);
            }
            for (Object executor : new Object[] {field(line, "scheduler"), field(queue, "connectionMonitor"), field(queue, "queueMonitor")}) {
                if (executor != null) {
                    ((ExecutorService) executor).shutdownNow();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The activity that the intent names, to be created as Android creates it for that intent. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> activityFor(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that the program started last, created as Android creates it. */
    public static Activity startedActivity() {
        return activityFor(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /**
     * Waits until the test's state thread has set the test up and sleeps until its next poll, so
     * that the setup clears no key press that comes after.
     */
    public static void awaitPolling(Test test) {
        idleUntil(() -> {
            try {
                Field machine = Test.class.getDeclaredField("stateMachine");
                machine.setAccessible(true);
                Object stateMachine = machine.get(test);
                // none while the test waits to be started or after it was stopped
                Thread.State state = stateMachine == null ? Thread.State.TERMINATED : ((Thread) field(stateMachine, "thread")).getState();
                return state == Thread.State.TIMED_WAITING || state == Thread.State.TERMINATED;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }, 5000);
    }

    /**
     * Runs the main looper until the condition holds, while the test's own threads go on.
     */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        // a busy machine runs the program's threads slower than the waits assume
        long end = System.currentTimeMillis() + timeoutMs * 4;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMs * 4 + " ms");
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
