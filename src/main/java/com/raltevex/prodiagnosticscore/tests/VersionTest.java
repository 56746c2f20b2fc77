/*
 * Compares the device's version strings against values supplied as suite arguments and records
 * PASS or FAIL with an HTML summary. setArgument stores the mode and its limits, and it must
 * receive testType before getFirstRunState, which dereferences testType to choose one of two
 * single-step states. osVersionTest checks Build.VERSION.RELEASE against an exact value or a
 * minimum/maximum range through compareVersions. genericVersionTest looks up the device model in a
 * map of accepted values per property and checks each listed property with checkValueMatch and
 * containsAnyItem. Both states return null after writing their result.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.os.Build;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.VersionComparator;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class VersionTest extends Test{



	/**
	 * Argument names recognised by setArgument.
	 */
	public static final String TEST_TYPE_NAME = "testType";


	public static final String MINIMUM_VALUE_NAME = "minimumValue";
	public static final String MAXIMUM_VALUE_NAME = "maximumValue";
	public static final String EXACT_VALUE_NAME = "exactValue";
	public static final String VERSION_HASMAP_NAME = "versionsHashmap";

	/**
	 * Inner-map keys that have dedicated read locations in the device descriptor; any other key is
	 * read as a system property under its own name.
	 */
	public static final String BASEBAND_VERSION_KEY = "basebandversion";
	public static final String SOFTWARE_VERSION_KEY = "softwareversion";
	public static final String BUILD_NUMBER_KEY = "buildnumber";
	public static final String SOFTWARE_NUMBER_KEY = "softwarenumber";


	/**
	 * The two testType values that getFirstRunState dispatches on.
	 */
	public static final String OS_TEST_TYPE_VALUE ="osVersion";
	public static final String VERSION_TEST_TYPE_VALUE ="versionTest";


	/**
	 * Each stays null until its argument arrives; when exactValue is set it takes precedence over
	 * the minimum/maximum pair.
	 */
	private String testType = null;
	private String minimumValue = null;
	private String maximumValue = null;
	private String exactValue = null;
	/**
	 * Outer key is a model number (lowercased and trimmed) or a commercial name; inner key is a
	 * property key; the list holds accepted substrings of that property's value.
	 */
	private Map <String,Map<String,List<String>>>	versionsMap ;

	private DeviceDescriptor deviceDescriptor;

	/**
	 * Result of compareVersions from the current version's side: GREATER means the current version
	 * ranks above the expected one, and ERROR means an input was null or blank.
	 */
	enum VersionComparison {GREATER,SMALLER,EQUAL,ERROR}

	@Override
	public void init(){
		super.init();

		deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
		setName(R.string.version_test_label);
		setDescription(R.string.version_test_description);
		setDetailsImage("images/test_panels/version_test_generic.png");
	}


	@Override
	public Class<? extends TestActivity> getActivityClass(){
		return BasicTestActivity.class;
	}



	@Override
	public boolean setArgument(Argument arg){
	    // Each recognised name stores its value and returns true; testType also sets the icon and
	    // thumbnail, which use the same image in both modes. Names that are not recognised go to
	    // the base class.
	    if (arg.equals(TEST_TYPE_NAME)){

		testType = arg.getValue();
			if (testType.equals(OS_TEST_TYPE_VALUE)){
				setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_os_version.png"));
			setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_os_version.png"));
		}
			else if (testType.equals(VERSION_TEST_TYPE_VALUE)){
				setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_os_version.png"));
				setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_os_version.png"));
			}
		return true;
	    }

	    else if (arg.equals(MINIMUM_VALUE_NAME)){
		minimumValue = arg.getValue();
		return true;
	    }

	    else if (arg.equals(MAXIMUM_VALUE_NAME)){
		maximumValue = arg.getValue();
		return true;
	    }

	    else if (arg.equals(EXACT_VALUE_NAME)){
		exactValue = arg.getValue();
		return true;
	    }

		else if (arg.equals(VERSION_HASMAP_NAME)){
			// The value is cast unchecked to the nested shape described at versionsMap, so a value
			// of another shape only shows up once entries are read.
			versionsMap = (Map)Argument.getArgumentValue(arg);
			return true;
		}

	    return super.setArgument(arg);

	}

	@Override
	public TestState getFirstRunState(){

		// Any testType other than the two known values yields no first state.
		if (testType.equals(OS_TEST_TYPE_VALUE)){

			TestState osTest = new TestState(this,"COMPARE_OS_VERSION","osVersionTest");
			return osTest;

		}

		else if (testType.equals(VERSION_TEST_TYPE_VALUE)){

			TestState genericTest = new TestState(this,"COMPARE_GENERIC_VERSION","genericVersionTest");
			return genericTest;

		}

		else return null;


	}

	public TestState osVersionTest(){

		StringBuilder sb = new StringBuilder();

		String currentOSVersion = Build.VERSION.RELEASE;



		// With neither value given, only an error text is written and no system result is set.
		if(minimumValue==null && exactValue== null){
			//Neither a minimum nor an exact value was given
			setResults(getContext().getString(R.string.version_test_value_error));
		}

		else if(exactValue != null ){
			//Only the exact value is compared


			VersionComparison exactVC;

			// The exact value is used even when a minimum or maximum is also given. Any outcome
			// other than EQUAL, ERROR from a blank value included, sets FAIL, and in that case no
			// fail tag is appended to the text.
			sb.append(getContext().getString(R.string.version_test_exptected_os_version));
			sb.append(" ");
			sb.append(exactValue);
			sb.append("<br><br>");


			sb.append(getContext().getString(R.string.version_test_current_version));
			sb.append(" ");
			sb.append(currentOSVersion);



			// Argument order matters: the expected value comes first and the device's value
			// second.
			exactVC = compareVersions(exactValue, currentOSVersion);
			if(exactVC == VersionComparison.EQUAL  ){
				sb.append(" - ");
				sb.append(getContext().getString(R.string.pass_html));
				setSystemResult(TestResult.TestExecutionResult.PASS);
				}

			else{
				setSystemResult(TestResult.TestExecutionResult.FAIL);
				}




		setResults(sb.toString());



		}


	else{

		// Reached only when minimumValue is set; the maximum is optional.
		sb.append(getContext().getString(R.string.version_test_minimum_value));
		sb.append(" ");
		sb.append(minimumValue);


		if(maximumValue != null){
			sb.append("<br>");
			sb.append(getContext().getString(R.string.version_test_maximum_value));
			sb.append(" ");
			sb.append(maximumValue);
		}

		sb.append("<br><br>");
		sb.append(getContext().getString(R.string.version_test_current_version));
		sb.append(" ");
		sb.append(currentOSVersion);

		VersionComparison minimumVC,maximumVC;

		minimumVC = compareVersions(minimumValue,currentOSVersion);


		if (maximumValue!= null){
			maximumVC = compareVersions(maximumValue,currentOSVersion);

			// Passes when the current version is at or above the minimum and at or below the
			// maximum. Example, under compareVersions' reading of the sign: minimum 5.0, maximum
			// 7.1 and current 6.0 give GREATER and SMALLER, so PASS; a current of 8.0 makes the
			// maximum GREATER and the test fails.
			if( (minimumVC == VersionComparison.EQUAL || minimumVC == VersionComparison.GREATER) && (maximumVC == VersionComparison.SMALLER || maximumVC == VersionComparison.EQUAL) ){
				sb.append(" - ");
				sb.append(getContext().getString(R.string.pass_html));
				setSystemResult(TestResult.TestExecutionResult.PASS);
			}
			else
				setSystemResult(TestResult.TestExecutionResult.FAIL);


		}

		else{


			if(minimumVC == VersionComparison.EQUAL || minimumVC == VersionComparison.GREATER){
				sb.append(" - ");
				sb.append(getContext().getString(R.string.pass_html));
				setSystemResult(TestResult.TestExecutionResult.PASS);
			}

			else
				setSystemResult(TestResult.TestExecutionResult.FAIL);

		}

		setResults(sb.toString());


		}


	return null;

	}


	public TestState	genericVersionTest(){



		StringBuilder sb = new StringBuilder();
		boolean passed = true;


		// All four values are read before the lookup so that they can be shown either in the
		// per-property checks or in the plain listing used when the model is unknown.
		String currentBasebandVersion = ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty(deviceDescriptor.getBasebandVersionReadLocation(), logger);
		String currentBuildNumber = ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty(deviceDescriptor.getBuildNumberReadLocation(), logger);
		String currentSoftwareVersion = ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty(deviceDescriptor.getSoftwareVersionReadLocation(), logger);
		String currentSoftwareNumber = ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty(deviceDescriptor.getSoftwareNumberReadLocation(), logger);


		//First , the phone model number must be present in the hashmap
		Map<String,List<String>> entries = versionsMap.get(deviceDescriptor.getModelNumber().toLowerCase().trim());

		// The model number is lowercased and trimmed before lookup, but the commercial-name
		// fallback is looked up exactly as given, so its map key must match in case.
		if(entries == null)
			entries = versionsMap.get(deviceDescriptor.getCommercialName());


		//The phone model was found in the hashmap
		if (entries != null) {

			// Only the properties listed for this model are checked; an entries map with no keys
			// leaves passed true, so the test passes.
			Set<String> keys = entries.keySet();


			for (String key : keys) {
				String currentProperty = null;

				switch (key) {
					case BASEBAND_VERSION_KEY:
						// The non-short-circuit &= still calls checkValueMatch for every key after
						// a mismatch, so each property still gets its line in the summary.
						passed &= checkValueMatch(entries, key, currentBasebandVersion, sb, getContext().getString(R.string.version_test_baseband));
						break;

					case BUILD_NUMBER_KEY:
						passed &= checkValueMatch(entries, key, currentBuildNumber, sb, getContext().getString(R.string.version_test_build_number));

						break;

					case SOFTWARE_VERSION_KEY:
						passed &= checkValueMatch(entries, key, currentSoftwareVersion, sb, getContext().getString(R.string.version_test_software_version));

						break;

					case SOFTWARE_NUMBER_KEY:
						passed &= checkValueMatch(entries, key, currentSoftwareNumber, sb, getContext().getString(R.string.version_test_software_number));
						break;

					//This code is where the user defines his own variable
					//It's called custom
					default:

						// A key outside the four known ones is used directly as a system property
						// name.
						currentProperty = ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty(key, logger);
						passed &= checkValueMatch(entries, key, currentProperty, sb, getContext().getString(R.string.version_test_custom) + " (" + key + ")");
				}


			}


			// The verdict line goes after all the per-property lines.
			if (passed) {
				sb.append(getContext().getString(R.string.version_test_all_version_matching));
				sb.append(" - ");
				sb.append(getContext().getString(R.string.pass_html));
				setSystemResult(TestResult.TestExecutionResult.PASS);
			} else {
				sb.append(getContext().getString(R.string.version_test_version_mismatch));
				sb.append(" - ");
				sb.append(getContext().getString(R.string.fail_html));
				setSystemResult(TestResult.TestExecutionResult.FAIL);
			}


		}

		else{



			// Lists whichever of the four built-in values could be read, skipping null ones, then
			// fails. It writes the result and returns here, so the final setResults below is not
			// reached on this path.
			sb.append(getContext().getString(R.string.version_test_current_version));
			sb.append("<br>");


			if (currentBasebandVersion != null) {
				sb.append(getContext().getString(R.string.version_test_baseband));
				sb.append("<br>");
				sb.append(currentBasebandVersion);
				sb.append("<br>");
				sb.append("<br>");

			}


			if (currentBuildNumber != null) {
				sb.append(getContext().getString(R.string.version_test_build_number));
				sb.append("<br>");
				sb.append(currentBuildNumber);
				sb.append("<br>");
				sb.append("<br>");


			}

			if (currentSoftwareNumber != null) {
				sb.append(getContext().getString(R.string.version_test_software_number));
				sb.append("<br>");
				sb.append(currentSoftwareNumber);
				sb.append("<br>");
				sb.append("<br>");
			}


			if (currentSoftwareVersion != null) {
				sb.append(getContext().getString(R.string.version_test_software_version));
				sb.append("<br>");
				sb.append(currentSoftwareVersion);
				sb.append("<br>");
				sb.append("<br>");
			}


			sb.append(getContext().getString(R.string.version_test_phone_model_not_present));
			sb.append(" - ");
			sb.append(getContext().getString(R.string.fail_html));

			setResults(sb.toString());
			setSystemResult(TestResult.TestExecutionResult.FAIL);
			return null;



		}

		setResults(sb.toString());

		return null;
	}



	/**
	 * Returns false and writes nothing when the key has no list or the current value is null, so
	 * an unreadable property fails the whole check without a line of its own. Otherwise it writes
	 * the label with a pass or fail tag and the current value, and on a mismatch it also lists
	 * every accepted value as a bullet line.
	 */
	private boolean checkValueMatch(Map<String,List<String>> values,String key,String currentValue, StringBuilder builder , String propLabel){
		List<String> list = values.get(key);
		boolean match = false;

		if (list != null && currentValue != null) {

					builder.append(propLabel);


			match = containsAnyItem(currentValue, list);
			if( match) {
				builder.append(" - " + getContext().getString(R.string.pass_html));
				builder.append("<br>");
				builder.append(currentValue);
				builder.append("<br>");
			}

			else {
				builder.append(" - ");
				builder.append(getContext().getString(R.string.fail_html));
				builder.append("<br>");
				builder.append(currentValue);
				builder.append("<br>");


				String message="";

				// Picks the "expected" heading by key; custom keys reuse a shared heading followed
				// by the key in brackets.
				if(key.equals(BASEBAND_VERSION_KEY))
					message = getContext().getString(R.string.version_test_exptected_baseband_version);
				else if(key.equals(BUILD_NUMBER_KEY))
					message = getContext().getString(R.string.version_test_exptected_build_number);
				else if(key.equals(SOFTWARE_NUMBER_KEY))
					message = getContext().getString(R.string.version_test_exptected_software_number);

				else if(key.equals(SOFTWARE_VERSION_KEY))
					message = getContext().getString(R.string.version_test_exptected_software_version);

				else
					message = getContext().getString(R.string.version_test_excpected_custom) +" (" + key + ")";

				builder.append(message);
				builder.append("<br>");


				for(String entry: list){
					builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&#8226;&nbsp;");
					builder.append(entry);
					builder.append("<br>");
				}

			}

			builder.append("<br>");

		}

		return match;
	}

	/**
	 * Matches by substring in list order and stops at the first hit: an accepted "G920" matches a
	 * current value "G920FXXU3". An empty list never matches.
	 */
	private boolean containsAnyItem(String currentValue, List<String> list){

		for(int index=0 ; index < list.size() ; index ++ ){

			if(currentValue.contains(list.get(index)))
				return true;

		}


		return false;
	}


	/**
	 * A null or blank input returns ERROR before the comparator is used.
	 */
	private VersionComparison compareVersions(String expectedVersion , String currentVersion){

		VersionComparator vc = new VersionComparator();

		if(expectedVersion == null || currentVersion ==null || expectedVersion.trim().equals("") || currentVersion.trim().equals("")  )
			return VersionComparison.ERROR;

		if( vc.equals(expectedVersion,currentVersion))
			return VersionComparison.EQUAL;


		// Reached only when equals returned false; under the sign rule below, a negative result
		// means the current version ranks higher.
		int r = vc.compare(expectedVersion, currentVersion);

		//Smaller than 0 means that current > expectedValue
		if(r < 0) return VersionComparison.GREATER;

		//Bigger than 0 means that current < expectedValue
		else if(r > 0) return VersionComparison.SMALLER;

			else if (r == 0)
				return VersionComparison.EQUAL;




		return VersionComparison.ERROR;

	}


	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.VERSION_TEST;
	}


	@Override
	public TestSupport getTestSupport() {
		return TestSupport.ENABLED;
	}

	@Override
	public boolean isSubjective(){
		return false;
	}

	@Override
	public TestState getPreconditionState() {
		return null;
	}

	@Override
	public void teardown(){

	}

}
