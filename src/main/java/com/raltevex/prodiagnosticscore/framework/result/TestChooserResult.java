/*
 * A TestResult whose isResultSaved returns false, marking it as not to be saved.
 */
package com.raltevex.prodiagnosticscore.framework.result;

public class TestChooserResult extends TestResult
{
	public String getType()
	{
		return "TestChooserResult";
	}

	@Override
	public boolean isResultSaved()
	{
		return false;
	}
}
