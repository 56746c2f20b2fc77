/*
 * Holds a list of TestPlanDetail entries that starts empty. The getter returns the live list, so
 * callers can add entries to it directly.
 */
package com.raltevex.prodiagnosticscore.framework.result;

import java.util.ArrayList;
import java.util.List;

public class TestPlan
{

	private List<TestPlanDetail> testPlanDetails = new ArrayList<>();

	public List<TestPlanDetail> getTestPlanDetails() {
		return testPlanDetails;
	}

	public void setTestPlanDetails(List<TestPlanDetail> testPlanDetails) {
		this.testPlanDetails = testPlanDetails;
	}
}
