/*
 * Checks the SIM card state against a configurable list of fail states and reports the operator
 * name and SIM serial number for each slot. setup fills in a default list of absent and unknown
 * unless setArgument already supplied one, and registers a SIM state broadcast receiver when the
 * device descriptor asks for it. updateSimCardInfo polls every 500 ms and calls getSimCardInfo per
 * slot to build HTML result text. On multi SIM devices, slot index 0 stores its result and slot
 * index 1 combines both into the system result. teardown unregisters any receiver setup
 * registered, and getPermissions requests READ_PHONE_STATE.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.Manifest;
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
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.SIMUtils;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;
import com.mediatek.telephony.TelephonyManagerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Verify that there is a SIM card in the unit and returns information about it.
 * 
 * The device descriptor determines how the SIM card state is read: through a broadcast intent
 * receiver, through the Mediatek API on multi SIM devices, or through the telephony manager.
 */

public class SimCardTest extends Test {
    /**
     * Name of the argument whose element list replaces the default fail states. Its entries are
     * matched against the lowercase keys used in getSimCardInfo: absent, pinrequired, pukrequired,
     * ready, networklocked and unknown.
     */
    public static final String FAIL_STATES_ARGUMENT = "failStates";

    private TelephonyManager telephonyManager;
    /**
     * Keys of SIM states that fail the test; a state whose key is not listed passes.
     */
    private List<String> failStates;
    private DeviceDescriptor deviceDescriptor;

    // SIM state reported by the broadcast receiver; -1 until the first state change is received
    private int simState = -1;

    // Receiver registered in setup when the descriptor relies on the intent; null otherwise
    private BroadcastReceiver simStateReceiver;

    // Result of slot index 0, held until slot index 1 is read
    private TestResult.TestExecutionResult firstSlotResult;

    @Override
    public void init() {
        super.init();

        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.sim_card_test_label);
        setDescription(R.string.sim_card_test_description);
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
        return TestTypes.TestType.SIM_CARD;
    }

    @Override
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }

    @Override
    public void setup() {
        super.setup();

        telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Filled only when no list came from setArgument, so a configured list is kept as is. An
        // empty configured list makes every state pass.
        if (failStates == null) {
            failStates = new ArrayList<String>();

            // By default fail if no sim found or if the sim could not be read
            failStates.add("absent");
            failStates.add("unknown");
        }

        // Maps the broadcast's "ss" extra to a TelephonyManager state. The hot-swap absent value
        // becomes ABSENT, and READY, IMSI and LOADED become READY. Any other value becomes
        // UNKNOWN, which fails under the default list.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {

                    String simState = intent.getStringExtra("ss");
                    if (simState.equals("ICC_HOT_SWAP_ABSENT")) {
                        SimCardTest.this.simState = TelephonyManager.SIM_STATE_ABSENT;
                    } else if (simState.equals("READY") || simState.equals("IMSI")
                            || simState.equals("LOADED")) {
                        SimCardTest.this.simState = TelephonyManager.SIM_STATE_READY;

                    } else {
                        SimCardTest.this.simState = TelephonyManager.SIM_STATE_UNKNOWN;
                    }
                } // else not SIM_STATE_CHANGED
            }
        };
        IntentFilter intentFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");

        if (deviceDescriptor.useIntentForSimCardTest()) {
            // Registered on the application context, and teardown unregisters it from that same
            // context. Without it simState stays -1, which only matters when the descriptor uses
            // the intent.
            ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(receiver,
                    intentFilter);
            // Kept so teardown can find it; when the intent is not used, the anonymous receiver is
            // dropped without being registered.
            simStateReceiver = receiver;
        }
    }

    @Override
    public void teardown() {
        // Clearing the field afterwards means a second teardown call does nothing.
        if (simStateReceiver != null) {
            ProDiagnosticsCore.getInstance().getApplicationContext()
                    .unregisterReceiver(simStateReceiver);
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
    public TestState getPreconditionState() {
        return null;
    }

    @Override
    public TestState getFirstRunState() {
        return new TestState(this, "UPDATE_SIM_CARD_INFO", "updateSimCardInfo");
    }

    /**
     * Builds the result text from the optional restart note and one block per slot, then
     * reschedules itself after 500 ms so a SIM inserted or removed during the test changes the
     * shown result. Only a missing telephony manager ends the polling, with FAIL.
     */
    public TestState updateSimCardInfo() {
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
        // blocks.
        if (deviceDescriptor.shouldRestartAfterSimCardInsert()) {
            buf.append(getContext().getString(R.string.sim_card_test_restart)).append("<br>")
                    .append("<br>");
        }
        // On multi SIM devices the result is set once both slots are read, and either slot's FAIL
        // fails the test.
        if (deviceDescriptor.hasMultiSim()) {
            // Slot 0 must be read first, because the slot 1 call combines its own result with the
            // stored firstSlotResult.
            buf.append(getSimCardInfo(0));
            buf.append("<br>").append("<br>");
            buf.append(getSimCardInfo(1));
        } else {
            buf.append(getSimCardInfo(-1));
        }
        setResults(buf.toString());

        // Done; update state occasionally in case of SIM state change
        
        return new TimerTestState(this, "UPDATE_SIM_CARD_INFO", "updateSimCardInfo", 500);
    }

    // viewIndex is the SIM slot index (0 means slot 1), -1 on single SIM devices
    public String getSimCardInfo(int viewIndex) {
        // Stays INCOMPLETE only when the state's key is not in failStates, and is then turned into
        // PASS after the switch.
        TestResult.TestExecutionResult result = TestResult.TestExecutionResult.INCOMPLETE;
        // Created only on multi SIM devices. The operator and serial lookups below use it under
        // the same hasMultiSim check, so it is non-null wherever it is used.
        TelephonyManagerEx mSimManager = null;
        int currentSimState = TelephonyManager.SIM_STATE_UNKNOWN;

        // Multi SIM takes precedence over the intent: TelephonyManagerEx is queried per slot even
        // when the descriptor also uses the broadcast. In that case the broadcast only gates when
        // polling begins.
        if (deviceDescriptor.hasMultiSim()) {
            mSimManager = new TelephonyManagerEx(getContext());
            currentSimState = mSimManager.getSimState(viewIndex);
        } else if (deviceDescriptor.useIntentForSimCardTest()) {
            currentSimState = simState;
        } else {
            currentSimState = telephonyManager.getSimState();
        }

        StringBuilder buf = new StringBuilder();
        if (deviceDescriptor.hasMultiSim()) {
            buf.append(String.format(getContext().getString(R.string.sim_card_test_state_multi_sim),
                                     viewIndex + 1));
        } else {
            buf.append(getContext().getString(R.string.sim_card_test_state));
        }
        buf.append(" ");
        // Example with the default list: PIN_REQUIRED appends its text, but pinrequired is not
        // listed, so the result stays INCOMPLETE and becomes PASS. ABSENT is listed, so it fails.
        switch (currentSimState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                buf.append(getContext().getString(R.string.sim_card_test_absent));
                if (failStates.contains("absent")) {
                    result = TestResult.TestExecutionResult.FAIL;
                }
                break;

            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                buf.append(getContext().getString(R.string.sim_card_test_pin_required));
                if (failStates.contains("pinrequired")) {
                    result = TestResult.TestExecutionResult.FAIL;
                }
                break;

            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                buf.append(getContext().getString(R.string.sim_card_test_puk_required));
                if (failStates.contains("pukrequired")) {
                    result = TestResult.TestExecutionResult.FAIL;
                }
                break;

            case TelephonyManager.SIM_STATE_READY:
                buf.append(getContext().getString(R.string.sim_card_test_ready));
                if (failStates.contains("ready")) {
                    result = TestResult.TestExecutionResult.FAIL;
                }
                break;

            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                buf.append(getContext().getString(R.string.sim_card_test_network_locked));
                if (failStates.contains("networklocked")) {
                    result = TestResult.TestExecutionResult.FAIL;
                }
                break;

            // Also catches any state value without its own case, including the receiver's UNKNOWN
            // mapping, and judges it by the unknown key.
            case TelephonyManager.SIM_STATE_UNKNOWN:
            default:
                buf.append(getContext().getString(R.string.sim_card_test_unknown));
                if (failStates.contains("unknown")) {
                    result = TestResult.TestExecutionResult.FAIL;
                }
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
        buf.append("<br>");

        // The operator and serial lines are added whatever the result, so a failing absent slot
        // still shows whatever these lookups return.
        buf.append(getContext().getString(R.string.sim_card_test_operator)).append(" ");
        if (deviceDescriptor.hasMultiSim()) {
            buf.append(mSimManager.getSimOperatorName(viewIndex));
        } else {
            buf.append(SIMUtils.getCarrier());
        }
        buf.append("<br>");

        buf.append(getContext().getString(R.string.sim_card_test_id)).append(" ");
        if (deviceDescriptor.hasMultiSim()) {
            buf.append(mSimManager.getSimSerialNumber(viewIndex));
        } else {
            buf.append(telephonyManager.getSimSerialNumber());
        }

        // Example: slot 0 FAIL and slot 1 PASS gives FAIL, and both PASS gives PASS. For index -1
        // the firstSlotResult check is false, so the single result is set directly.
        if (viewIndex == 0) {
            firstSlotResult = result;
        } else {
            setSystemResult(viewIndex == 1 && firstSlotResult == TestResult.TestExecutionResult.FAIL
                    ? TestResult.TestExecutionResult.FAIL : result);
        }
        return buf.toString();
    }

    @Override
    public List<String> getPermissions() {
        // The SIM serial number and SIM state lookups above are the reason for requesting
        // READ_PHONE_STATE.
        List<String> list = new ArrayList<String>();
        list.add(Manifest.permission.READ_PHONE_STATE);
        return list;
    }

    @Override
    public boolean setArgument(Argument argument) {
        // Argument.getList turns the argument's elements into the fail-state list. If this runs
        // before setup, setup keeps this list instead of the default.
        if (argument.equals(FAIL_STATES_ARGUMENT)) {
            failStates = Argument.getList(argument.getElements());
            return true;
        } else {
            return super.setArgument(argument);
        }
    }

    @Override
    public int getInstructionDialogMessage() {
        return R.string.sim_card_test_instruction_dialog;
    }
}
