/*
 * Names one planned test by test name and suite name, with an operator-audit flag. TestResult
 * carries the same suite-name and operator-audit fields.
 */
package com.raltevex.prodiagnosticscore.framework.result;

public class TestPlanDetail
{
	private String testName;
	private String testSuiteName;
	private boolean operatorAudit;

	/**
	 * No argument is checked, so null names are stored as given.
	 */
	public TestPlanDetail(String testName, String testSuiteName, boolean operatorAudit )
	{
		this.testName = testName;
		this.testSuiteName = testSuiteName;
		this.operatorAudit = operatorAudit;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public String getTestSuiteName() {
		return testSuiteName;
	}

	public void setTestSuiteName(String testSuiteName) {
		this.testSuiteName = testSuiteName;
	}

	public boolean isOperatorAudit()
	{
		return operatorAudit;
	}

	public void setOperatorAudit(boolean operatorAudit)
	{
		this.operatorAudit = operatorAudit;
	}
}
