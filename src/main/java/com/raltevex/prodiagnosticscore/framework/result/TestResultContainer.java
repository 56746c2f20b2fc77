/*
 * Collects diagnostic test results per test session and keeps a second index from test identifier
 * to every result recorded for it, so the latest result for a test can be looked up directly. Call
 * initFromPersistedData after construction to restore the saved sessions, plan, timestamp and
 * logs, or to start fresh. addTestResult appends to the last session, so at least one session must
 * exist first. save writes the state back as JSON strings through ResultsPreferencesManager, and
 * reset deletes those keys and starts over. The XML and JSON report methods and
 * getTestContainerResult all read this shared state.
 */
package com.raltevex.prodiagnosticscore.framework.result;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.FailCode;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.communication.models.DeviceInfo;
import com.raltevex.prodiagnosticscore.framework.communication.models.PdfDeviceResults;
import com.raltevex.prodiagnosticscore.framework.communication.models.ReportDetails;
import com.raltevex.prodiagnosticscore.framework.communication.models.SimplifiedTestResult;
import com.raltevex.prodiagnosticscore.framework.configuration.Mode;
import com.raltevex.prodiagnosticscore.framework.log.Log;
import com.raltevex.prodiagnosticscore.framework.result.xml.DeviceTestServiceElement;
import com.raltevex.prodiagnosticscore.framework.result.xml.TestPlanElement;
import com.raltevex.prodiagnosticscore.framework.test.container.TestContainer;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.prodiagnosticscore.utils.ResultsPreferencesManager;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class TestResultContainer {

    private List<TestSession> testSessions;
    /**
     * Maps each test identifier to all of its results in the order they were added, across every
     * session; the last element of a list is the latest result. Lists are only created when a
     * result is added, so they are never empty.
     */
    private Map<String, List<TestResult>> testResults;
    /**
     * Container-level timestamp used by getJson and getXml. It is persisted separately from the
     * per-session timestamps that getTimestamp() combines.
     */
    private Timestamp timestamp;
    private TestPlan testPlan;
    /**
     * Not persisted; it is rebuilt from testPlan by getTestPlanContainer when needed.
     */
    private TestContainer testContainer;
    private List<Log> logs;
    /**
     * versionName of the application that produced the stored results; initFromPersistedData
     * compares it with the running app.
     */
    private String version;
    private Moshi moshi;
    /**
     * Set when restored data came from a different app version and was discarded.
     */
    private boolean versionsMismatch;

    /**
     * Returns a new TestResultContainer with default values
     */
    public TestResultContainer() {
        testSessions = new ArrayList<>();
        testResults = new HashMap<>();
        testPlan = new TestPlan();
        logs = new ArrayList<>();
        moshi = new Moshi.Builder().build();
    }

    /**
     * Restores state from the preference strings written by save. Only the session list decides
     * whether data exists: when it is non-empty, the plan, timestamp, logs and version are parsed
     * as well. When it is empty, a new timestamp is started and the current app version is
     * recorded.
     */
    public void initFromPersistedData() {
        String testSessionList = ResultsPreferencesManager.getString("testSessionList", "");
        String testPlan = ResultsPreferencesManager.getString("testPlan", "");
        String timestamp = ResultsPreferencesManager.getString("timestamp", "");
        String logs = ResultsPreferencesManager.getString("logs", "");

        ParameterizedType testSessionType = Types.newParameterizedType(List.class, TestSession.class);
        ParameterizedType logType = Types.newParameterizedType(List.class, Log.class);

        JsonAdapter<List<TestSession>> testSessionJsonAdapter = moshi.adapter(testSessionType);
        JsonAdapter<TestPlan> testPlanJsonAdapter = moshi.adapter(TestPlan.class);
        JsonAdapter<Timestamp> timestampJsonAdapter = moshi.adapter(Timestamp.class);
        JsonAdapter<List<Log>> logsJsonAdapter = moshi.adapter(logType);

        if (!testSessionList.isEmpty()) {
            try {
                List<TestSession> testSessions = testSessionJsonAdapter.fromJson(testSessionList);
                if (testSessions != null) {
                    for (TestSession testSession : testSessions) {
                        // Goes through addTestSession instead of assigning the list, so the
                        // testResults index, which is not persisted, is rebuilt from the sessions.
                        addTestSession(testSession);
                    }
                }

                this.testPlan = testPlanJsonAdapter.fromJson(testPlan);
                this.timestamp = timestampJsonAdapter.fromJson(timestamp);
                this.logs = logsJsonAdapter.fromJson(logs);
                this.version = ResultsPreferencesManager.getString("version", "");

                PackageInfo pInfo = getPackageInfo2();

                // Without package info no version check is possible, and the restored data is
                // kept.
                if (pInfo != null) {
                    // If the version of the application has changed, clear the previously saved results
                    if (!version.equals(pInfo.versionName)) {
                        android.util.Log.i("TestResultContainer", "Previous test suite progress was saved using a " +
                                "different version of " +
                                "pro-diagnostics. All saved progress will be deleted.");
                        this.versionsMismatch = true;
                        // reset() replaces the sessions, plan, logs and timestamp but leaves the
                        // testResults map alone, so the map is emptied here first. reset() then
                        // leaves exactly one fresh session.
                        getTestResults().clear();
                        reset();
                    }
                }
            } catch (IOException e) {
                // Anything restored before the failing parse, such as sessions already added,
                // stays in place.
                android.util.Log.e(getClass().getSimpleName(), "Error parsing persisted data " + e.getMessage());
            }
        } else {
            this.timestamp = new Timestamp();
            this.timestamp.setStartTimestamp();

            // No persisted data: record the version of the running application
            PackageInfo pInfo = getPackageInfo2();
            if (pInfo != null) {
                version = pInfo.versionName;
            }
        }
    }

    /**
     * Returns the running app's PackageInfo, or null after logging when the package name cannot be
     * found.
     */
    private PackageInfo getPackageInfo2() {
        PackageInfo pInfo = null;
        try {
            pInfo = ProDiagnosticsCore.getInstance().getApplicationContext().getPackageManager().getPackageInfo(ProDiagnosticsCore.getInstance().getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.e(getClass().getSimpleName(), e.getMessage());
        }
        return pInfo;
    }

    /**
     * When a new test session begin a TestSession must be added
     *
     * @param testSession {@link TestSession} with the results resolved for the tests executed on
     *                    this session
     */
    public void addTestSession(TestSession testSession) {
        // Results with an identifier already seen are appended to that identifier's list, so
        // re-runs stack up in session order.
        testSessions.add(testSession);
        for (TestResult testResult : testSession.getTestResultList()) {
            if (!testResults.containsKey(testResult.getTestIdentifier())) {
                testResults.put(testResult.getTestIdentifier(), new ArrayList<TestResult>());
            }
            testResults.get(testResult.getTestIdentifier()).add(testResult);
        }
    }

    /**
     * Returns the list of TestSession. Each one has a set of TestResult
     *
     * @return a List of TestSession
     */
    public List<TestSession> getTestSessions() {
        return testSessions;
    }

    public TestSession getTestSession(int i) {
        return testSessions.get(i);
    }

    /**
     * The last added session is treated as current; returns null when there is none.
     */
    public TestSession getCurrentTestSession() {
        if (!testSessions.isEmpty()) {
            return testSessions.get(testSessions.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Add the specified TestResult to the Map<String, List>
     *
     * @param testResult {@link TestResult} to be added
     */
    public void addTestResult(TestResult testResult) {
        if (!testResults.containsKey(testResult.getTestIdentifier())) {
            testResults.put(testResult.getTestIdentifier(), new ArrayList<TestResult>());
        }
        testResults.get(testResult.getTestIdentifier()).add(testResult);
        getCurrentTestSession().addTestResult(testResult);
    }

    /**
     * Returns the latest ({@link TestResult} stored for the specified testIdentifier
     *
     * @param testIdentifier testIdentifier attribute of specified {@link com.raltevex.prodiagnosticscore.framework.Test}
     */
    public TestResult getLatestTestResult(String testIdentifier) {
        // Returns null both for an identifier never seen and for an empty list.
        List<TestResult> testResultList = testResults.get(testIdentifier);
        if (testResultList == null) {
            return null;
        }

        if (!testResultList.isEmpty()) {
            return testResultList.get(testResultList.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Returns the Map<String, List> which has the test identifier as the key to each Test
     *
     * @return Map<String, List> object
     */
    public Map<String, List<TestResult>> getTestResults() {
        return testResults;
    }

    /**
     * Combines the timestamps of all test sessions: start of the first, end of the last and the
     * sum of their elapse times
     */
    public Timestamp getTimestamp() {
        // Has the side effect of adding an empty session when none exists, so the start and end
        // lookups below always have an element.
        if (testSessions.isEmpty()) {
            addTestSession(new TestSession());
        }
        // Example: sessions with elapse times of 2 s and 3 s give a combined 5 s. The values are
        // nanoTime differences and the dates are epoch milliseconds. The end date stays 0 if the
        // last session was never ended.
        Timestamp timestamp = new Timestamp();
        timestamp.setStartDate(testSessions.get(0).getTimestamp().getStartDate());
        timestamp.setEndDate(testSessions.get(testSessions.size() - 1).getTimestamp().getEndDate());
        long totalTime = 0;
        for (TestSession testSession : testSessions) {
            totalTime += testSession.getTimestamp().getElapseTime();
        }
        timestamp.setElapseTime(totalTime);
        return timestamp;
    }

    /**
     * Replaces the container's {@link Timestamp}
     *
     * @param timestamp new {@link Timestamp}
     */
    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Builds the container on first request from the persisted plan. It returns null when there is
     * no container and the plan has no details.
     */
    public TestContainer getTestPlanContainer() throws IOException {
        if (testContainer == null) {
            if (!testPlan.getTestPlanDetails().isEmpty())
                setTestPlanContainer(TestSuite.generateTestContainerFromTestPlan(testPlan));
        }
        return testContainer;
    }

    /**
     * The container can be set only once until reset; later calls log a warning and return false.
     * testPlan is rebuilt from the container's tests, each detail carrying the suite name, so the
     * plan that save() persists matches the container.
     */
    public boolean setTestPlanContainer(TestContainer testPlanContainer) {
        if (this.testContainer == null) {
            this.testContainer = testPlanContainer;
            TestPlan testPlan = new TestPlan();
            for (Test test : this.testContainer.getTests()) {
                TestPlanDetail testPlanDetail = new TestPlanDetail(test.getIdentifier(), testPlanContainer.getTestSuiteName(), test.isOperatorAuditTest());
                testPlan.getTestPlanDetails().add(testPlanDetail);
            }
            this.testPlan = testPlan;
            return true;
        } else {
            String msg = String.format("Tried to set test plan container to '%s', but was already set to '%s'", testPlanContainer.getTestSuiteName(), this.testContainer.getTestSuiteName());
            android.util.Log.w(getClass().getSimpleName(), msg);
            return false;
        }
    }

    public boolean hasTestPlanContainer() {
        return testContainer != null;
    }

    /**
     * Used by reset() so that a new container can be accepted by setTestPlanContainer.
     */
    private void clearTestContainer() {
        testContainer = null;
    }

    /**
     * Converts the {@link TestResultContainer} object into an xml representation and returns it
     *
     * @return a {@link String} object with an xml representation
     */
    public String getXml() throws ParserConfigurationException, TransformerException {
        // Marks the end of the Test Suite before building the xml
        timestamp.setEndTimestamp();

        // The end timestamp set just above is part of the data serialized here.
        // DeviceTestServiceElement fills the DOM from this container. The default Transformer then
        // writes it to a byte buffer, decoded with the platform default charset.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        DeviceTestServiceElement deviceTestService = new DeviceTestServiceElement(document);
        document.appendChild(deviceTestService.getRootElement());
        deviceTestService.setData(this);

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        DOMSource source = new DOMSource(document);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        StreamResult streamResult = new StreamResult(os);
        transformer.transform(source, streamResult);

        return os.toString();
    }

    /**
     * Converts all the results of the current {@link TestResultContainer} into a JSON string
     *
     * @return a {@link String} representing the {@link TestResultContainer}
     */
    public String getJson() {
        // Uses a 12-hour clock with an AM/PM marker, so 14:05 is written as "02:05 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd', 'hh:mm a", Locale.US);
        // Reads the container timestamp, not getTimestamp(), so the end date is whatever the last
        // setEndTimestamp or getXml call recorded.
        ReportDetails reportDetails = new ReportDetails(
                sdf.format(new Date(timestamp.getStartDate())),
                sdf.format(new Date(timestamp.getEndDate())),
                getTestContainerResult().getValue());

        List<SimplifiedTestResult> testResultList = new ArrayList<>();
        // One entry per identifier, holding only its latest user result. HashMap iteration means
        // the order of the entries is not fixed.
        for (String testIdentifier : testResults.keySet()) {
            int nResults = testResults.get(testIdentifier).size();
            String userResult = testResults.get(testIdentifier).get(nResults - 1).getUserExecutionResult().getValue();
            SimplifiedTestResult simpleTestResult = new SimplifiedTestResult(testIdentifier, userResult);
            testResultList.add(simpleTestResult);
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        PdfDeviceResults pdfDeviceResults = new PdfDeviceResults(deviceInfo, reportDetails, testResultList);
        // The stored cracked-image string is attached as is; it is empty when none was saved.
        String imageString = PreferencesManager.getString("crackedImageString", "");
        pdfDeviceResults.setCrackedImage(imageString);

        JsonAdapter<PdfDeviceResults> resultsJsonAdapter = moshi.adapter(PdfDeviceResults.class);

        return resultsJsonAdapter.toJson(pdfDeviceResults);
    }

    /**
     * Converts the results from {@link TestResultContainer} copied to the last {@link TestSession}
     * into a JSON string
     *
     * @return a {@link String} representing the {@link TestSession}
     */
    public String getJsonLastSession() {
        // Lists every result of the current session, including repeats of the same identifier. The
        // overall result still comes from getTestContainerResult, which covers all sessions.
        // Returns null when there is no session.
        TestSession testSession = getCurrentTestSession();
        if (testSession != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd', 'hh:mm a", Locale.US);
            ReportDetails reportDetails = new ReportDetails(
                    sdf.format(new Date(testSession.getTimestamp().getStartDate())),
                    sdf.format(new Date(testSession.getTimestamp().getEndDate())),
                    getTestContainerResult().getValue());

            List<SimplifiedTestResult> testResultList = new ArrayList<>();
            for (TestResult testResult : testSession.getTestResultList()) {
                SimplifiedTestResult simpleTestResult = new SimplifiedTestResult(testResult.getTestIdentifier(), testResult.getUserExecutionResult().getValue());
                testResultList.add(simpleTestResult);
            }
            DeviceInfo deviceInfo = new DeviceInfo();
            PdfDeviceResults pdfDeviceResults = new PdfDeviceResults(deviceInfo, reportDetails, testResultList);
            String imageString = PreferencesManager.getString("crackedImageString", "");
            pdfDeviceResults.setCrackedImage(imageString);

            JsonAdapter<PdfDeviceResults> resultsJsonAdapter = moshi.adapter(PdfDeviceResults.class);

            return resultsJsonAdapter.toJson(pdfDeviceResults);
        } else {
            android.util.Log.e(getClass().getSimpleName(), "Could not resolve JSON results for last session");
            return null;
        }
    }

    public String getTestPlanXml() throws ParserConfigurationException, TransformerException {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // Uses the testContainer field directly, without the lazy rebuild done by
        // getTestPlanContainer.
        TestPlanElement testPlanElement = new TestPlanElement(document, testContainer);
        document.appendChild(testPlanElement.getRootElement());

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        DOMSource source = new DOMSource(document);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        StreamResult streamResult = new StreamResult(os);
        transformer.transform(source, streamResult);

        return os.toString();
    }

    /**
     * Removes all five persisted keys and starts with one empty session. It does not clear
     * testResults. If the package lookup fails, the previous version string is kept.
     */
    public void reset() {
        ResultsPreferencesManager.remove("testSessionList");
        ResultsPreferencesManager.remove("testPlan");
        ResultsPreferencesManager.remove("timestamp");
        ResultsPreferencesManager.remove("logs");
        ResultsPreferencesManager.remove("version");

        testSessions = new ArrayList<>();
        testPlan = new TestPlan();
        clearTestContainer();
        logs = new ArrayList<>();
        timestamp = new Timestamp();
        timestamp.setStartTimestamp();
        addTestSession(new TestSession());

        try {
            version = ProDiagnosticsCore.getInstance().getApplicationContext().getPackageManager().getPackageInfo(ProDiagnosticsCore.getInstance().getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.e(getClass().getSimpleName(), e.getMessage());
        }

    }

    /**
     * Persists sessions, plan, timestamp, logs and version under the same keys
     * initFromPersistedData reads. testResults and testContainer are not stored; they are rebuilt
     * from the sessions and the plan.
     */
    public void save() {

        ParameterizedType testSessionType = Types.newParameterizedType(List.class, TestSession.class);
        ParameterizedType logType = Types.newParameterizedType(List.class, Log.class);

        JsonAdapter<List<TestSession>> testSessionJsonAdapter = moshi.adapter(testSessionType);
        JsonAdapter<TestPlan> testPlanJsonAdapter = moshi.adapter(TestPlan.class);
        JsonAdapter<Timestamp> timestampJsonAdapter = moshi.adapter(Timestamp.class);
        JsonAdapter<List<Log>> logsJsonAdapter = moshi.adapter(logType);

        ResultsPreferencesManager.putString("testSessionList", testSessionJsonAdapter.toJson(testSessions));
        ResultsPreferencesManager.putString("testPlan", testPlanJsonAdapter.toJson(testPlan));
        ResultsPreferencesManager.putString("timestamp", timestampJsonAdapter.toJson(timestamp));
        ResultsPreferencesManager.putString("logs", logsJsonAdapter.toJson(logs));
        ResultsPreferencesManager.putString("version", version);
    }

    public Iterable<Log> getLogs() {
        // Returns a copy, so callers iterating it are unaffected by later log() calls.
        return new ArrayList<>(logs);
    }

    public void log(String message, long duration, String type) {
        this.log(new Log(message, duration, type));
    }

    public void log(Log log) {
        logs.add(log);
    }

    /**
     * Ends both the container timestamp and the current session's timestamp, so a session must
     * exist.
     */
    public void setEndTimestamp() {
        timestamp.setEndTimestamp();
        getCurrentTestSession().setEndTimestamp();
    }

    /**
     * Parses all {@link TestSession} details and generates the
     * {@link TestResult.TestExecutionResult} to be displayed for a Test Suite
     *
     * @return The calculated {@link TestResult.TestExecutionResult} from all {@link TestSession}
     * details
     */
    public TestResult.TestExecutionResult getTestContainerResult() {
        try {
            // A stored unsupportedDevice flag overrides every result; an exception while reading
            // the flag is printed and the evaluation continues.
            if (PreferencesManager.getBoolean("unsupportedDevice", false)) {
                return TestResult.TestExecutionResult.UNSUPPORTED_DEVICE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Later sessions, and later results within a session, overwrite earlier ones. Example:
        // test x failing in session 1 and passing in session 2 counts only as a pass.
        Map<String, TestResult> latestTestResults = new HashMap<>();
        for (TestSession session : testSessions) {
            for (TestResult testResult : session.getTestResultList()) {
                latestTestResults.put(testResult.getTestIdentifier(), testResult);
            }
        }

        // The failure modes always come from the FACTORY mode, whichever mode is running.
        List<TestResult.TestExecutionResult> failureModes = Mode.getMode(Mode.ApplicationModes.FACTORY).getFailureModes();

        TestResult.TestExecutionResult executionResult = TestResult.TestExecutionResult.PASS;
        for (TestResult tr : latestTestResults.values()) {
            // A result the user let auto-advance still counts as a failure when the system result
            // was FAIL.
            boolean foundError = tr.getUserExecutionResult() == TestResult.TestExecutionResult.AUTO_NEXT &&
                    tr.getSystemExecutionResult() == TestResult.TestExecutionResult.FAIL;

            // A single failing latest result makes the whole suite FAIL; with no results at all
            // the outcome is PASS.
            if (failureModes.contains(tr.getUserExecutionResult()) || foundError) {
                executionResult = TestResult.TestExecutionResult.FAIL;
            }
        }
        return executionResult;
    }

    /**
     * Returns the highest priority failure if there are any,
     * otherwise returns null
     */
    public FailCode getHighestFailure() {
        List<FailCode> failures = getFailures();
        if (failures.isEmpty()) {
            return null;
        }

        // A lower categoryPriority number wins, and ties keep the earliest code. Example:
        // priorities 3, 1, 1 return the first code with priority 1.
        FailCode highestPriority = failures.get(0);
        for (int i = 1; i < failures.size(); i++) {
            if (failures.get(i).getCategoryPriority() < highestPriority.getCategoryPriority()) {
                highestPriority = failures.get(i);
            }
        }
        return highestPriority;
    }

    /**
     * Returns a list of all failCodes
     */
    public List<FailCode> getFailures() {
        List<FailCode> failureList = new ArrayList<>();

        // Collects codes from every result of every session, including results later superseded by
        // a re-run.
        for (TestSession session : testSessions) {
            for (TestResult result : session.getTestResultList()) {
                failureList.addAll(result.getFailCodes());
            }
        }
        return failureList;
    }

    public boolean isVersionsMismatch() {
        return versionsMismatch;
    }

    public void setVersionsMismatch(boolean versionsMismatch) {
        this.versionsMismatch = versionsMismatch;
    }
}
