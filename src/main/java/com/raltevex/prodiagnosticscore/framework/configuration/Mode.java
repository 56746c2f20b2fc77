package com.raltevex.prodiagnosticscore.framework.configuration;

import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.util.Log;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Diagnostics mode abstract class.
 *
 * Extend this class to create new diagnostics mode with preferences.
 * To make the mode selectable, register it in Mode.getMode().
 */
public abstract class Mode {

	/**
	 * getValue returns the label given here ("Factory", "InStore", "Jig"), which getName reports.
	 */
	public enum ApplicationModes {
		FACTORY("Factory"),
		INSTORE("InStore"),
		JIG("Jig");

		private String label;

		ApplicationModes(String label){
			this.label = label;
		}

		public String getValue() {
			return label;
		}
	}
	
	private ApplicationModes applicationMode;
	
	private Typeface typeface;
	
	private boolean testAutomation = false;
	
	/**
	 * Failures loading the font or reading meta-data are caught and only logged. The mode is still
	 * created, with the typeface possibly null and testAutomation left false.
	 */
	public Mode(ApplicationModes applicationMode) {
		this.applicationMode = applicationMode;
		
		try {
			typeface = Typeface.createFromAsset(ProDiagnosticsCore.getInstance().getApplicationContext().getAssets(), "fonts/roboto_regular.ttf");
			
			ApplicationInfo ai = ProDiagnosticsCore.getInstance().getAppInfo();
			
			if(ai != null) {
				// The value comes from the application's meta-data. An absent key leaves it false.
				if(ai.metaData.containsKey("testAutomation")) {
					testAutomation = ai.metaData.getBoolean("testAutomation");
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage());
		}
	}
	
	/**
	 * To add a diagnostics mode to the system, add a new condition in this method.
	 * @param mode application mode expressed as {@code ApplicationModes}
	 * @return  expected mode or default mode (Factory) otherwise
     */
	public static Mode getMode(ApplicationModes mode)  {
		if(mode == ApplicationModes.FACTORY) {
			return new FactoryMode(mode);
		} else if (mode == ApplicationModes.INSTORE) {
			return new InStoreMode(mode);
		} else if (mode == ApplicationModes.JIG) {
			return new JigMode(mode);
		}
		
		// A null mode also ends up here, giving a FactoryMode whose applicationMode is null.
		return new FactoryMode(mode);
	}
	
	/**
	 *
	 * @return String representation of the current application mode.
     */
	public String getName() {
		return applicationMode.getValue();
	}
	
	/**
	 * @return the list of results counted as failures
     */
	public List<TestExecutionResult> getFailureModes() {
		// A new list is built on each call, so callers may change it without affecting other
		// callers.
		List<TestExecutionResult> failModes = new ArrayList<TestExecutionResult>();
		failModes.add(TestExecutionResult.FAIL);
		failModes.add(TestExecutionResult.SKIPPED_DEPENDENCY_FAIL);
		
		return failModes;
	}
	
	/**
	 * @return the list of results counted as passes
     */
	public List<TestExecutionResult> getPassModes() {
		List<TestExecutionResult> passModes = new ArrayList<TestExecutionResult>();
		passModes.add(TestExecutionResult.PASS);
		passModes.add(TestExecutionResult.AUTO_NEXT);
		passModes.add(TestExecutionResult.SKIPPED_DEPENDENCY_PASS);
		
		return passModes;
	}
	
	/**
	 * @return the list of results counted as skipped
	 */
	public List<TestExecutionResult> getSkippedModes() {
		// DEVICE_EXCLUSION and TEST_NOT_SUPPORTED also appear in getUnsupportedModes, so such a
		// result counts as both skipped and unsupported.
		List<TestExecutionResult> skippedModes = new ArrayList<TestExecutionResult>();
		skippedModes.add(TestExecutionResult.SKIPPED);
		skippedModes.add(TestExecutionResult.DEVICE_EXCLUSION);
		skippedModes.add(TestExecutionResult.INCOMPLETE);
		skippedModes.add(TestExecutionResult.SKIPPED_DEPENDENCY_NOT_RUN);
		skippedModes.add(TestExecutionResult.TEST_NOT_SUPPORTED);
		
		return skippedModes;
	}
	
	/**
	 * @return the list of results counted as unsupported
	 */
	public List<TestExecutionResult> getUnsupportedModes() {
		// A subset of getSkippedModes.
		List<TestExecutionResult> unsupportedModes = new ArrayList<TestExecutionResult>();
		unsupportedModes.add(TestExecutionResult.DEVICE_EXCLUSION);
		unsupportedModes.add(TestExecutionResult.TEST_NOT_SUPPORTED);
		
		return unsupportedModes;
	}
	
	/**
	 * Whether the device screen should be kept awake.
	 *
	 * @return should the device screen stay awake.
     */
	public abstract boolean shouldKeepAwake();
	
	/**
	 * Method to fetch the system backlight default level
	 *
	 * @return default system backlight level
     */
	public abstract int getBacklightLevel();
	
	/**
	 * Method to fetch the default value of the allow fail fast parameter
	 *
	 * @return default fail fast parameter
     */
	public abstract boolean shouldDefaultToFailFast();

	/**
	 * Method to fetch the default value of the auto start preference
	 *
	 * @return default auto start value
     */
	public abstract boolean shouldDefaultToAutoStart();
	
	/**
	 * Get the default typeface used by the application
	 * 
	 * @return The default Roboto typeface
	 */
	public Typeface getTypeface() {
		return typeface;
	}
	
	/**
	 * Get if the application is in test automation mode
	 * 
	 * @return true if the application is in test automation mode, false otherwise
	 */
	public boolean isTestAutomation() {
		return testAutomation;
	}
}
