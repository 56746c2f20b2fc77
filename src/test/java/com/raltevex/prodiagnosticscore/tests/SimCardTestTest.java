/*
 * Drives the SIM card test and the SIM card removal test through Robolectric's telephony shadow,
 * changing the SIM state while a run is live and waiting for the verdict to follow. Each run
 * starts after the first state is set and is watched through ConnectivityTestRun, whose await
 * polls until the expected result appears. Because a FAIL is followed by a PASS on the same run,
 * the test has to keep reading the state rather than decide once. The two-slot case first installs
 * the descriptor of a two-slot phone, so that each slot's state is looked at.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptorFactory;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The SIM card test (a SIM must be there) and the SIM card removal test (it must be gone), on a
 * phone with one SIM slot and on one with two.
 */
@RunWith(RobolectricTestRunner.class)
public class SimCardTestTest {

    /**
     * The TestEnvironment rule wraps every test method here, so the setup and the waits it
     * provides hold for each case.
     */
    @Rule
    public TestEnvironment env = new TestEnvironment();

    /**
     * The shadow is kept so that each test can change what the TelephonyManager reports while the
     * diagnostic test is running.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager telephony =
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

    @org.junit.Test
    public void aMissingSimFailsUntilOneIsInserted() {
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // The operator is set before the run so that the operator line can be checked once the SIM
        // turns READY; on its own it does not make the test pass, as the FAIL await shows.
        telephony.setSimOperator("310260");
        ConnectivityTestRun run = new ConnectivityTestRun("SimCardTest");
        run.await(TestExecutionResult.FAIL);

        // The state changes on the same run, with no restart, so the PASS await checks that the
        // running test notices the change.
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);

        run.await(TestExecutionResult.PASS);
        // awaitResults waits until this text appears somewhere in the result string; the text is
        // the operator label resource followed by the operator name.
        run.awaitResults(app.getString(R.string.sim_card_test_operator) + " T-Mobile");
    }

    @org.junit.Test
    public void removalPassesOnlyWithoutASim() {
        // The removal test inverts the check: a READY SIM gives FAIL until the state becomes
        // ABSENT.
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        ConnectivityTestRun run = new ConnectivityTestRun("SimCardRemoveTest");
        run.await(TestExecutionResult.FAIL);

        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);

        run.await(TestExecutionResult.PASS);
    }

    @org.junit.Test
    public void onTwoSlotsEitherSlotFailsTheTest() {
        dualSimPhone();
        telephony.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        telephony.setSimState(1, TelephonyManager.SIM_STATE_READY);
        ConnectivityTestRun run = new ConnectivityTestRun("SimCardTest");
        // With two slots the result reports the slot count through the multi-SIM format, here 2,
        // and one absent slot is enough for FAIL.
        run.awaitResults(String.format(app.getString(R.string.sim_card_test_state_multi_sim), 2));
        run.await(TestExecutionResult.FAIL);
        // The first test is stopped before the removal test starts, so only one test is current at
        // a time.
        ConnectivityTestRun.stopCurrentTest();

        // Slot 0 now holds a SIM, so the removal test fails even though slot 1 is empty; it passes
        // only after both slots are ABSENT.
        telephony.setSimState(0, TelephonyManager.SIM_STATE_READY);
        telephony.setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        run = new ConnectivityTestRun("SimCardRemoveTest");
        run.await(TestExecutionResult.FAIL);

        telephony.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        run.await(TestExecutionResult.PASS);
    }

    /** A debug build on a dual-SIM phone, whose descriptor the program looks up as at its start. */
    private void dualSimPhone() {
        // The order matters: the model and debug mode must be in place before the factory looks up
        // the descriptor, which is then installed in the manager that the tests read.
        ShadowBuild.setModel("S500A");
        ProDiagnosticsCore.getInstance().setDebugMode(true);
        DeviceDescriptorManager.getInstance().setDeviceDescriptor(
                new DeviceDescriptorFactory(app).getDescriptorForCurrentDevice());
    }
}
