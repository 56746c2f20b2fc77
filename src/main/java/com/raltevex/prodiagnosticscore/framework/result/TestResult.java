/*
 * Records one test's outcome: identifiers, order, a start and end Timestamp, log entries, fail
 * codes and info items. It keeps two execution results, one for the system and one for the user,
 * both starting as INCOMPLETE. getOverallExecutionResult folds the two into PASS, FAIL, N/A or
 * CRASH, using each TestExecutionResult's TestResultType and defer type. compareTo orders results
 * by the user result's priority, so an ascending sort puts FAIL and CRASH first. The isTest*
 * helpers classify a given result against the FACTORY mode's lists.
 */
package com.raltevex.prodiagnosticscore.framework.result;

import com.raltevex.prodiagnosticscore.framework.FailCode;
import com.raltevex.prodiagnosticscore.framework.Info;
import com.raltevex.prodiagnosticscore.framework.configuration.Mode;
import com.raltevex.prodiagnosticscore.framework.log.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TestResult implements Comparable
{
    private String testIdentifier;
    private String testClassName;
    private String testCustomerIdentifier;
    /**
     * Created in the constructor, so the start and end setters work on a new object unless
     * setTimestamp has replaced it with null.
     */
    private Timestamp timestamp;
    private int order;
    private boolean operatorAudit;
    private boolean failFast;

    /**
     * Filled by log, including calls from Logger for loggers of Test classes. getLogs hands out a
     * copy of this list.
     */
    private List<Log> logs = new ArrayList<>();

    // A Set is used so that equal fail codes are only stored once.
    private Set<FailCode> failCodes = new HashSet<>();

    /**
     * Both results start as INCOMPLETE, whose type is DEFER with defer type NA. A fresh result
     * therefore reports N/A overall: the user side defers, and the system side's defer type is NA.
     */
    private TestExecutionResult systemExecutionResult = TestExecutionResult.INCOMPLETE;
    private TestExecutionResult userExecutionResult = TestExecutionResult.INCOMPLETE;

    private String testSuiteName = "";
    private List<Info> testInfo = new ArrayList<>();

    public TestExecutionResult getSystemExecutionResult()
    {
        return systemExecutionResult;
    }

    public void setSystemExecutionResult(TestExecutionResult systemExecutionResult)
    {
        this.systemExecutionResult = systemExecutionResult;
    }

    public TestExecutionResult getUserExecutionResult()
    {
        return userExecutionResult;
    }

    public void setUserExecutionResult(TestExecutionResult userExecutionResult)
    {
        this.userExecutionResult = userExecutionResult;
    }

    /**
     * The rules are tried in order, so CRASH on either side beats IGNORE, and IGNORE beats any
     * user verdict. A user PASS or FAIL wins over the system side: user PASS with system FAIL
     * gives PASS. User AUTO_NEXT (DEFER) with system FAIL returns FAIL's defer type, FAIL. System
     * SKIPPED (IGNORE) with user PASS gives NA.
     */
    public OverallResultType getOverallExecutionResult()
    {
        if (systemExecutionResult.getType().equals(TestResultType.CRASH) ||
                userExecutionResult.getType().equals(TestResultType.CRASH))
        { // If either is a crash we don't really have a choice here and just crash.
            return OverallResultType.CRASH;
        }
        else if (systemExecutionResult.getType().equals(TestResultType.IGNORE) ||
                userExecutionResult.getType().equals(TestResultType.IGNORE))
        { // If either is ignored the overall result is not applicable.
            return OverallResultType.NA;
        }
        else if (userExecutionResult.getType().equals(TestResultType.PASS))
        { // Upgrade the user pass to an overall pass
            return OverallResultType.PASS;
        }
        else if (userExecutionResult.getType().equals(TestResultType.FAIL))
        { // Upgrade the user fail to an overall fail
            return OverallResultType.FAIL;
        }
        else if (userExecutionResult.getType().equals(TestResultType.DEFER))
        { // The user result defers to the system result.
            return systemExecutionResult.getDeferType();
        }
        else if (systemExecutionResult.getType().equals(TestResultType.DEFER))
        { // The system result defers to the user result.
            return userExecutionResult.getDeferType();
        }
        else
        {
            return OverallResultType.CRASH;
        }
    }

    public String getTestIdentifier()
    {
        return testIdentifier;
    }

    public void setTestIdentifier(String testIdentifier)
    {
        this.testIdentifier = testIdentifier;
    }

    public String getTestClassName()
    {
        return testClassName;
    }

    public void setTestClassName(String className)
    {
        this.testClassName = className;
    }

    public String getTestCustomerIdentifier()
    {
        return testCustomerIdentifier;
    }

    public void setTestCustomerIdentifier(String testCustomerIdentifier)
    {
        this.testCustomerIdentifier = testCustomerIdentifier;
    }

    public TestResult()
    {
        timestamp = new Timestamp();
    }

    public void setStartTimestamp()
    {
        timestamp.setStartTimestamp();
    }

    public Timestamp getTimestamp()
    {
        return timestamp;
    }

    public void setEndTimestamp()
    {
        timestamp.setEndTimestamp();
    }

    /**
     * Wraps the values in a new Log and appends it. Entries keep insertion order, and duplicates
     * are kept.
     */
    public void log(String type, long timestamp, String message)
    {
        Log log = new Log(type, timestamp, message);

        log(log);
    }

    public void log(Log log)
    {
        logs.add(log);
    }

    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public String getTestSuiteName()
    {
        return testSuiteName;
    }

    public void setTestSuiteName(String testSuiteName)
    {
        this.testSuiteName = testSuiteName;
    }

    /**
     * Returns the live set, so changes made by the caller show up in this result, unlike with
     * getLogs.
     */
    public Set<FailCode> getFailCodes()
    {
        return failCodes;
    }

    /**
     * A null argument is ignored and the current set is kept. Otherwise the elements are copied
     * into a new HashSet, so later changes to the caller's set do not reach this result.
     */
    public void setFailCodes(Set<FailCode> failCodes)
    {
        if (failCodes != null)
            this.failCodes = new HashSet<>(failCodes);
    }

    /**
     * Returns a new list on each call, so adding to it does not record a log; use log for that.
     */
    public List<Log> getLogs()
    {
        return new ArrayList<>(logs);
    }

    public boolean isOperatorAudit()
    {
        return operatorAudit;
    }

    public void setOperatorAudit(boolean operatorAudit)
    {
        this.operatorAudit = operatorAudit;
    }

    /**
     * Returns the live list; setTestInfo stores the list it is given, not a copy.
     */
    public List<Info> getTestInfo()
    {
        return testInfo;
    }

    public void setTestInfo(List<Info> testInfo)
    {
        this.testInfo = testInfo;
    }

    public void setTimestamp(Timestamp timestamp)
    {
        this.timestamp = timestamp;
    }

    /**
     * This and the three checks below ignore this result's own fields. Each only asks whether the
     * given value is in the matching list of the FACTORY mode.
     */
    public boolean isTestPassed(TestExecutionResult executionResult)
    {
        return Mode.getMode(Mode.ApplicationModes.FACTORY).getPassModes().contains(executionResult);
    }

    public boolean isTestFailed(TestExecutionResult executionResult)
    {
        return Mode.getMode(Mode.ApplicationModes.FACTORY).getFailureModes().contains(executionResult);
    }

    public boolean isTestSkipped(TestExecutionResult executionResult)
    {
        return Mode.getMode(Mode.ApplicationModes.FACTORY).getSkippedModes().contains(executionResult);
    }

    public boolean isTestUnsupported(TestExecutionResult executionResult)
    {
        return Mode.getMode(Mode.ApplicationModes.FACTORY).getUnsupportedModes().contains(executionResult);
    }

    public void setFailFast(boolean failFast)
    {
        this.failFast = failFast;
    }

    public boolean isFailFast()
    {
        return failFast;
    }

    /**
     * Only user-result priorities are compared, so different tests with equal priorities tie. For
     * example, user FAIL (0) against user PASS (2) returns -1. A non-TestResult argument makes the
     * cast throw ClassCastException.
     */
    @Override
    public int compareTo(Object object)
    { //compareTo should return < 0 if this is supposed to be less than object,
        //>0 if this is supposed to be greater than object or
        //0 if they are supposed to be equal
        if(this.getUserExecutionResult().getPriority() > ((TestResult)object).getUserExecutionResult().getPriority())
        {
            return 1;
        }
        else if(this.getUserExecutionResult().getPriority() < ((TestResult)object).getUserExecutionResult().getPriority())
        {
            return -1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Each constant carries its string value, the TestResultType that getOverallExecutionResult
     * branches on, and the OverallResultType returned when the other side defers.
     * SKIPPED_DEPENDENCY_FAIL and SKIPPED_DEPENDENCY_PASS count as a real FAIL and PASS, while the
     * other skip variants are IGNORE.
     */
    public enum TestExecutionResult
    {
        PASS("PASS", TestResultType.PASS, OverallResultType.PASS),
        FAIL("FAIL", TestResultType.FAIL, OverallResultType.FAIL),
        SKIPPED("SKIPPED", TestResultType.IGNORE, OverallResultType.NA),
        DEVICE_EXCLUSION("DEVICE_EXCLUSION", TestResultType.IGNORE, OverallResultType.NA),
        INCOMPLETE("INCOMPLETE", TestResultType.DEFER, OverallResultType.NA),
        AUTO_NEXT("AUTO_NEXT", TestResultType.DEFER, OverallResultType.NA),
        SKIPPED_DEPENDENCY_FAIL("SKIPPED_DEPENDENCY_FAIL", TestResultType.FAIL, OverallResultType.FAIL),
        SKIPPED_DEPENDENCY_PASS("SKIPPED_DEPENDENCY_PASS", TestResultType.PASS, OverallResultType.PASS),
        SKIPPED_DEPENDENCY_NOT_RUN("SKIPPED_DEPENDENCY_NOT_RUN", TestResultType.IGNORE, OverallResultType.NA),
        SKIPPED_FAILED_PERMISSIONS("SKIPPED_FAILED_PERMISSIONS", TestResultType.IGNORE, OverallResultType.NA),
        PREVIOUS("PREVIOUS", TestResultType.IGNORE, OverallResultType.NA),
        HOME("HOME", TestResultType.IGNORE, OverallResultType.NA),
        REPEAT("REPEAT", TestResultType.IGNORE, OverallResultType.NA),
        CRASH("CRASH", TestResultType.CRASH, OverallResultType.CRASH),
        UNSUPPORTED_DEVICE("UNSUPPORTED_DEVICE", TestResultType.IGNORE, OverallResultType.NA),
        TEST_NOT_SUPPORTED("TEST_NOT_SUPPORTED", TestResultType.IGNORE, OverallResultType.NA);

        private String value;
        private TestResultType type;
        private OverallResultType deferType;

        TestExecutionResult(String value, TestResultType type, OverallResultType deferType)
        {
            this.value = value;
            this.type = type;
            this.deferType = deferType;
        }

        public String getValue()
        {
            return value;
        }

        public TestResultType getType()
        {
            return type;
        }

        public OverallResultType getDeferType()
        {
            return deferType;
        }

        /**
         * Priority 0 is most important, priority 3 is least important.
         *
         * @return the priority of this result
         */
        public int getPriority()
        {
            // CRASH shares FAIL's top priority. Every constant not listed, such as
            // DEVICE_EXCLUSION, AUTO_NEXT or SKIPPED_DEPENDENCY_FAIL, falls through to 3, the same
            // as INCOMPLETE.
            switch (this)
            {
                case FAIL:
                    return 0;
                case SKIPPED:
                    return 1;
                case PASS:
                    return 2;
                case INCOMPLETE:
                case PREVIOUS:
                case HOME:
                case REPEAT:
                    return 3;
                case CRASH:
                    return 0;
                default:
                    return 3;
            }
        }

        /**
         * Finds the TestExecutionResult for the provided value, e.g. "PASS" returns PASS
         *
         * @param value test result value
         * @return test result for the value, or null if it doesn't exists
         */
        public static TestExecutionResult fromString(String value)
        {
            // A linear scan with an exact, case-sensitive match: "pass" or null returns null,
            // because equals with a null argument is false.
            TestExecutionResult[] values = TestExecutionResult.values();
            for (TestExecutionResult type : values)
            {
                if (type.getValue().equals(value))
                {
                    return type;
                }
            }

            return null;
        }
    }

    /**
     * The coarse category that drives getOverallExecutionResult: CRASH and IGNORE override, PASS
     * and FAIL are verdicts, and DEFER hands the decision to the other side.
     */
    public enum TestResultType
    {
        PASS("PASS"),
        FAIL("FAIL"),
        IGNORE("IGNORE"),
        CRASH("CRASH"),
        DEFER("DEFER");

        private String value;

        TestResultType(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }
    }

    /**
     * NA's string value differs from its constant name, so fromString("NA") returns null while
     * valueOf("NA") returns NA.
     */
    public enum OverallResultType
    {
        PASS("PASS"),
        FAIL("FAIL"),
        NA("N/A"),
        CRASH("CRASH");

        private String value;

        OverallResultType(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }

        /**
         * Finds the OverallResultType for the provided value, e.g. "N/A" returns OverallResultType.NA
         *
         * @param value OverallResultType value
         * @return OverallResultType for the value, or null if it doesn't exists
         */
        public static OverallResultType fromString(String value)
        {
            OverallResultType[] values = OverallResultType.values();
            for (OverallResultType type : values)
            {
                if (type.getValue().equals(value))
                {
                    return type;
                }
            }

            return null;
        }
    }

    /**
     * TestChooserResult overrides this to return false.
     */
    public boolean isResultSaved()
    {
        return true;
    }
}
