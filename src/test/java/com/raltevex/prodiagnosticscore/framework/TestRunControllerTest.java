/*
 * Drives TestRunController through a two-test suite, using the screens it starts as a user would.
 * AudioControlTest passes once both volume keys are pressed and continue is clicked.
 * PowerButtonTest fails through its fail button, which appears only after the main looper's clock
 * moves on. The tests check the session results in run order, the fail code kept for a failure,
 * the review step, resuming after a restart, repeat and skip, and that an answer arriving after
 * stopTest is ignored.
 */
package com.raltevex.prodiagnosticscore.framework;

import static com.raltevex.prodiagnosticscore.TestEnvironment.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;
import com.raltevex.prodiagnosticscore.framework.result.TestSuiteResult;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.gui.FailCodeChooserActivity;
import com.raltevex.prodiagnosticscore.gui.TestsReviewActivity;
import com.raltevex.recell.device.android.cellmd.MainActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestRunControllerTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    /**
     * Taken from the core in the setup; after restartProgram it still refers to the old core, so
     * those tests fetch the new controller from getInstance.
     */
    private TestRunController controller;

    @Before
    public void giveTheCoreATwoTestSuite() {
        // Replaces the shipped configuration with one suite that runs AudioControlTest and then
        // PowerButtonTest; the result indexes 0 and 1 below depend on this order.
        ProDiagnosticsCore.getInstance().handleTestSuites("<TestSuiteCollection name=\"root\"><TestSuite name=\"two_tests\">"
                + "<Test class=\"AudioControlTest\"/><Test class=\"PowerButtonTest\"/></TestSuite></TestSuiteCollection>");
        controller = ProDiagnosticsCore.getInstance().getTestRunController();
    }

    private void runSuite() throws Exception {
        // Starts the run; startedActivity then picks up the first test's screen that the
        // controller launched.
        controller.runTests(TestSuiteCollectionManager.getInstance().getTestSuiteCollection()
                .getTestSuite("two_tests").getTestContainer());
    }


    private void pressVolumeKeys(Activity activity) {
        // Waits first, so that the test's setup on its own thread cannot clear the key presses
        // that follow.
        TestEnvironment.awaitPolling(controller.getCurrentTest());
        // Each key gets a down event followed by an up event: volume up first, then volume down.
        for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    private List<TestResult> sessionResults() {
        // Holds the current session's results in the order the tests ended, one entry per ending.
        return controller.getTestResultContainer().getCurrentTestSession().getTestResultList();
    }

    @org.junit.Test
    public void aSuiteRunsToItsEndWithOneTestPassedAndOneFailed() throws Exception {
        runSuite();
        Activity first = startedActivity();
        Test audioControl = controller.getCurrentTest();
        pressVolumeKeys(first);
        // The test's own thread sets the system result, so the main looper is idled until PASS
        // appears, for at most 5000 ms times 4.
        TestEnvironment.idleUntil(() -> audioControl.getSystemResult() == TestExecutionResult.PASS, 5000);
        first.findViewById(R.id.continueButton).performClick();

        Activity second = startedActivity();
        assertEquals("PowerButtonTest", controller.getCurrentTest().getIdentifier());
        // an objective test offers its fail button after a while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        second.findViewById(R.id.failButton).performClick();

        List<TestResult> results = sessionResults();
        assertEquals(2, results.size());
        assertEquals(TestExecutionResult.PASS, results.get(0).getUserExecutionResult());
        assertEquals(TestExecutionResult.FAIL, results.get(1).getUserExecutionResult());
        // A single failed test makes the suite's overall result FAIL, and once the last test ends
        // there is no current test.
        assertEquals(TestExecutionResult.FAIL, controller.getTestResultContainer().getTestContainerResult());
        assertEquals(null, controller.getCurrentTest());

        // the results are kept across a restart of the program
        TestEnvironment.restartProgram();
        // Fetched again after the restart; index 1 is PowerButtonTest, whose FAIL must come back
        // from storage.
        List<TestResult> restored = ProDiagnosticsCore.getInstance().getTestRunController()
                .getTestResultContainer().getCurrentTestSession().getTestResultList();
        assertEquals(TestExecutionResult.FAIL, restored.get(1).getUserExecutionResult());
    }

    @org.junit.Test
    public void aFailedTestKeepsTheFailCodeChosenForIt() throws Exception {
        runSuite();
        // AudioControlTest is skipped so that the run reaches PowerButtonTest without any key
        // presses.
        startedActivity().findViewById(R.id.skipButton).performClick();
        Activity second = startedActivity();
        Test powerButton = controller.getCurrentTest();

        // the fail code chooser, as the test screen opens it for a failed test
        Intent choose = new Intent(second, FailCodeChooserActivity.class)
                .putExtra(TestActivity.FAIL_TEST_NAME, powerButton.getIdentifier());
        // Built here with the test's identifier in FAIL_TEST_NAME, because the test screen is not
        // made to open it.
        Activity chooser = Robolectric.buildActivity(FailCodeChooserActivity.class, choose).setup().get();
        ListView codes = chooser.findViewById(R.id.testSuiteChooserListView);
        // Row 0 comes straight from the adapter; its checkbox marks the first fail code, which the
        // check at the end compares against getFailCodes().get(0).
        View row = codes.getAdapter().getView(0, null, codes);
        ((CheckBox) row.findViewById(R.id.item_checkBox)).setChecked(true);
        chooser.findViewById(R.id.buttonViewOk).performClick();
        assertEquals(FailCodeChooserActivity.OK_BUTTON_PRESS, shadowOf(chooser).getResultCode());
        // Android hands the chooser's answer back to the test screen that asked for it
        ((TestActivity) second).onActivityResult(TestActivity.FAIL_CODE_REQUEST, shadowOf(chooser).getResultCode(), null);

        // Index 1, because index 0 holds the skipped AudioControlTest.
        TestResult result = sessionResults().get(1);
        assertEquals(TestExecutionResult.FAIL, result.getUserExecutionResult());
        assertEquals(powerButton.getFailCodes().get(0).getCode(), result.getFailCodes().iterator().next().getCode());
    }

    @org.junit.Test
    public void aFailedSuiteWithAReviewStepListsTheTestsToReviewAndRetriesOne() throws Exception {
        // Handled again with enableTestReviewStep set, replacing the collection from the setup so
        // that the failed run leads to a review screen.
        ProDiagnosticsCore.getInstance().handleTestSuites("<TestSuiteCollection name=\"root\">"
                + "<TestSuite name=\"two_tests\" enableTestReviewStep=\"true\"><Test class=\"AudioControlTest\"/>"
                + "<Test class=\"PowerButtonTest\"/></TestSuite></TestSuiteCollection>");
        runSuite();
        startedActivity().findViewById(R.id.skipButton).performClick();
        Activity second = startedActivity();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        second.findViewById(R.id.failButton).performClick();

        // a result whose test is no longer defined has no row
        TestResult gone = new TestSuiteResult();
        gone.setTestIdentifier("NoLongerDefinedTest");
        gone.setUserExecutionResult(TestExecutionResult.FAIL);
        gone.setStartTimestamp();
        controller.getTestResultContainer().addTestResult(gone);

        Activity review = startedActivity();
        assertTrue(review instanceof TestsReviewActivity);
        ListView rows = review.findViewById(R.id.testResultsSummaryListView);
        // A single row remains, for the failed PowerButtonTest: the skipped test and the undefined
        // one are not listed.
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        // The row shows the test's display name from its instance, not its identifier.
        assertEquals(TestFactory.createInstance("PowerButtonTest").getName(),
                ((TextView) row.findViewById(R.id.item_text)).getText().toString());

        // Clicking a row runs that test again as the current test.
        row.performClick();
        assertEquals("PowerButtonTest", controller.getCurrentTest().getIdentifier());
    }

    @org.junit.Test
    public void anInterruptedSuiteGoesOnAtItsTestAfterARestart() throws Exception {
        runSuite();
        Activity first = startedActivity();
        pressVolumeKeys(first);
        // The lambda reads getCurrentTest on each poll; it stays AudioControlTest until continue
        // is clicked.
        TestEnvironment.idleUntil(() -> controller.getCurrentTest().getSystemResult() == TestExecutionResult.PASS, 5000);
        first.findViewById(R.id.continueButton).performClick();
        assertEquals("PowerButtonTest", controller.getCurrentTest().getIdentifier());

        // the program stops during the second test and is started again from the launcher
        TestEnvironment.restartProgram();
        // Starting from the launcher screen is what resumes the run at PowerButtonTest.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestRunController restarted = ProDiagnosticsCore.getInstance().getTestRunController();
        assertEquals("PowerButtonTest", restarted.getCurrentTest().getIdentifier());
        // The pass recorded before the restart is still the first entry of the first session.
        assertEquals(TestExecutionResult.PASS, restarted.getTestResultContainer().getTestSessions().get(0)
                .getTestResultList().get(0).getUserExecutionResult());
    }

    @org.junit.Test
    public void skipGoesOnAndRepeatRunsTheSameTestAgain() throws Exception {
        runSuite();
        Activity first = startedActivity();
        Test audioControl = controller.getCurrentTest();
        first.findViewById(R.id.repeatButton).performClick();
        // Repeat keeps the same Test instance but opens a new screen for it.
        assertSame(audioControl, controller.getCurrentTest());
        Activity again = startedActivity();
        assertNotSame(first, again);

        again.findViewById(R.id.skipButton).performClick();
        assertEquals("PowerButtonTest", controller.getCurrentTest().getIdentifier());
        List<TestResult> results = sessionResults();
        // Both entries belong to AudioControlTest: REPEAT from the first run and SKIPPED from the
        // rerun; only the skip moves on to PowerButtonTest.
        assertEquals(TestExecutionResult.REPEAT, results.get(0).getUserExecutionResult());
        assertEquals(TestExecutionResult.SKIPPED, results.get(1).getUserExecutionResult());
    }

    @org.junit.Test
    public void aFailChosenAfterTheTestStoppedIsIgnored() throws Exception {
        runSuite();
        Activity first = startedActivity();
        // Stopping lets go of the current test before the chooser's answer arrives.
        controller.stopTest();

        // the fail code chooser answers after the run has let go of the test
        ((TestActivity) first).onActivityResult(TestActivity.FAIL_CODE_REQUEST, FailCodeChooserActivity.OK_BUTTON_PRESS, null);

        assertEquals(null, controller.getCurrentTest());
        // The late OK added no second result.
        assertEquals(1, sessionResults().size());
    }
}
