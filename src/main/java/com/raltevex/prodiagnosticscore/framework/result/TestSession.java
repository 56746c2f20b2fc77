package com.raltevex.prodiagnosticscore.framework.result;

import java.util.ArrayList;
import java.util.List;

/**
 * The purpose of this class is to wrap the TestResult objects obtained per Test Session in one class.
 * It also has a timestamp that can return the elapse time of the Test Session.
 */
public class TestSession {

    /**
     * Set to the current time on construction, but can be replaced through setTimestamp.
     */
    private Timestamp timestamp;
    private List<TestResult> testResultList;

    /**
     * Instanciates a new TestSession and sets a new Timestamp with the current time
     */
    public TestSession() {
        this.testResultList = new ArrayList<>();
        timestamp = new Timestamp();
        timestamp.setStartTimestamp();
    }

    /**
     * Returns the test session {@link Timestamp}
     * <br/><br/>
     *
     * @return a {@link Timestamp} object with the test duration
     */
    public Timestamp getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the test session's {@link Timestamp}
     * <br/><br/>
     *
     * @param timestamp {@link Timestamp} object pointing to test session duration
     */
    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Sets the test session's {@link Timestamp} endTimeStamp to the current timestamp
     */
    public void setEndTimestamp() {
        timestamp.setEndTimestamp();
    }

    /**
     * Adds the specified {@link TestResult} to the List<TestResult> and sets the order attribute of
     * {@link TestResult} equal to the length of List<TestResult>
     * <br/><br/>
     *
     * @param testResult {@link TestResult} to be added
     */
    public void addTestResult(TestResult testResult) {
        testResultList.add(testResult);
        // Order is 1-based and follows insertion, so the third result added gets 3.
        testResult.setOrder(testResultList.size());
    }


    /**
     * Returns the List<TestResult> that has all the execution results from the Test Session
     * <br/><br/>
     *
     * @return The List<TestResult> for the TestSession
     */
    public List<TestResult> getTestResultList() {
        // Returns the session's own list, not a copy.
        return testResultList;
    }

    public TestResult getTestResult(int i) {
        return testResultList.get(i);
    }

    public TestResult getCurrentTestResult() {
        if (testResultList.size() > 0) {
            return testResultList.get(testResultList.size() - 1);
        } else {
            // Returns null when no result has been added yet.
            return null;
        }
    }
}
