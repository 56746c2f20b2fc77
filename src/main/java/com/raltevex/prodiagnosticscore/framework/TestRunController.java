/*
 * Runs diagnostic tests one at a time and records their outcomes into a shared
 * TestResultContainer. A run starts through runTest, runTestSaveResult or runTests, which call
 * pushTest. pushTest builds a fresh result for the test, then either starts a no-UI test directly
 * or launches its activity tagged with an activity id. The test reports back through
 * passCurrentTest, failTest, skipCurrentTest, previousTest and similar methods; these record a
 * user result, call stopTest, and move through the TestContainer. Progress is kept in preferences
 * under "currentTestSuite" and "currentTestIndex" so an interrupted run can be detected and
 * restored. The final results are sent as XML over the communication queue.
 */
package com.raltevex.prodiagnosticscore.framework;

import android.content.Intent;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestChooserResult;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.result.TestResultContainer;
import com.raltevex.prodiagnosticscore.framework.result.TestSession;
import com.raltevex.prodiagnosticscore.framework.result.TestSuiteResult;
import com.raltevex.prodiagnosticscore.framework.test.container.TestContainer;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.prodiagnosticscore.gui.TestsReviewActivity;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.prodiagnosticscore.utils.WallpaperUtils;
import com.raltevex.prodiagnosticscore.utils.WifiConnectionService;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Holds the state of the run in progress: the container being walked, the current test and its
 * result, and the id of the last launched activity. Methods are expected to be called in sequence:
 * a push, then a start, then one exit method, which advances to the next test.
 */
public class TestRunController {

    public static final String ACTIVITY_ID = "activity_id";
    public static final String BROADCAST_FINISH_ACTIVITY = "com.raltevex.prodiagnosticscore.finish";
    /**
     * Plan being walked; null when no run is active, and cleared by onHome, endTestSuite and
     * previousTest when it walks off the start.
     */
    private TestContainer testContainer = null;
    /**
     * Cache filled once by restoreTestContainer and returned on later calls.
     */
    private TestContainer restoredTestContainer;
    /**
     * Set by pushTest and cleared by stopTest; while it is non-null, pushTest refuses a new test
     * unless this one is marked as a retry.
     */
    protected Test currentTest = null;
    private TestResult currentTestResult = null;
    private boolean pendingFlag = false;
    protected Logger logger = new Logger(getClass());
    private Moshi moshi = new Moshi.Builder().build();
    /**
     * Source of activity ids; each activity launched by pushTest takes the next value, starting at
     * 0.
     */
    private long activityCounter = 0;
    /**
     * Id of the most recently launched test activity, sent with the finish broadcast to close that
     * screen.
     */
    private long activityId;
    /**
     * Created with the controller and kept across runs; runTests adds a new session to it rather
     * than replacing it.
     */
    private TestResultContainer testResultContainer = new TestResultContainer();
    /**
     * Fetched once when the controller is built; exclusion and support checks for every test use
     * this same descriptor.
     */
    private DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

    /**
     * Run a test from the Test Chooser
     *
     * @param test The test to run
     */
    public void runTest(Test test) {
        // Single-test run from the chooser: the test gets a one-test TEST_CHOOSER container, so
        // pushTest creates a TestChooserResult and skips the device exclusion checks. No session
        // is created and no preference is written.
        logger.log(Logger.Level.INFO, "Running test %1$s", test.getIdentifier());
        testContainer = new TestContainer();
        testContainer.appendTest(test);
        testContainer.setContainerType(TestContainer.TestContainerType.TEST_CHOOSER);

        pushTest(test);
    }

    /**
     * Same as runTest, but the container is marked TEST_SUITE, so the test gets a TestSuiteResult
     * and goes through the exclusion and support checks in pushTest.
     */
    public void runTestSaveResult(Test test) {
        logger.log(Logger.Level.INFO, "Running test %1$s, result will be saved", test.getClassName());
        testContainer = new TestContainer();
        testContainer.appendTest(test);
        testContainer.setContainerType(TestContainer.TestContainerType.TEST_SUITE);

        pushTest(test);
    }


    /**
     * Advances without recording a user result first, so the result keeps whatever user value it
     * already had when stopTest saves it.
     */
    public void stopRobotTestUndefined() {
        logger.log(Logger.Level.INFO, "Robot stopping test with undefined state");
        //TODO: for now, let's just call goToNextTest. However, we might need to implement something more
        //robust in the future (i.e., user-like experience)
        goToNextTest();
    }

    /**
     * Starts a container from its first test, index 0.
     */
    public void runTests(TestContainer testContainer) {
        logger.log(Logger.Level.INFO, "Running test container %1$s", testContainer.getTestSuiteName());
        runTests(testContainer, 0);
    }

    public void runTests(TestContainer testContainer, int startIndex) {
        logger.log(Logger.Level.INFO, "Running test container %1$s and starting at index %2$d", testContainer.getTestSuiteName(), startIndex);
        // The suite lookup can return null for a container whose name is not in the collection; in
        // that case the wallpaper is left unchanged.
        TestSuite suite = TestSuiteCollectionManager.getInstance().getTestSuiteCollection().getTestSuite(testContainer.getTestSuiteName());
        if(suite != null) {
            if (suite.enableWallpaperChange()) {
                WallpaperUtils.setWallpaper(R.layout.wallpaper_incomplete, logger);
            }
        }
        // Each suite run opens a new session, so results from a restarted or rerun suite are
        // grouped apart from earlier ones.
        createNewTestSession();
        setTestContainer(testContainer);
        // The plan of the run is kept with the results, so that an interrupted run can be restored.
        testResultContainer.setTestPlanContainer(testContainer);
        // Writing the suite name and start index lets wasTestSuiteInterrupted and getResumeIndex
        // recover the position if the app is relaunched mid-run.
        PreferencesManager.putString("currentTestSuite", testContainer.getTestSuiteName());
        PreferencesManager.putInt("currentTestIndex", startIndex);
        // getTest is indexed directly, so startIndex must be a valid position in the container.
        pushTest(this.testContainer.getTest(startIndex));
    }

    public TestContainer getTestContainer() {
        return testContainer;
    }

    public void setTestContainer(TestContainer testContainer) {
        this.testContainer = testContainer;
    }

    /**
     * Appends a session to the shared result container; earlier sessions are kept.
     */
    public void createNewTestSession() {
            testResultContainer.addTestSession(new TestSession());
    }

    /***
     * Make the given test the current one and launch it
     *
     * @param test
     */
    public void pushTest(Test test) {
        // A new test is taken only when nothing is running or the running test is a retry.
        // Otherwise the running test is stopped and the given test is not pushed, so exit paths
        // must call stopTest, which clears currentTest, before pushing the next test.
        if (currentTest == null || currentTest.isRetry()) {
            logger.log(Logger.Level.INFO, "Pushing test %1$s", test.getIdentifier());
            currentTest = test;
            // The result type follows the container type: TEST_SUITE yields a TestSuiteResult
            // carrying the suite name, and any other type yields a TestChooserResult.
            if (testContainer.getContainerType() == TestContainer.TestContainerType.TEST_SUITE) {
                TestSuiteResult testSuiteResult = new TestSuiteResult();
                testSuiteResult.setTestSuiteName(testContainer.getTestSuiteName());
                currentTestResult = testSuiteResult;
            } else {
                currentTestResult = new TestChooserResult();
            }
            // These identifying fields are filled in before the result is stored, so a saved
            // result is never anonymous.
            currentTestResult.setTestIdentifier(currentTest.getIdentifier());
            currentTestResult.setTestClassName(currentTest.getClassName());
            currentTestResult.setTestCustomerIdentifier(currentTest.getTestDefinition().getCustomerIdentifier());
            currentTestResult.setTestSuiteName(testContainer.getTestSuiteName());
            currentTestResult.setOperatorAudit(currentTest.isOperatorAuditTest());
            if (currentTest.isOperatorAuditTest()) {
                logger.log(Logger.Level.INFO, "Test %1$s is an Operator Audit", test.getIdentifier());
            }

            //if we are going to save this result, add it to the one and only test result container and save
            //the whole container.
            if (currentTestResult.isResultSaved() || BuildConfigUtils.isBBRE() || BuildConfigUtils.isConsumer()) {
                // The result is added to the container before the test starts and is then filled
                // in place. Saving here records the test even if the run is interrupted before it
                // finishes. The save runs under the container's lock, together with its end
                // timestamp.
                testResultContainer.addTestResult(currentTestResult);
                synchronized (testResultContainer) {
                    testResultContainer.setEndTimestamp();
                    testResultContainer.save();
                }
            }

            /*
            Check if the device should exclude this test. If it is requested to be excluded, just
            skip it and use it as exclusion in the system results.
             */
            if (testContainer.getContainerType() == TestContainer.TestContainerType.TEST_SUITE) {
                // Only suite runs are filtered. An excluded test is recorded as user INCOMPLETE
                // and system DEVICE_EXCLUSION with a start time, and the run advances without
                // launching anything; an unsupported test is handled the same way with
                // TEST_NOT_SUPPORTED.
                if (deviceDescriptor.isTestExcluded(this.currentTest)) {
                    //set the start time
                    logger.log(Logger.Level.INFO, "Test %1$s is excluded for this device, going to next test", test.getIdentifier());
                    currentTestResult.setStartTimestamp();
                    recordUserAndSystemResult(TestResult.TestExecutionResult.INCOMPLETE, TestResult.TestExecutionResult.DEVICE_EXCLUSION);
                    goToNextTest();
                    return;
                }
                /*
            Check if the device supports the requested test. If not, skip it an use it as not supported
             */
                else if (!deviceDescriptor.isTestSupported(currentTest)) {
                    logger.log(Logger.Level.INFO, "Test %1$s is not supported by the device, going to next test", test.getIdentifier());
                    //set the start time
                    currentTestResult.setStartTimestamp();
                    recordUserAndSystemResult(TestResult.TestExecutionResult.INCOMPLETE, TestResult.TestExecutionResult.TEST_NOT_SUPPORTED);
                    goToNextTest();
                    return;
                }
            }

            //tests without a UI are started immediately
            if (currentTest.isRunNoUI()) {
                // A no-UI test starts here with no activity, so activityId keeps its old value.
                startTest(currentTest);
            } else {
                // Post-increment: if the counter is 5, this activity gets id 5 and the counter
                // becomes 6.
                activityId = activityCounter++;
                launchCurrentTestActivity();
            }
        }
        else {
            // Reached when a non-retry test is still current: that test is stopped and waited on,
            // and the requested test is dropped.
            currentTest.stopAndWait();
        }
    }

    /**
     * Relaunches the activity of the test that is still current, for example after the UI was
     * lost; nothing happens when no test is current, apart from a warning log.
     */
    public void restoreTestRun(){
        if(currentTest != null){
            launchCurrentTestActivity();
        }
        else{
            logger.log(Logger.Level.WARN, "Trying to restore test run when current test is null");
        }
    }

    /**
     * The activity class comes from the test. NEW_TASK is set because the launch uses the
     * application context, not an activity context.
     */
    private void launchCurrentTestActivity(){
        Class activityClass = currentTest.getActivityClass();
        Intent i = new Intent(ProDiagnosticsCore.getInstance().getApplicationContext(), activityClass);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity keeps this id so that a later finishActivity broadcast with the same id
        // closes it.
        i.putExtra(ACTIVITY_ID, activityId);
        ProDiagnosticsCore.getInstance().getApplicationContext().startActivity(i);
    }
    /**
     * This method is called by each test to kick off the first part of the test. A test
     * is passed in to ensure a test doesn't start another test's execution.
     *
     * @param test
     */
    public void startTest(Test test) {
        logger.log(Logger.Level.INFO, "Starting test %1$s", test.getIdentifier());
        // Any call for a test other than the current one, or made before pushTest built a result,
        // is ignored, so a stale activity cannot start another test's execution.
        if (currentTest == null || ((test != currentTest) || (currentTestResult == null))) {
            return;
        }

        // The start time is stamped just before the test body runs; the end time is stamped by
        // stopTest.
        currentTestResult.setStartTimestamp();
        test.runTest();
    }

    public Test getCurrentTest() {
        return currentTest;
    }

    /**
     * Ends the current test: it waits for the test to stop, copies its info into the result,
     * clears currentTest, then saves the container. currentTestResult is kept, so callers can
     * still inspect it afterward.
     */
    public void stopTest() {
        if (currentTest == null) {
            return;
        }

        logger.log(Logger.Level.INFO, "Stopping test %1$s", currentTest.getIdentifier());

        // Waits for the test to stop before the end time is taken, so the timestamp covers the
        // whole run of the test.
        currentTest.stopAndWait();
        currentTestResult.setEndTimestamp();
        currentTestResult.setTestInfo(currentTest.getTestInfo());

        // Clearing currentTest here is what lets the next pushTest accept a new test.
        currentTest = null;

        // Unlike pushTest, the consumer build is not included in this save condition.
        if (currentTestResult.isResultSaved() || BuildConfigUtils.isBBRE()) {
            synchronized (testResultContainer) {
                testResultContainer.setEndTimestamp();
                testResultContainer.save();
            }
        }
    }

    /**
     * This method is called by tests when they finished and the test adapter requests to
     * move forward
     */
    public void passCurrentTest() {
        // Records PASS. For an operator audit test, the suite's restart flag then decides whether
        // the whole suite restarts or the run moves on; each branch sets its own preference flag
        // for the UI.
        logger.log(Logger.Level.INFO, "Test %1$s is exiting with pass", currentTest.getIdentifier());

        recordUserResult(TestResult.TestExecutionResult.PASS);

        if (currentTest.isOperatorAuditTest()) {

            // checkRestartFlagOverride runs before the restart flag is read, so any override it
            // applies is seen by the check below.
            TestSuite currentTestSuite = getCurrentTestSuite();
            currentTestSuite.checkRestartFlagOverride();

            // restartTestSuite records PASS a second time and reruns the container from index 0 in
            // a new session.
            if (getCurrentTestSuite().isRestartTestSuiteOnFailedAudit()) {
                PreferencesManager.putBoolean("showAuditFailedRestart", true);
                restartTestSuite();
            } else {
                PreferencesManager.putBoolean("showAuditFailed", true);
                goToNextTest();
            }
        } else {
            goToNextTest();
        }
    }

    /**
     * Used when a UI test finishes on its own; records AUTO_NEXT and takes the normal forward
     * path.
     */
    public void autoNextTest() {
        logger.log(Logger.Level.INFO, "Test %1$s is exiting with auto next", currentTest.getIdentifier());

        recordUserResult(TestResult.TestExecutionResult.AUTO_NEXT);
        goToNextTest();
    }

    /**
     * Records AUTO_NEXT for a no-UI test and continues only through following no-UI tests.
     */
    public void autoNextNoUITest() {
        logger.log(Logger.Level.INFO, "Auto-test %1$s is exiting with auto next", currentTest.getIdentifier());

        recordUserResult(TestResult.TestExecutionResult.AUTO_NEXT);
        advanceToNextNoUiTest();
    }

    /**
     * Has an effect only when the current test runs without UI; otherwise the call does nothing.
     */
    public void skipAutoTest() {
        if(currentTest.isRunNoUI()) {

            logger.log(Logger.Level.INFO, "Manually skipping an auto-test %1$s", currentTest.getIdentifier());

            recordUserResult(TestResult.TestExecutionResult.SKIPPED);
            advanceToNextNoUiTest();
        }
    }

    /**
     * Fail-fast is on when either the suite or the test asks for it, and the flag is stored on the
     * result. goToNextTest computes it again and ends the run on a failure.
     */
    public void failTest(Test test, Set<FailCode> failCodes) {
        if (test != currentTest) {
            return;
        }

        logger.log(Logger.Level.INFO, "Test %1$s is exiting with fail", currentTest.getIdentifier());

        TestSuite currentTestSuite = getCurrentTestSuite();

        // With no suite found, only the test's own fail-fast setting counts.
        boolean failFast = false;
        if (currentTestSuite != null) {
            failFast = currentTestSuite.isFailFast();
        }
        failFast = failFast || currentTest.isFailFast();
        if (failFast) {
            currentTestResult.setFailFast(true);
        } else {
            currentTestResult.setFailFast(false);
        }

        recordUserResult(TestResult.TestExecutionResult.FAIL);

        // Fail codes are stored only for non-audit tests; a failed operator audit sets a
        // preference flag instead.
        if (test.isOperatorAuditTest()) {
            PreferencesManager.putBoolean("showAuditSuccess", true);
        } else {
            currentTestResult.setFailCodes(failCodes);
        }
        goToNextTest();
    }

    /**
     * Called when the user skips a test; records the skip and moves to the next test.
     *
     * @param test
     */
    public void skipCurrentTest(Test test) {
        // Calls for a test that is no longer current are ignored, so a stale screen cannot skip
        // the wrong test.
        if (test != currentTest) {
            return;
        }

        logger.log(Logger.Level.INFO, "Test %1$s is exiting with skip", currentTest.getIdentifier());

        recordUserResult(TestResult.TestExecutionResult.SKIPPED);
        goToNextTest();
    }

    /**
     * Sends the results gathered so far and drops the Wi-Fi connection without ending the suite,
     * leaving the controller's run state as it is.
     */
    public void reportUnsupportedModel() {
        PreferencesManager.putBoolean("unsupportedDevice", true);
        testResultContainer.setEndTimestamp();
        forgetWifiConnection();
        sendResults();
    }


    /**
     * Asks WifiConnectionService to run its FORGET action; the service does the actual work.
     */
    private void forgetWifiConnection() {
        Intent serviceIntent = new Intent(ProDiagnosticsCore.getInstance().getApplicationContext(), WifiConnectionService.class);
        serviceIntent.setAction("com.raltevex.prodiagnosticscore.FORGET");
        ProDiagnosticsCore.getInstance().getApplicationContext().startService(serviceIntent);
    }

    /**
     * Must be called before stopTest: once currentTest is cleared, the system result falls back to
     * INCOMPLETE rather than the test's own result.
     */
    private void recordUserResult(TestResult.TestExecutionResult result) {
        currentTestResult.setUserExecutionResult(result);
        if (currentTest != null) {
            //the test needs to set the result prior to calling one of the overridden functions
            currentTestResult.setSystemExecutionResult(currentTest.getSystemResult());
        } else {
            currentTestResult.setSystemExecutionResult(TestResult.TestExecutionResult.INCOMPLETE);
        }
    }

    /**
     * Sets both results directly, for tests that never ran, such as excluded or unsupported ones.
     */
    private void recordUserAndSystemResult(TestResult.TestExecutionResult userResult, TestResult.TestExecutionResult systemResult) {
        currentTestResult.setUserExecutionResult(userResult);
        currentTestResult.setSystemExecutionResult(systemResult);
    }

    /**
     * Checks only the latest result of each dependency, by system result. For example, with
     * dependencies [A, B] where A passed and B never ran, the result is true; if A's latest result
     * is a fail, it is false. An empty dependency list gives true.
     */
    private boolean dependenciesPassed(Test test) {
        List<String> dependencies = test.getTestDependencyList();
        for (String id : dependencies) {
            TestResult dependentResult = testResultContainer.getLatestTestResult(id);
            /*
            The dependent test may not have run. In this case it is treated as passed and
            the current test is still executed.
             */
            if (dependentResult != null) {
                if (!dependentResult.isTestPassed(dependentResult.getSystemExecutionResult())) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * The same as dependenciesPassed() except here, we return false if any dependency
     * that ran was not skipped.
     *
     * @param test
     * @return true if every dependency that ran was skipped
     */
    private boolean dependenciesSkipped(Test test) {
        // Also true for an empty list, or when none of the dependencies has run.
        List<String> dependencies = test.getTestDependencyList();
        for (String id : dependencies) {
            TestResult dependentResult = testResultContainer.getLatestTestResult(id);
            /*
            The dependent test may not have run. In this case it is ignored.
             */
            if (dependentResult != null) {
                if (!dependentResult.isTestSkipped(dependentResult.getSystemExecutionResult())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Gates a test on a single named test. It returns true when that test has no recorded result,
     * and otherwise only when that test's user result counts as failed or skipped.
     */
    private boolean shouldRunIfDependentFailed(Test test) {
        String dependentFailureTest = test.getRunIfDependentTestFailed();
        TestResult dependentResult = testResultContainer.getLatestTestResult(dependentFailureTest);

        if (dependentResult == null) {
            return true;
        } else {
            // This check uses the user result, whereas the two dependency checks above use the
            // system result.
            return (dependentResult.isTestFailed(dependentResult.getUserExecutionResult()) ||
                    dependentResult.isTestSkipped(dependentResult.getUserExecutionResult()));
        }
    }

    //TODO: watch out for null being returned
    public TestSuite getCurrentTestSuite() {
        // Returns null when no container is active or the container's suite name is not in the
        // collection, so callers must check for null.
        if (testContainer != null) {
            return TestSuiteCollectionManager.getInstance().getTestSuiteCollection().getTestSuite(testContainer.getTestSuiteName());
        }
        return null;
    }

    /**
     * The stored index is incremented even when no further test is pushed; a missing index counts
     * as -1, so the first increment writes 0.
     */
    private void advanceToNextNoUiTest(){
        Test nextTest = testContainer.getNextTest(currentTest);

        //update the index persistently in case of app relaunch
        PreferencesManager.putInt("currentTestIndex", PreferencesManager.getInt("currentTestIndex", -1) + 1);

        // stopTest runs before pushTest because pushTest refuses a new test while currentTest is
        // set.
        stopTest();

        // The chain stops at the first test that needs a UI, or at the end of the container,
        // without launching anything.
        if(nextTest != null && nextTest.isRunNoUI()){
            pushTest(nextTest);
        }
    }

    /**
     * Central forward step. It stops the current test and then ends the run, or pushes the next
     * runnable test, or records skip results for tests that cannot run and calls itself again to
     * move past them.
     */
    private void goToNextTest() {
        logger.log(Logger.Level.INFO, "Going to next test");
        // The next test is looked up before stopTest clears currentTest, because the lookup is
        // relative to the current test.
        Test nextTest = testContainer.getNextTest(currentTest);

        //update the index persistently in case of app relaunch
        PreferencesManager.putInt("currentTestIndex", PreferencesManager.getInt("currentTestIndex", -1) + 1);

        // Fail-fast, the failure flag, the audit flag and the retry flag are all read before
        // stopTest, since stopTest nulls currentTest.
        TestSuite currentTestSuite = getCurrentTestSuite();
        //handle fail fast functionality
        boolean failFast = false;
        if (currentTestSuite != null) {
            failFast = currentTestSuite.isFailFast();
        }
        failFast = failFast || currentTest.isFailFast();
        // A failure here means only the user result was FAIL; the system result is not checked.
        boolean fail = (currentTestResult.getUserExecutionResult() == TestResult.TestExecutionResult.FAIL);
        boolean auditFlag = currentTest.isOperatorAuditTest();
        boolean retry = currentTest.isRetry();
        stopTest();

        // A retried test ends the run after it runs once: an overall FAIL opens the review screen,
        // and anything else ends the suite.
        if(retry){
            if(getTestResultContainer().getTestContainerResult().equals(TestResult.TestExecutionResult.FAIL)){
                Intent i = new Intent(ProDiagnosticsCore.getInstance().getApplicationContext(), TestsReviewActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ProDiagnosticsCore.getInstance().getApplicationContext().startActivity(i);
            }
            else {
                endTestSuite();
            }
            finishActivity(activityId);
            return;
        }

        // The run ends at the end of the container, or on a fail-fast failure of a test that is
        // not an operator audit; an audit failure never stops the run early.
        if (nextTest == null || ((failFast && fail) && !auditFlag)) {
            if (testContainer.getContainerType() == TestContainer.TestContainerType.TEST_SUITE) {
                // Removing the index marks the suite as complete, so wasTestSuiteInterrupted
                // returns false afterward.
                PreferencesManager.remove("currentTestIndex");//test container ended, can be confident to remove index
                if(currentTestSuite != null){
                    if(currentTestSuite.isEnableTestReviewStep()){
                        // With the review step enabled and an overall FAIL, the review screen is
                        // opened instead of ending the suite; the "testsReview" flag records that
                        // this review is pending.
                        if(getTestResultContainer().getTestContainerResult().equals(TestResult.TestExecutionResult.FAIL)) {
                            PreferencesManager.putBoolean("testsReview", true);
                            Intent i = new Intent(ProDiagnosticsCore.getInstance().getApplicationContext(), TestsReviewActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ProDiagnosticsCore.getInstance().getApplicationContext().startActivity(i);
                            //finish the current test activity
                            finishActivity(activityId);
                            return;
                        }
                    }
                }
                // The suite is ended only when it can be found in the collection, but the test
                // activity is finished in either case.
                if (getCurrentTestSuite() != null) {
                    endTestSuite();
                }
                finishActivity(activityId);
            } else {
                finishActivity(activityId);
            }
        } else {
            // Both checks run against results already in the container, so earlier tests in this
            // run and earlier sessions can both affect the outcome.
            boolean dependenciesPassed = dependenciesPassed(nextTest);
            boolean runIfDependentFailed = shouldRunIfDependentFailed(nextTest);
            /*
            If any of the dependencies are dirty, then don't push this test to a started state. Instead,
            just adjust the result as having failed do to a test dependency. In addition, check if any
            test dependencies are requesting to run regardless of a failure. If there are no test
            dependencies, run the test.
             */
            if (dependenciesPassed && runIfDependentFailed && deviceDescriptor.isTestSupported(nextTest)) {
                // An operator audit that already has a PASS or FAIL audit result is not run again.
                boolean ranOnlyIfDependencyFail = false;
                //skip an operator audit that already has a pass or fail result
                if (nextTest.isOperatorAuditTest()) {
                    List<TestResult> testResults = testResultContainer.getTestResults().get(nextTest.getIdentifier());
                    if (testResults != null) {
                        for (TestResult result : testResults) {
                            if (result.isOperatorAudit()) {
                                if ((result.getUserExecutionResult() == TestResult.TestExecutionResult.PASS)
                                        || (result.getUserExecutionResult() == TestResult.TestExecutionResult.FAIL)) {
                                    ranOnlyIfDependencyFail = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                // The already-decided audit becomes current with a blank result that is never
                // added to the container, and the recursion moves past it without recording
                // anything.
                if (ranOnlyIfDependencyFail) {
                    currentTest = nextTest;
                    currentTestResult = testContainer.getContainerType() == TestContainer.TestContainerType.TEST_SUITE ? new TestSuiteResult() : new TestChooserResult();
                    goToNextTest();
                } else {
                    // pushTest gives the new activity the next id, so activityId - 1 is the id
                    // just before it. For example, if screen 4 was showing, the new one gets 5 and
                    // finishActivity(4) closes the old screen.
                    pushTest(nextTest);
                    // This runs even when the pushed test has no UI, in which case activityId did
                    // not change.
                    finishActivity(activityId-1);
                }
            } else {
                // The test cannot run, so it becomes current only long enough to record why. Its
                // result is filled and added, and the recursion then moves past it.
                currentTest = nextTest;
                if (testContainer.getContainerType() == TestContainer.TestContainerType.TEST_SUITE) {
                    TestSuiteResult testSuiteResult = new TestSuiteResult();
                    testSuiteResult.setTestSuiteName(testContainer.getTestSuiteName());
                    currentTestResult = testSuiteResult;
                } else {
                    currentTestResult = new TestChooserResult();
                }
                currentTestResult.setTestIdentifier(currentTest.getIdentifier());
                currentTestResult.setTestClassName(currentTest.getClassName());
                currentTestResult.setTestCustomerIdentifier(currentTest.getTestDefinition().getCustomerIdentifier());
                currentTestResult.setTestSuiteName(testContainer.getTestSuiteName());
                currentTestResult.setOperatorAudit(currentTest.isOperatorAuditTest());
                currentTestResult.setStartTimestamp();
                // Reasons are checked in order: unsupported, then a failed dependency, then the
                // named test that did not fail. Only the first matching reason is recorded.
                if (!deviceDescriptor.isTestSupported(currentTest)) {
                    logger.log(Logger.Level.INFO, "Test %1$s is not supported by the device, going to next test", nextTest.getIdentifier());
                    recordUserAndSystemResult(TestResult.TestExecutionResult.INCOMPLETE, TestResult.TestExecutionResult.TEST_NOT_SUPPORTED);
                } else if (!dependenciesPassed) {
                    // When the dependencies that ran were all skipped, the test is marked
                    // SKIPPED_DEPENDENCY_NOT_RUN for both results; otherwise it is system
                    // SKIPPED_DEPENDENCY_FAIL and user INCOMPLETE.
                    if (dependenciesSkipped(nextTest)) {
                        currentTestResult.setSystemExecutionResult(TestResult.TestExecutionResult.SKIPPED_DEPENDENCY_NOT_RUN);
                        currentTestResult.setUserExecutionResult(TestResult.TestExecutionResult.SKIPPED_DEPENDENCY_NOT_RUN);
                    } else {
                        currentTestResult.setSystemExecutionResult(TestResult.TestExecutionResult.SKIPPED_DEPENDENCY_FAIL);
                        currentTestResult.setUserExecutionResult(TestResult.TestExecutionResult.INCOMPLETE);
                    }
                } else if (!runIfDependentFailed) {
                    // An operator audit skipped for this reason is passed over with no result, so
                    // no duplicate audit entry is added.
                    if (currentTest.isOperatorAuditTest()) {
                        //we don't want to keep duplicate OA results for a test, so for this skip, recursively move forward
                        //without recording a result for this test.
                        goToNextTest();
                        return;
                    } else {
                        currentTestResult.setSystemExecutionResult(TestResult.TestExecutionResult.SKIPPED_DEPENDENCY_PASS);
                        currentTestResult.setUserExecutionResult(TestResult.TestExecutionResult.INCOMPLETE);
                    }
                }

                // The recursive goToNextTest calls stopTest on this test, which was never started,
                // and stamps its end time.
                testResultContainer.addTestResult(currentTestResult);
                goToNextTest();
            }
        }
    }

    /**
     * @param test The test that is exiting "Previous"
     * Handled the same way as goToNextTest, though moving backwards
     */
    public void previousTest(Test test) {
        // Walks backward. A PREVIOUS result is recorded for the current test, then the previous
        // test is pushed, or, when it cannot run, a skip is recorded and the walk continues
        // backward.
        if (test != currentTest) {
            return;
        }
        logger.log(Logger.Level.INFO, "Test %1$s is exiting with previous", currentTest.getIdentifier());

        if (currentTest == null) {
            return;
        }

        Test previousTest = null;

        //it's possible the test is stopped not during a test container
        if (testContainer != null) {
            // The stored index is decremented once per step, so passing back over two unsupported
            // tests from index 3 leaves it at 1.
            previousTest = testContainer.getPreviousTest(currentTest);
            //update the index persistently in case of app relaunch
            PreferencesManager.putInt("currentTestIndex", PreferencesManager.getInt("currentTestIndex", -1) - 1);
        }

        // Recorded before stopTest, so the system result is still taken from the test.
        recordUserResult(TestResult.TestExecutionResult.PREVIOUS);

        // stopTest clears currentTest so that pushTest below can accept the previous test.
        stopTest();

        /*
        recursively move to previous test for unsupported tests
         */
        if (previousTest != null && !deviceDescriptor.isTestSupported(previousTest)) {
            // An unsupported previous test becomes current with a blank result that is never
            // added, and the walk recurses over it.
            currentTest = previousTest;
            currentTestResult = testContainer.getContainerType() == TestContainer.TestContainerType.TEST_SUITE ? new TestSuiteResult() : new TestChooserResult();
            previousTest(currentTest);
        } else {
            // Moving back past the first test saves the suite as JSON, clears the container, and
            // closes the current screen.
            if (previousTest == null) {
                saveTestSuite(getCurrentTestSuite());
                testContainer = null;
                finishActivity(activityId);
            } else {
                // Dependency checks mirror goToNextTest, but exclusion rather than support decides
                // the run condition here.
                boolean dependenciesPassed = dependenciesPassed(previousTest);
                boolean runIfDependentFailed = shouldRunIfDependentFailed(previousTest);
                /*
                If any of the dependencies are dirty, then don't push this test to a started state. Instead,
                just adjust the result as having failed do to a test dependency. In addition, check if any
                test dependencies are requesting to run regardless of a failure. If there are no test
                dependencies, run the test.
                 */
                if (dependenciesPassed && runIfDependentFailed && !deviceDescriptor.isTestExcluded(previousTest)) {
                    //operator audits are skipped when moving backwards
                    if (previousTest.isOperatorAuditTest()) {
                        // Operator audits are never re-entered while going backward; the recursion
                        // steps over them without recording anything.
                        currentTest = previousTest;
                        currentTestResult = testContainer.getContainerType() == TestContainer.TestContainerType.TEST_SUITE ? new TestSuiteResult() : new TestChooserResult();
                        previousTest(currentTest);
                    } else {
                        // The new activity takes the next id, so activityId - 1 closes the screen
                        // that was showing.
                        pushTest(previousTest);
                        finishActivity(activityId-1);
                    }
                } else {
                    // The skip reason is stored on the test's system result, not on the result
                    // object. The recursive previousTest then calls recordUserResult, which copies
                    // that reason into this result, already added, and sets the user result to
                    // PREVIOUS.
                    currentTest = previousTest;
                    if (testContainer.getContainerType() == TestContainer.TestContainerType.TEST_SUITE) {
                        TestSuiteResult testSuiteResult = new TestSuiteResult();
                        testSuiteResult.setTestSuiteName(testContainer.getTestSuiteName());
                        currentTestResult = testSuiteResult;
                    } else {
                        currentTestResult = new TestChooserResult();
                    }
                    currentTestResult.setTestIdentifier(currentTest.getIdentifier());
                    currentTestResult.setTestClassName(currentTest.getClassName());
                    currentTestResult.setTestCustomerIdentifier(currentTest.getTestDefinition().getCustomerIdentifier());
                    currentTestResult.setTestSuiteName(testContainer.getTestSuiteName());
                    currentTestResult.setOperatorAudit(currentTest.isOperatorAuditTest());
                    currentTestResult.setStartTimestamp();
                    // The final else covers a test that passes every dependency check but is
                    // excluded for the device.
                    if (!dependenciesPassed) {
                        if (dependenciesSkipped(previousTest)) {
                            currentTest.setSystemResult(TestResult.TestExecutionResult.SKIPPED_DEPENDENCY_NOT_RUN);
                        } else {
                            currentTest.setSystemResult(TestResult.TestExecutionResult.SKIPPED_DEPENDENCY_FAIL);
                        }
                    } else if (!runIfDependentFailed) {
                        if (currentTest.isOperatorAuditTest()) {
                            //we don't want to keep duplicate OA results for a test, so for this skip, recursively move backward
                            //without recording a result for this test.
                            previousTest(currentTest);
                            return;
                        } else {
                            currentTest.setSystemResult(TestResult.TestExecutionResult.SKIPPED_DEPENDENCY_PASS);
                        }
                    } else {
                        // Reached only when the dependency checks passed, so the only remaining
                        // reason is exclusion.
                        currentTest.setSystemResult(TestResult.TestExecutionResult.DEVICE_EXCLUSION);
                    }
                    // The result is added here, before the recursive step fills in the user and
                    // system results.
                    testResultContainer.addTestResult(currentTestResult);
                    previousTest(currentTest);
                }
            }
        }
    }

    /**
     * Only the ProDiagnostics build clears the saved run state, sets the final wallpaper, forgets
     * Wi-Fi and sends the results. Every build opens the results screen when one is provided.
     */
    public void endTestSuite() {
        if(BuildConfigUtils.isProDiagnostics()) {
            PreferencesManager.remove("currentTestSuite");
            PreferencesManager.putBoolean("testsReview", false);
            PreferencesManager.remove("initialBatteryLevel");
            // The wallpaper is chosen from the overall container result: PASS gets the pass
            // layout, and any other value gets the fail layout.
            if (getCurrentTestSuite() != null) {
                if (getCurrentTestSuite().enableWallpaperChange()) {
                    if (getTestResultContainer().getTestContainerResult().equals(TestResult.TestExecutionResult.PASS)) {
                        WallpaperUtils.setWallpaper(R.layout.wallpaper_pass, logger);
                    }
                    else{
                        WallpaperUtils.setWallpaper(R.layout.wallpaper_fail, logger);
                    }
                }
            }
            // The container and result are cleared only after the wallpaper check above, because
            // getCurrentTestSuite reads the container.
            testContainer = null;
            currentTestResult = null;
            forgetWifiConnection();//disconnect from wifi
            sendResults();
        }

        // Opening the results screen is skipped when the app supplies no intent.
        Intent testResultsIntent = ProDiagnosticsCore.getInstance().getTestResultsIntent();
        if(testResultsIntent != null) {
            testResultsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ProDiagnosticsCore.getInstance().getApplicationContext().startActivity(testResultsIntent);
        }
    }

    /**
     * Serializes the whole result container, every session included, and writes it to the transmit
     * queue.
     */
    private void sendResults() {
        logger.log(Logger.Level.INFO, "Sending results");
        String resultXML = "";

        try {
            // If XML building fails, the error is logged and the empty string is queued instead.
            resultXML = testResultContainer.getXml();
        } catch (ParserConfigurationException | TransformerException e) {
            logger.log(Logger.Level.ERROR, e);
        }

        // The XML goes to the communication queue for transmission; this method does not wait for
        // a reply.
        ProDiagnosticsCore.getInstance().getCommunicationQueue().writeTxQueue(resultXML);
    }

    /**
     * Suspends the given test if it is current and suspendable; otherwise stops it,
     * unless it runs in the background.
     *
     * @param test
     */
    public void suspendTest(Test test) {
        // Only the current test can be suspended; calls for any other test are ignored.
        if (test != currentTest) {
            return;
        }

        logger.log(Logger.Level.INFO, "Suspending test %1$s", test.getIdentifier());

        if (currentTest != null) {
            // Tests that run in the background are left running while their screen is paused.
            if (currentTest.doesRunInBackground()) {
                return;
            }

            // A test that cannot be suspended is stopped, and resumeTest runs it again from the
            // start.
            if (currentTest.isSuspendable()) {
                currentTest.suspendTest();
            } else {
                currentTest.stopAndWait();
            }
        }
    }

    /**
     * Reverses suspendTest for the current test. Background tests are left alone, as on suspend.
     */
    public void resumeTest(Test test) {
        if (test != currentTest) {
            return;
        }

        logger.log(Logger.Level.INFO, "Test %1$s is resuming", test.getIdentifier());

        if (currentTest != null) {
            if (currentTest.doesRunInBackground()) {
                return;
            }

            if (currentTest.isSuspendable()) {
                currentTest.resumeTest();
            } else {
                // A stopped, non-suspendable test is rerun only if it has no final system result
                // yet; a test that already passed or failed is not run again.
                if (currentTest.getSystemResult() == TestResult.TestExecutionResult.INCOMPLETE) {
                    currentTest.runTest();
                }
            }
        }
    }

    /**
     * Records REPEAT and pushes the same test again with a new result and a new activity.
     */
    public void repeatTest(Test test) {
        if (test != currentTest) {
            return;
        }

        logger.log(Logger.Level.INFO, "Test %1$s is exiting with repeat", test.getIdentifier());

        recordUserResult(TestResult.TestExecutionResult.REPEAT);

        // Kept in a local, because stopTest nulls currentTest and the test is still needed for the
        // push.
        Test cachedCurrentTest = currentTest;

        stopTest();

        if (cachedCurrentTest != null) {
            pushTest(cachedCurrentTest);
        }
        // Closes the screen that was showing, which is the one just before the new activity's id.
        finishActivity(activityId-1);
    }

    /**
     * Marks the test as a retry before pushing it, which gets it past pushTest's guard even while
     * another test is current. goToNextTest ends the run after it.
     */
    public void retryTest(Test test) {
        logger.log(Logger.Level.INFO, "Test %1$s is retried", test.getIdentifier());

        currentTest = test;
        // The flag is set on the test object itself, so it stays until that test clears it.
        currentTest.setIsRetry(true);

        if (currentTest != null) {
            pushTest(test);
        }
    }

    /**
     * @param test The test that is exiting to the home screen
     */
    public void onHome(Test test) {
        // Records HOME, stops the test, and opens the app's home screen in place of the run.
        logger.log(Logger.Level.INFO, "Test %1$s is exiting with home", test.getIdentifier());

        recordUserResult(TestResult.TestExecutionResult.HOME);
        stopTest();

        Intent intent = ProDiagnosticsCore.getInstance().getHomeIntent(ProDiagnosticsCore.getInstance().getApplicationContext());
        // CLEAR_TOP brings an existing home screen forward and removes the screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ProDiagnosticsCore.getInstance().getApplicationContext().startActivity(intent);
        // Clearing the container ends the run: onUpdateSystemResults returns early while it is
        // null.
        testContainer = null;
        finishActivity(activityId);
    }


    /**
     * Records PASS for the current test and reruns the same container from index 0 in a new
     * session.
     */
    public void restartTestSuite() {
        logger.log(Logger.Level.INFO, "Test %1$s is exiting with restart", currentTest.getIdentifier());
        recordUserResult(TestResult.TestExecutionResult.PASS);
        stopTest();
        // runTests resets the stored index to 0 and pushes the first test, which takes a new
        // activity id.
        runTests(testContainer, 0);
        finishActivity(activityId-1);
    }

    /**
     * Sends a broadcast rather than a direct call; each test activity closes itself when the id in
     * the broadcast matches the one it was started with.
     */
    public void finishActivity(long id) {
        logger.log(Logger.Level.VERBOSE, "Finishing activity with extra ID %1$d", id);
        Intent intent = new Intent(BROADCAST_FINISH_ACTIVITY);
        intent.putExtra(ACTIVITY_ID, id);
        ProDiagnosticsCore.getInstance().getApplicationContext().sendBroadcast(intent);
    }

    public TestResultContainer getTestResultContainer() {
        return testResultContainer;
    }

    /**
     * Called when a test updates its system result. It advances automatically only when the
     * calling test is still current and a run is active.
     */
    public void onUpdateSystemResults(Test test) {
        if (testContainer == null) {
            return;
        }

        if (currentTest == test) {
            // A no-UI test moves on as soon as it reaches PASS or FAIL.
            if (currentTest.isRunNoUI() && (currentTest.getSystemResult() == TestResult.TestExecutionResult.PASS
                    || currentTest.getSystemResult() == TestResult.TestExecutionResult.FAIL)) {
                autoNextNoUITest();
            } else {
                // A UI test moves on by itself only when auto-next is enabled for it or forced by
                // the suite, this is its first run, it passed, the run is a suite, and it is not a
                // data collector.
                if (currentTest.isAutoNext() || (getCurrentTestSuite() != null && getCurrentTestSuite().isForceAutoNext())) {
                    if (currentTest.getRunCount() == 1 && currentTest.getSystemResult() == TestResult.TestExecutionResult.PASS) {
                        if (testContainer.getContainerType() == TestContainer.TestContainerType.TEST_SUITE) {
                            if (!currentTest.isDataCollector()) {
                                autoNextTest();
                            }
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * True only when a suite name is stored and the index is at least 0. The index is removed when
     * a suite completes, so a finished suite returns false.
     */
    public boolean wasTestSuiteInterrupted() {
        if (PreferencesManager.getString("currentTestSuite", null) != null && PreferencesManager.getInt("currentTestIndex", -1) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the plan of the interrupted run from the container saved with the results, then
     * caches it for later calls.
     */
    public TestContainer restoreTestContainer() {
        if (restoredTestContainer == null) {
            try {
                // Restoration happens only when the suite named in preferences still exists in the
                // collection; an IOException returns null and leaves the cache empty.
                if (TestSuiteCollectionManager.getInstance().getTestSuiteCollection().getTestSuite(PreferencesManager.getString("currentTestSuite", null)) != null) {
                    restoredTestContainer = testResultContainer.getTestPlanContainer();
                }
            } catch (IOException e) {
                logger.log(Logger.Level.ERROR, e);
                return null;
            }
        }
        return restoredTestContainer;
    }

    /**
     * Returns -1 when no index is stored.
     */
    public int getResumeIndex() {
        return PreferencesManager.getInt("currentTestIndex", -1);
    }

    /**
     * Returns the user result of the last result in the newest session, or null when there are no
     * sessions, the newest session has no results, or that result's suite is not in the
     * collection.
     */
    public TestResult.TestExecutionResult getLastUserResult() {
        List<TestSession> sessions = getTestResultContainer().getTestSessions();
        if (sessions.size() >= 1) {
            List<TestResult> results = sessions.get(sessions.size() - 1).getTestResultList();
            if (results.size() > 0) {
                TestResult result = results.get(results.size() - 1);
                // Results whose suite cannot be found are ignored, so single tests run from the
                // chooser are not reported here.
                if (TestSuiteCollectionManager.getInstance().getTestSuiteCollection().getTestSuite(result.getTestSuiteName()) != null) {
                    return result.getUserExecutionResult();
                }
            }
        }
        return null;
    }

    /**
     * @return whether the current test container disables moving forward or backward between tests
     */
    public boolean areNavigationButtonsDisabled() {
        // Reads the flag from the active container, so a run must be in progress.
        return testContainer.areNavigationButtonsDisabled();
    }

    /**
     * Saves the suite as JSON under "testSuite" using Moshi; a null suite is not written.
     */
    public void saveTestSuite(TestSuite testSuite) {
        if (testSuite != null) {
            PreferencesManager.putString("testSuite", moshi.adapter(TestSuite.class).toJson(testSuite));
        }
    }
}
