/*
 * Shared state machine for pen insertion and removal checks, set up by subclasses through
 * insertMode and a waiting message in init. setup registers a broadcast receiver on the
 * application context that records the latest pen-insert intent and its penInsert flag, and
 * teardown unregisters it. getFirstRunState shows the waiting message and enters a state polled
 * every 100 until the matching event arrives. onSuccess then marks PASS and hands off to
 * monitorSPen, which polls every 250 and turns the result to FAIL if the pen later leaves the
 * required position. The receiver callback and the state methods share lastIntent and penInserted.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;

public class SPenInsertRemoveTest extends Test {

    private boolean insertMode;
    private String waitingMessage;
    /**
     * Null until the first broadcast arrives; the wait states use it to tell "no event yet" apart
     * from penInserted's default false.
     */
    private Intent lastIntent;
    private BroadcastReceiver penReceiver;
    /**
     * Last penInsert flag received; it keeps its previous value when an intent has no extras.
     */
    private boolean penInserted;

    /**
     * Text placed before the PASS/FAIL marker by reportResult.
     */
    private String statusMessage;

    @Override
    public void init() {
        super.init();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return BasicTestActivity.class;
    }

    @Override
    public void setup() {
        super.setup();

        penReceiver = new BroadcastReceiver()  {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // The intent is stored before the extras check, so an intent without extras still
                // counts as an event even though penInserted is unchanged.
                lastIntent = intent;

                if (lastIntent.getExtras() != null) {
                    penInserted = lastIntent.getExtras().getBoolean("penInsert");
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.samsung.pen.INSERT");
        // Registered on the application context, so teardown must unregister from that same
        // context with the same receiver.
        ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(penReceiver, filter);
    }

    @Override
    public void teardown() {
        ProDiagnosticsCore.getInstance().getApplicationContext().unregisterReceiver(penReceiver);
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }

    @Override public TestState getFirstRunState() {
        // Shows the message set by the subclass through setWaitingMessage; it is null if that was
        // never called.
        setResults(waitingMessage);

        // The third argument names the method below that handles this state, so the string and the
        // method name must stay in step.
        if (insertMode) {
            return new TestState(this, "WAITING_S_PEN_INSERT", "waitingSPenInsert");
        } else {
            return new TestState(this, "WAITING_S_PEN_REMOVE", "waitingSPenRemove");
        }

    }

    @Override
    public boolean isImageAutoRotate() {
        return false;
    }

    /**
     * Waits for the S-Pen to be inserted
     */
    public TestState waitingSPenInsert() {

        // Needs both a received intent and a true flag; before any broadcast, lastIntent is null
        // and the state polls again.
        if ((lastIntent != null) && penInserted) {
            statusMessage = getContext().getString(R.string.spen_insert_test_pen_inserted);
            return new TestState(this, "ON_SUCESS", "onSuccess");
        } else {
            // Schedules this same method again with a delay of 100.
            return new TimerTestState(this, "WAITING_S_PEN_INSERT", "waitingSPenInsert",
                    100);
        }
    }

    /**
     * Waits for the S-Pen to be removed
     */
    public TestState waitingSPenRemove() {

        // The lastIntent check matters most here: penInserted starts false, so without it removal
        // would pass before any event.
        if ((lastIntent != null) && !penInserted) {
            statusMessage = getContext().getString(R.string.spen_remove_test_pen_removed);
            return new TestState(this, "ON_SUCESS", "onSuccess");
        } else {
            return new TimerTestState(this, "WAITING_S_PEN_REMOVE", "waitingSPenRemove",
                    100);
        }
    }

    /**
     * Display test result and wait for result without set timeout
     */
    public TestState onSuccess() {
        // PASS is recorded and shown once; the test then stays in monitorSPen rather than ending.
        setSystemResult(TestResult.TestExecutionResult.PASS);
        reportResult();
        return new TestState(this, "MONITOR_S_PEN", "monitorSPen");
    }

    /**
     * Display test result and wait for result without timeout
     */
    public TestState monitorSPen() {
        // Example: in insert mode, pulling the pen out afterward makes penInserted false, which
        // differs from insertMode true, so the result becomes FAIL.
        if (penInserted != insertMode) {
            setSystemResult(TestResult.TestExecutionResult.FAIL);
        }

        // Nothing here resets FAIL, so putting the pen back keeps FAIL; the message is rebuilt on
        // every poll from the current pen position.
        if (getSystemResult() == TestResult.TestExecutionResult.FAIL) {
            if (!penInserted) {
                statusMessage = getContext().getString(R.string.spen_remove_test_pen_removed);
                reportResult();
            } else {
                statusMessage = getContext().getString(R.string.spen_insert_test_pen_inserted);
                reportResult();
            }
        }

        return new TimerTestState(this, "MONITOR_S_PEN", "monitorSPen",
                250);
    }

    /**
     * Report Result
     */
    private void reportResult() {
        // Builds "status - pass/fail marker" and replaces the displayed results with it.
        StringBuilder sb = new StringBuilder();

        sb.append(statusMessage);

        sb.append(" - ");

        if (getSystemResult() == TestResult.TestExecutionResult.PASS) {
            sb.append(getContext().getString(R.string.pass_html));
        } else {
            sb.append(getContext().getString(R.string.fail_html));
        }

        setResults(sb.toString());
    }

    /**
     * Set the message to be displayed while waiting for the pen/stylus
     * to be inserted/removed
     *
     * @param waitingMessage String representation of the waiting message
     */
    void setWaitingMessage(String waitingMessage) {
        this.waitingMessage = waitingMessage;
    }

    /**
     * Set whether the Pen/Stylus should be inserted or removed
     *
     * @param insertMode true if the stylus should be inserted, false if it should be removed
     */
    void setInsertMode(boolean insertMode) {
        this.insertMode = insertMode;
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.S_PEN;
    }

    @Override
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }
}
