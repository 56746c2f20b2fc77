/*
 * Tests the state machine behind Test through a subclass whose states name its own methods, each
 * of which logs a step into a shared list. The JUnit thread starts a run and then polls the
 * environment until the states have run, been stopped, or been suspended and resumed. It then
 * checks the order of the steps, the thread they ran on, and the timing. The states and the test
 * read the same fields from different threads, so those fields are thread-safe lists or volatile.
 */
package com.raltevex.prodiagnosticscore.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestStateMachineTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    /** A test whose states record what ran, where and when. */
    public static class RecordingTest extends Test {
        /**
         * The states run off the JUnit thread while the test reads this list, so a copy-on-write
         * list lets both sides use it without locking.
         */
        final List<String> steps = new CopyOnWriteArrayList<>();
        /**
         * Volatile so that values written on the state thread are seen by the JUnit thread that
         * asserts on them.
         */
        volatile Thread stateThread;
        volatile long startedAt;
        volatile long timerRanAt;
        /**
         * Milliseconds handed to the timer state; the first test checks that the timed state ran
         * at least this long after first.
         */
        long delay = 200;

        @Override public TestTypes.TestType getTestType() { return TestTypes.TestType.INFO; }
        @Override public TestSupport getTestSupport() { return TestSupport.ENABLED; }
        @Override public Class<? extends TestActivity> getActivityClass() { return BasicTestActivity.class; }
        @Override public void teardown() { steps.add("teardown"); }

        @Override public void setup() {
            // Calls the parent setup before logging, so "setup" is always the first entry, ahead
            // of every state.
            super.setup();
            steps.add("setup");
        }

        @Override public TestState getPreconditionState() {
            return new TestState(this, "PRECONDITION", "precondition");
        }

        @Override public TestState getFirstRunState() {
            return new TestState(this, "FIRST", "first");
        }

        public TestState precondition() {
            steps.add("precondition");
            // The expected order in the first test shows that a null from the precondition leads
            // on to the first run state rather than ending the run.
            return null;
        }

        public TestState first() {
            stateThread = Thread.currentThread();
            startedAt = System.nanoTime();
            steps.add("first");
            // Hands control to a timer state that runs timed() once delay milliseconds have
            // passed, unless the run is stopped or suspended first.
            return new TimerTestState(this, "TIMED", "timed", delay);
        }

        public TestState timed() {
            timerRanAt = System.nanoTime();
            steps.add("timed");
            // A null from the last state ends the run, which is what the first test waits for
            // through isRunning().
            return null;
        }
    }

    private static RecordingTest newTest() {
        RecordingTest test = new RecordingTest();
        // init() is called before each runTest(), here and in every test below.
        test.init();
        return test;
    }

    @org.junit.Test
    public void statesRunInOrderOnTheirOwnThreadAndTeardownComesWithStop() {
        RecordingTest test = newTest();
        test.runTest();
        // Polls for up to 5000 ms until the run has ended on its own.
        TestEnvironment.idleUntil(() -> !test.isRunning(), 5000);

        assertEquals(List.of("setup", "precondition", "first", "timed"), test.steps);
        assertNotEquals(Thread.currentThread(), test.stateThread);
        // Converts nanoseconds to whole milliseconds; for example, a gap of 200_400_000 ns gives
        // 200, which passes against a delay of 200.
        assertTrue((test.timerRanAt - test.startedAt) / 1_000_000 >= test.delay);

        // Teardown is not logged when the states end, only on stop, so after this call the list
        // has five entries with teardown last.
        test.stopAndWait();
        assertEquals("teardown", test.steps.get(test.steps.size() - 1));
        assertEquals(5, test.steps.size());
    }

    @org.junit.Test
    public void stopDuringADelayEndsTheRunWithoutTheTimedState() {
        RecordingTest test = newTest();
        // A one-minute delay keeps the timer from firing, so the stop is sure to land while the
        // timer is pending.
        test.delay = 60_000;
        test.runTest();
        TestEnvironment.idleUntil(() -> test.steps.contains("first"), 5000);
        assertTrue(test.isRunning());

        long before = System.currentTimeMillis();
        test.stopAndWait();
        // Stopping within 5 s shows that the stop breaks into the pending delay instead of waiting
        // it out.
        assertTrue(System.currentTimeMillis() - before < 5000);
        assertFalse(test.steps.contains("timed"));
        assertEquals("teardown", test.steps.get(test.steps.size() - 1));
    }

    @org.junit.Test
    public void aSuspendedMachineWaitsUntilResumed() throws InterruptedException {
        RecordingTest test = newTest();
        test.runTest();
        TestEnvironment.idleUntil(() -> test.steps.contains("first"), 5000);
        test.suspendTest();
        // Sleeps twice the delay (400 ms with the default 200), long enough that the timed state
        // would have run had the suspend not held it back.
        Thread.sleep(test.delay * 2);
        assertFalse(test.steps.contains("timed"));

        // After a resume, the pending timer state goes on and timed() runs within the 5 s poll.
        test.resumeTest();
        TestEnvironment.idleUntil(() -> test.steps.contains("timed"), 5000);
        test.stopAndWait();
    }
}
