/*
 * Checks that no SIM card is inserted: a slot passes only when its state reads as absent, and any
 * other state fails, including unknown and states without their own case. setup gets the telephony
 * manager and, when the device descriptor asks for it, registers a receiver for SIM state
 * broadcasts. updateSimCardInfo then polls every 500 ms, calling getSimCardInfo once per slot to
 * build HTML result text and set the system result. On multi SIM devices, slot index 0 stores its
 * result in firstSlotResult and the call for slot index 1 combines both. teardown unregisters the
 * receiver if setup registered one.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;
import com.mediatek.telephony.TelephonyManagerEx;

/**
 * Verify that there is no SIM card in the unit
 *
 */

public class SimCardRemoveTest extends Test {
    /**
     * Obtained in setup; if it is null, updateSimCardInfo fails the test at once and does not
     * schedule another check.
     */
    private TelephonyManager telephonyManager;
    /**
     * Read once in init. Its flags choose how the SIM state is read, whether a restart note is
     * shown and whether one or two slots are checked.
     */
    private DeviceDescriptor deviceDescriptor;
    /**
     * Set only when the descriptor uses the intent, so teardown unregisters only a receiver that
     * setup actually registered.
     */
    private BroadcastReceiver simStateReceiver;

    // SIM state reported by the broadcast receiver; -1 until the first state change is received
    private int simState = -1;

    // Result of slot index 0, held until slot index 1 is read
    private TestResult.TestExecutionResult firstSlotResult;

    @Override
    public void init() {
        super.init();
        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.sim_card_remove_test_label);
        setDescription(R.string.sim_card_remove_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_sim_card.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_sim_card.png"));
        setDetailsImage("images/test_panels/sim_card_test.png");
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return BasicTestActivity.class;
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.SIM_CARD_REMOVE;
    }

    @Override
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }

    @Override
    public boolean doesRunInBackground() {
        return true;
    }

    @Override
    public void setup() {
        super.setup();

        telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Maps the broadcast's "ss" extra to a TelephonyManager state. The hot-swap absent value
        // becomes ABSENT, and READY, IMSI and LOADED become READY. Any other value becomes
        // UNKNOWN, which fails this test.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
                    String simState = intent.getStringExtra("ss");
                    if (simState.equals("ICC_HOT_SWAP_ABSENT")) {
                        SimCardRemoveTest.this.simState = TelephonyManager.SIM_STATE_ABSENT;
                    } else if (simState.equals("READY") || simState.equals("IMSI")
                            || simState.equals("LOADED")) {
                        SimCardRemoveTest.this.simState = TelephonyManager.SIM_STATE_READY;
                    } else {
                        SimCardRemoveTest.this.simState = TelephonyManager.SIM_STATE_UNKNOWN;
                    }
                } // else not SIM_STATE_CHANGED
            }
        };

        IntentFilter intentFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");

        // Without this registration simState stays -1, but that only matters when the descriptor
        // uses the intent, and then the receiver is always registered.
        if (deviceDescriptor.useIntentForSimCardTest()) {
            // Registered on the application context rather than the test context; teardown
            // unregisters it from that same application context.
            ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(receiver,
                    intentFilter);
            // Kept so teardown can find it. When the intent is not used, the anonymous receiver is
            // simply dropped without ever being registered.
            simStateReceiver = receiver;
        }
    }

    @Override
    public void teardown() {
        // Clearing the field afterwards means a second teardown call does nothing.
        if (simStateReceiver != null) {
            ProDiagnosticsCore.getInstance().getApplicationContext().unregisterReceiver(simStateReceiver);
            simStateReceiver = null;
        }
    }

    @Override
    public boolean isImageAutoRotate() {
        return false;
    }

    @Override
    public boolean isSubjective() {
        return false;
    }

    @Override
    public boolean isSuspendable() {
        return true;
    }

    @Override
    public TestState getFirstRunState() {
        // The test starts directly in updateSimCardInfo, since getPreconditionState returns null.
        return new TestState(this, "UPDATE_SIM_CARD_INFO", "updateSimCardInfo");
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }

    /**
     * Builds the result text from the optional restart note and one block per slot, then schedules
     * itself again after 500 ms. The shown state and the system result therefore follow SIM
     * insertion or removal for as long as the test runs.
     */
    public TestState updateSimCardInfo() {
        // Only this path ends the polling, with FAIL and the access failure text; every other path
        // returns a timer state for the next check.
        if (telephonyManager == null) {
            logger.log(Logger.Level.ERROR, "Could not instantiate telephony manager.");
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            setResults(getContext().getString(R.string.sim_card_test_access_fail));
            return null;
        }

        // Special case: if we rely on the intent but have not yet received a state change, check
        // again in 500 milliseconds.
        if (deviceDescriptor.useIntentForSimCardTest() && simState == -1) {
            
            return new TimerTestState(this, "UPDATE_SIM_CARD_INFO", "updateSimCardInfo", 500);
        }

        StringBuilder buf = new StringBuilder();
        // The restart note comes first and is followed by two HTML line breaks before the slot
        // text.
        if (deviceDescriptor.shouldRestartAfterSimCardInsert()) {
            buf.append(getContext().getString(R.string.sim_card_remove_restart)).append("<br>")
                    .append("<br>");
        }
        // On multi SIM devices the result is set once both slots are read, and either slot's FAIL
        // fails the test.
        if (deviceDescriptor.hasMultiSim()) {
            // Slot 0 must be read before slot 1, because the slot 1 call combines its own result
            // with the firstSlotResult stored here.
            buf.append(getSimCardInfo(0));
            buf.append("<br>").append("<br>");
            buf.append(getSimCardInfo(1));
        } else {
            // Index -1 makes getSimCardInfo set the system result directly from this single read.
            buf.append(getSimCardInfo(-1));
        }
        setResults(buf.toString());

        return new TimerTestState(this, "UPDATE_SIM_CARD_INFO", "updateSimCardInfo", 500);
    }

    // viewIndex is the SIM slot index (0 means slot 1), -1 on single SIM devices.
    public String getSimCardInfo(int viewIndex) {
        // Returns one HTML line made of a state label, the state text and a pass or fail marker.
        // Only SIM_STATE_ABSENT gives PASS; every other case fails.
        TestResult.TestExecutionResult result = TestResult.TestExecutionResult.INCOMPLETE;
        int currentSimState = TelephonyManager.SIM_STATE_UNKNOWN;
        // Multi SIM takes precedence: TelephonyManagerEx is asked for the slot state even when the
        // descriptor also uses the intent. In that case the broadcast value only decides when
        // polling begins.
        if (deviceDescriptor.hasMultiSim()) {
            TelephonyManagerEx mSimManager = new TelephonyManagerEx(getContext());
            currentSimState = mSimManager.getSimState(viewIndex);
        } else if (deviceDescriptor.useIntentForSimCardTest()) {
            // When reached through updateSimCardInfo this is never -1, because that method waits
            // until the receiver has reported a state.
            currentSimState = simState;
        } else {
            currentSimState = telephonyManager.getSimState();
        }

        StringBuilder buf = new StringBuilder();
        if (deviceDescriptor.hasMultiSim()) {
            // The label shows viewIndex + 1, so slot index 0 appears as 1 and index 1 appears as
            // 2.
            buf.append(String.format(getContext().getString(R.string.sim_card_test_state_multi_sim),
                                     viewIndex + 1));
        } else {
            buf.append(getContext().getString(R.string.sim_card_test_state));
        }
        buf.append(" ");
        switch (currentSimState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                buf.append(getContext().getString(R.string.sim_card_test_absent));
                result = TestResult.TestExecutionResult.PASS;
                break;

            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                buf.append(getContext().getString(R.string.sim_card_test_pin_required));
                result = TestResult.TestExecutionResult.FAIL;
                break;

            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                buf.append(getContext().getString(R.string.sim_card_test_puk_required));
                result = TestResult.TestExecutionResult.FAIL;
                break;

            case TelephonyManager.SIM_STATE_READY:
                buf.append(getContext().getString(R.string.sim_card_test_ready));
                result = TestResult.TestExecutionResult.FAIL;
                break;

            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                buf.append(getContext().getString(R.string.sim_card_test_network_locked));
                result = TestResult.TestExecutionResult.FAIL;
                break;

            case TelephonyManager.SIM_STATE_UNKNOWN:
            default:
                buf.append(getContext().getString(R.string.sim_card_test_unknown));
                result = TestResult.TestExecutionResult.FAIL;
                break;
        }
        if (result != TestResult.TestExecutionResult.FAIL) {
            result = TestResult.TestExecutionResult.PASS;
        }
        buf.append(" - ");
        if (result == TestResult.TestExecutionResult.PASS) {
            buf.append(getContext().getString(R.string.pass_html));
        } else {
            buf.append(getContext().getString(R.string.fail_html));
        }

        // Example: slot 0 FAIL and slot 1 ABSENT gives FAIL; slot 0 ABSENT and slot 1 READY gives
        // FAIL; both ABSENT gives PASS. For index -1 the firstSlotResult check is false, so the
        // single result is set as is.
        if (viewIndex == 0) {
            firstSlotResult = result;
        } else {
            setSystemResult(viewIndex == 1 && firstSlotResult == TestResult.TestExecutionResult.FAIL
                    ? TestResult.TestExecutionResult.FAIL : result);
        }
        return buf.toString();
    }

}
