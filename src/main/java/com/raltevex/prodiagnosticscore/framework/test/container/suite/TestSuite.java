/*
 * Holds an ordered list of test names plus the settings for running them, and turns that list into
 * TestContainer objects by creating each test through TestFactory. getTestContainer filters tests
 * against the current device descriptor, moves or drops the device-color test depending on device
 * arguments, then randomly inserts operator-audit copies of eligible tests at the positions of
 * their matching entries. It uses a threshold that a user audit category may override first. The
 * auto and manual variants split the list by the autoNext flag, and a static method builds a
 * container from a TestPlan instead. Parcelling writes fields in a fixed order that the Parcel
 * constructor reads back in the same order, except for mode.
 */
package com.raltevex.prodiagnosticscore.framework.test.container.suite;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Log;

import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.UserAuditCategory;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceArgumentsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.configuration.Mode;
import com.raltevex.prodiagnosticscore.framework.configuration.UserAuditCategoriesManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestPlan;
import com.raltevex.prodiagnosticscore.framework.result.TestPlanDetail;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.container.TestContainer;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A test suite holds a list of test names and the settings used to run them.
 */
public class TestSuite implements Parcelable {

   public static final String SUITE_NAME_CERTIFICATION = "certification_suite";

   private boolean failFast;
   private boolean autoStart;
   private boolean firstStart;
   private String name;
   private String iconPath;
   private List<String> tests;
   /**
    * Compared against Random.nextFloat(), which lies in [0, 1), so 0 never draws an audit, 0.25
    * passes about one draw in four, and any value of 1 or more passes every draw.
    */
   private double operatorAuditThreshold;
   private Mode.ApplicationModes mode;
   private boolean disableNavigationButtons;
   /**
    * Upper bound on audit draws, not a guaranteed count; getTestContainer overwrites this field
    * when it is negative or larger than the pool of eligible audit tests.
    */
   private int numberOfOperatorAudits;
   private DeviceDescriptor.DeviceSupportLevel deviceSupportLevel;
   private boolean enableWallpaperChange;
   private String failCodeDisplayMode;
   private boolean orientationLock;
   private boolean bundled;
   private boolean forceAutoNext;
   private boolean restartTestSuiteOnFailedAudit;
   private boolean skipButtonEnabled;
   private boolean enableTestReviewStep;
   private boolean requestPermissionsBeforeTesting;

   /**
    * Creator used by the Parcelable API
    */
   public static final Creator<TestSuite> CREATOR = new Creator<TestSuite>() {
      @Override
      public TestSuite createFromParcel(Parcel in) {
         return new TestSuite(in);
      }

      @Override
      public TestSuite[] newArray(int size) {
         return new TestSuite[size];
      }
   };

   /**
    * Defaults for a suite built in code; name is left null, and skipButtonEnabled and
    * enableWallpaperChange stay false by field default.
    */
   public TestSuite() {
      this.tests = new ArrayList<>();
      this.operatorAuditThreshold = 0d;
      this.failFast = false;
      this.autoStart = false;
      this.firstStart = true;
      this.mode = Mode.ApplicationModes.FACTORY;
      this.iconPath = "";
      this.disableNavigationButtons = false;
      this.numberOfOperatorAudits = 0;
      this.failCodeDisplayMode = "DESCRIPTION_ONLY";
      this.orientationLock = true;
      this.bundled = false;
      this.forceAutoNext = false;
      this.restartTestSuiteOnFailedAudit = false;
      this.deviceSupportLevel = DeviceDescriptor.DeviceSupportLevel.ASSET_SCIENCE_APPROVED;
      this.enableTestReviewStep = false;
      this.requestPermissionsBeforeTesting = false;
   }

   /**
    * Constructor used by {@link #CREATOR}
    */
   public TestSuite(Parcel in) {
      // Each read here must match writeToParcel's write at the same position; adding a field means
      // inserting it at the same spot in both methods or every later value shifts.
      this.name = in.readString();
      this.iconPath = in.readString();

      this.tests = new ArrayList<>();
      // Fills the fresh list in place with the strings written by writeList.
      in.readList(this.tests, String.class.getClassLoader());

      this.operatorAuditThreshold = in.readDouble();
      // Booleans travel as single bytes, and any nonzero byte reads as true.
      this.failFast = in.readByte() != 0;
      this.autoStart = in.readByte() != 0;
      this.firstStart = in.readByte() != 0;

      this.numberOfOperatorAudits = in.readInt();
      // Restores the level from the string produced by toString() in writeToParcel.
      this.deviceSupportLevel = DeviceDescriptor.DeviceSupportLevel.fromString(in.readString());
      this.enableWallpaperChange = in.readByte() != 0;
      this.failCodeDisplayMode = in.readString();
      this.orientationLock = in.readByte() != 0;

      // The mode is not parcelled; it is always restored as FACTORY
      this.mode = Mode.ApplicationModes.FACTORY;

      this.bundled = in.readByte() != 0;
      this.forceAutoNext = in.readByte() != 0;
      this.restartTestSuiteOnFailedAudit = in.readByte() != 0;
      this.skipButtonEnabled = in.readByte() != 0;
      this.enableTestReviewStep = in.readByte() != 0;
      this.requestPermissionsBeforeTesting = in.readByte() != 0;
   }

   public void setFailFast(boolean failFast) {
      this.failFast = failFast;
   }

   public boolean isFailFast() {
      return failFast;
   }

   public void setAutoStart(boolean autoStart) {
      this.autoStart = autoStart;
   }

   public boolean isAutoStart() {
      return autoStart;
   }

   public void setFirstStart(boolean firstStart) {
      this.firstStart = firstStart;
   }

   public boolean isFirstStart() {
      return firstStart;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getIconPath() {
      return iconPath;
   }

   public void setIconPath(String iconPath) {
      this.iconPath = iconPath;
   }

   /**
    * Get the TestContainer for this test suite.
    *
    * @return A Hierarchy of TestNodes as TestContainer
    */
   public TestContainer getTestContainer() throws IOException {
      // Builds the main run container in five steps: fix up the device-color test, create and
      // filter every listed test, reject an empty result, set container metadata, and insert
      // random operator audits. The call mutates this suite, because tests, numberOfOperatorAudits
      // and operatorAuditThreshold can all be changed.
      DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
      TestContainer container = new TestContainer();

      Log.i(getClass().getSimpleName(), "Generating a test container for the first time");

      // When both color lists are present, the first occurrence of DeviceColorTest is removed and
      // the test is put back at index 0, so it always runs first; otherwise its first occurrence
      // is dropped. Both branches edit this suite's own list, so later calls see the new order.
      if(this.hasDeviceColorArguments()){
         this.tests.remove("DeviceColorTest");
         this.tests.add(0, "DeviceColorTest");
         deviceDescriptor.addTestType(TestTypes.TestType.DEVICE_COLOR);
      }else{
         this.tests.remove("DeviceColorTest");
      }

      // Tests are created fresh for each name, so a name listed twice yields two instances; a name
      // TestFactory does not know aborts the whole build with an IOException.
      for (String testName : tests) {

         Test test;
         test = TestFactory.createInstance(testName);

         if (test == null) {
            throw new IOException("Invalid test name: " + testName);
         }

         // Exclusion is checked before inclusion; the "supported" check applies only on consumer
         // builds, so other builds keep tests the device does not support.
         if(deviceDescriptor.isTestExcluded(test)){
            Log.i(getClass().getSimpleName(), String.format("Skipping %s because it was excluded for %s", testName, deviceDescriptor.getModelNumber()));
         }else if(!deviceDescriptor.isTestIncluded(test)){
            Log.i(getClass().getSimpleName(), String.format("Skipping %s because it was not included for %s", testName, deviceDescriptor.getModelNumber()));
         }else if(BuildConfigUtils.isConsumer() && !deviceDescriptor.isTestSupported(test)){
            Log.i(getClass().getSimpleName(), String.format("Skipping %s because %s does not support the test", testName, deviceDescriptor.getModelNumber()));
         }else{
            container.appendTest(test);
         }
      }

      // Raised both for an empty name list and for a list whose every test was filtered out above.
      if (container.size() <= 0) {
         throw new IOException("Invalid test suite: Empty test suite or no supported test found");
      }

      container.setTestSuiteName(this.name);
      container.setContainerType(TestContainer.TestContainerType.TEST_SUITE);
      container.setDisableNavigationButtons(disableNavigationButtons);

      // Determine the number of operator audits. Select audits from suite
      List<Test> supportedAuditTests = this.getSupportedAuditTests();

      // validate operator audits
      if (numberOfOperatorAudits < 0 || numberOfOperatorAudits > supportedAuditTests.size()) {
         numberOfOperatorAudits = supportedAuditTests.size();
      }

      // Must run before the draws below so that a category threshold, when one exists, decides
      // every draw.
      this.checkThresholdOverride();

      Random random = new Random();

      // Randomly insert audit tests into the container
      for (int i = 0; i < numberOfOperatorAudits; i++) {

         // Check if we could draw an operator audit
         if (random.nextFloat() < operatorAuditThreshold) {

            // Returns null once the pool has been emptied by earlier picks.
            Test stressTest = this.pickRandomTest(supportedAuditTests, random);

            if (stressTest != null) {

               // Find index of the matching test in the container
               int positionToSwap = container.getTestIndexByClassName(stressTest.getIdentifier());

               // Test not found - skip in that case.
               if (positionToSwap >= 0) {
                  container.insertTest(positionToSwap, stressTest);
               }

               // remove test from list of supported tests
               supportedAuditTests.remove(stressTest);
            }
         }
      }
      return container;
   }

   private boolean hasDeviceColorArguments() {
      // True only when both color-list arguments exist and both have non-empty values; one list
      // alone is treated as having no color arguments.
      return  DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().containsKey("DeviceColorNameList") &&
              !DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().get("DeviceColorNameList").getValue().isEmpty() &&
              DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().containsKey("DeviceColorValueList") &&
              !DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().get("DeviceColorValueList").getValue().isEmpty();
   }

   /**
    * Get the TestContainer for this test suite. Only the tests with "autoNext" can be added
    * in TestContainer.
    *
    * @return A Hierarchy of TestNodes as TestContainer
    */
   public TestContainer getAutoTestContainer() throws IOException {
      // Keeps only autoNext tests the device supports, marked to run without UI. Unlike
      // getTestContainer, there are no exclusion or inclusion checks, no consumer-build condition,
      // no device-color handling and no audits. An unknown name still throws.
      TestContainer container = new TestContainer();
      DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

      for (String testName : tests) {

         Test test;
         test = TestFactory.createInstance(testName);

         if (test == null) {
            throw new IOException("Invalid test name: " + testName);
         }

         if (test.isAutoNext() && deviceDescriptor.isTestSupported(test)) {
            test.setRunNoUI(true); // run automatic tests in non UI mode
            container.appendTest(test);
         }
      }

      if (container.size() <= 0) {
         throw new IOException("Invalid test suite: Empty test suite or no supported test found");
      }

      container.setTestSuiteName(this.name);
      container.setContainerType(TestContainer.TestContainerType.TEST_SUITE);
      container.setDisableNavigationButtons(disableNavigationButtons);

      return container;
   }

   /**
    * Get the TestContainer for this test suite, which is consisted of only non-automatic tests
    * (manual ui tests). The "autoNext" tests are not added to TestContainer.
    *
    * @return A Hierarchy of TestNodes as TestContainer
    */
   public TestContainer getManualTestContainer() throws IOException {

      // Keeps tests that are not autoNext, with no device filtering at all; unknown names are
      // logged and skipped rather than thrown, so only an empty result raises an exception.
      TestContainer container = new TestContainer();

      for (String testName : tests) {

         Test test;
         test = TestFactory.createInstance(testName);

         if (test == null) {
            Log.e(getClass().getSimpleName(), "Invalid test name: " + testName);
            continue;
         }

         if (!test.isAutoNext()) {
            container.appendTest(test);
         }
      }

      if (container.size() <= 0) {
         throw new IOException("Invalid test suite: Empty test suite or no supported test found");
      }

      container.setTestSuiteName(this.name);
      container.setContainerType(TestContainer.TestContainerType.TEST_SUITE);
      container.setDisableNavigationButtons(disableNavigationButtons);

      return container;
   }

   /**
    * Generate a test container given by the testPlan. Only tests listed in testPlan will be added to
    * the TestContainer.
    * 
    * @return A Hierarchy of TestNodes as TestContainer
    */
   public static TestContainer generateTestContainerFromTestPlan(final TestPlan plan) throws IOException {

      // Follows the plan's order exactly, with no device filtering or random audits; each detail's
      // audit flag is copied onto its test.
      TestContainer container = new TestContainer();

      Log.i("TestSuite", "Generating a test container from test plan");

      for (TestPlanDetail detail : plan.getTestPlanDetails()) {

         Test test = TestFactory.createInstance(detail.getTestName());

         if (test == null) {
            throw new IOException("Invalid test name: " + detail.getTestName());
         }

         test.setOperatorAuditTest(detail.isOperatorAudit());
         // Set on every pass, so the last detail's suite name wins. An empty plan returns an empty
         // container with no name or type set, since there is no size check here.
         container.setTestSuiteName(detail.getTestSuiteName());
         container.setContainerType(TestContainer.TestContainerType.TEST_SUITE);
         container.appendTest(test);
      }

      return container;
   }

   /**
    * Picks a uniformly random element, or returns null for an empty list so callers can stop
    * drawing.
    */
   private Test pickRandomTest(List<Test> supportedTests, Random random) {
      if (supportedTests.size() == 0) {
         return null;
      }
      return supportedTests.get(random.nextInt(supportedTests.size()));
   }

   private List<Test> getSupportedAuditTests() {
      // Builds the audit pool: a test qualifies only if it can be created, is supported and not
      // excluded on this device, supports and enables operator audits, and has no dependency
      // listed in this suite.
      DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

      List<Test> supportedAuditTests = new ArrayList<>();
      for (String testName : tests) {
         Test test = TestFactory.createInstance(testName);

         if (test == null || !deviceDescriptor.isTestSupported(test) || deviceDescriptor.isTestExcluded(test)) {
            continue;
         }

         if (test.supportsOperatorAuditTesting() && test.isOperatorAuditEnabled()) {
            if (hasTestDependencyConflict(test)) {
               Log.d(getClass().getSimpleName(), String.format("Skipping test \"%s\" because it has a dependency", test.toString()));
               continue;
            }
            // The flag is set on the pooled instance only, not on the matching test already in the
            // container.
            test.setOperatorAuditTest(true);
            supportedAuditTests.add(test);

         } else {
            Log.d(getClass().getSimpleName(), String.format("Skipping test \"%s\" because it doesn't support audits", test.toString()));
         }
      }
      return supportedAuditTests;
   }

   @NonNull
   private Boolean hasTestDependencyConflict(Test test) {
      // Returns true as soon as any dependency name equals any name in this suite. Example: a test
      // depending on "X" in a suite that lists "X" is kept out of the audit pool. An empty
      // dependency list gives false.
      for (String requiredTestName : test.getTestDependencyList()) {
         for (String suiteTestName : getTests()) {
            if (requiredTestName.equals(suiteTestName)) {
               return true;
            }
         }
      }
      return false;
   }

   public void checkThresholdOverride() {

      // Changes the threshold only when the category exists and defines one; otherwise the value
      // already set on the suite is kept.
      UserAuditCategory userCategory = getAuditCategoryForCurrentTestSuite();
      if (userCategory != null && userCategory.getAuditThreshold() != null) {
         Log.i(getClass().getSimpleName(), "Overriding audit threshold from category");
         operatorAuditThreshold = userCategory.getAuditThreshold();
      }
   }

   public void checkRestartFlagOverride() {

      // The device argument takes priority over the category; Boolean.parseBoolean yields true
      // only for a case-insensitive "true", so any other value sets false. The return skips the
      // category check.
      if (DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().containsKey("restartTestSuiteOnFailedAudit")) {
         Log.i(getClass().getSimpleName(), "Overriding audit restart flag from user");
         restartTestSuiteOnFailedAudit = Boolean.parseBoolean(
               DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().get("restartTestSuiteOnFailedAudit").getValue());
         return;
      }

      // Reached only when no device argument is given; a category with no restart flag leaves the
      // current value unchanged.
      UserAuditCategory userCategory = getAuditCategoryForCurrentTestSuite();
      if (userCategory != null && userCategory.isRestartTestSuiteOnFailedAudit() != null) {
         Log.i(getClass().getSimpleName(), "Overriding audit restart flag from category");
         restartTestSuiteOnFailedAudit = userCategory.isRestartTestSuiteOnFailedAudit();
      }

   }

   public UserAuditCategory getAuditCategoryForCurrentTestSuite() {
      // The category is named by the "UserAuditCategory" device argument; the result is null when
      // that argument is absent or no category with that name is registered.
      if(DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().containsKey("UserAuditCategory")) {
         String categoryName = DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().get("UserAuditCategory").getValue();
         if (UserAuditCategoriesManager.getInstance().getUserAuditCategoryWithName(categoryName) != null) {
            UserAuditCategory category = UserAuditCategoriesManager.getInstance().getUserAuditCategoryWithName(categoryName);
            if (category != null) {
               return category;
            }
         }
      }
      return null;
   }

   public int size() {
      return tests.size();
   }

   /**
    * Appends without checking for duplicates; each copy becomes its own test instance when a
    * container is built.
    */
   public void appendTest(String testGroupName) {
      tests.add(testGroupName);
   }

   public void setOperatorAuditThreshold(double operatorAuditThreshold) {
      this.operatorAuditThreshold = operatorAuditThreshold;
   }

   public double getOperatorAuditThreshold() {
      return operatorAuditThreshold;
   }

   public void setMode(Mode.ApplicationModes mode) {
      this.mode = mode;
   }

   public Mode.ApplicationModes getMode() {
      return mode;
   }

   /**
    * Returns the live backing list typed as Iterable, so containers see any reordering done by
    * getTestContainer.
    */
   public Iterable<String> getTests() {
      return tests;
   }

   public void setDisableNavigationButtons(boolean disableNavigationButtons) {
      this.disableNavigationButtons = disableNavigationButtons;
   }

   public boolean areNavigationButtonsDisabled() {
      return disableNavigationButtons;
   }

   public void setNumberOfOperatorAudits(int numberOfOperatorAudits) {
      this.numberOfOperatorAudits = numberOfOperatorAudits;
   }

   public int getNumberOfOperatorAudits() {
      return numberOfOperatorAudits;
   }

   public DeviceDescriptor.DeviceSupportLevel getDeviceSupportLevel() {
      return deviceSupportLevel;
   }

   public void setDeviceSupportLevel(DeviceDescriptor.DeviceSupportLevel supportLevel) {
      this.deviceSupportLevel = supportLevel;
   }

   public boolean enableWallpaperChange() {
      return enableWallpaperChange;
   }

   public void setEnableWallpaperChange(boolean enableWallpaperChange) {
      this.enableWallpaperChange = enableWallpaperChange;
   }

   public void setFailCodeDisplayMode(String failCodeDisplayMode) {
      this.failCodeDisplayMode = failCodeDisplayMode;
   }

   public String getFailCodeDisplayMode() {
      return failCodeDisplayMode;
   }

   public boolean isOrientationLock() {
      return orientationLock;
   }

   public void setOrientationLock(boolean orientationLock) {
      this.orientationLock = orientationLock;
   }

   public boolean isBundled() {
      return bundled;
   }

   public void setBundled(boolean bundled) {
      this.bundled = bundled;
   }

   public boolean isForceAutoNext() {
      return forceAutoNext;
   }

   public void setForceAutoNext(boolean forceAutoNext) {
      this.forceAutoNext = forceAutoNext;
   }

   public boolean isRestartTestSuiteOnFailedAudit() {
      return restartTestSuiteOnFailedAudit;
   }

   public void setRestartTestSuiteOnFailedAudit(boolean restartTestSuiteOnFailedAudit) {
      this.restartTestSuiteOnFailedAudit = restartTestSuiteOnFailedAudit;
   }

   public boolean isSkipButtonEnabled() {
      return skipButtonEnabled;
   }

   public void setSkipButtonEnabled(boolean skipButtonEnabled) {
      this.skipButtonEnabled = skipButtonEnabled;
   }

   public boolean isEnableTestReviewStep() {
      return enableTestReviewStep;
   }

   public void setEnableTestReviewStep(boolean enableTestReviewStep) {
      this.enableTestReviewStep = enableTestReviewStep;
   }

   public boolean isRequestPermissionsBeforeTesting() {
      return requestPermissionsBeforeTesting;
   }

   public void setRequestPermissionsBeforeTesting(boolean requestPermissionsBeforeTesting) {
      this.requestPermissionsBeforeTesting = requestPermissionsBeforeTesting;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.name);
      dest.writeString(this.iconPath);
      dest.writeList(this.tests);

      dest.writeDouble(this.operatorAuditThreshold);
      dest.writeByte((byte) (this.failFast ? 1 : 0));
      dest.writeByte((byte) (this.autoStart ? 1 : 0));
      dest.writeByte((byte) (this.firstStart ? 1 : 0));

      dest.writeInt(this.numberOfOperatorAudits);
      dest.writeString(this.deviceSupportLevel.toString());
      dest.writeByte((byte) (this.enableWallpaperChange ? 1 : 0));
      dest.writeString(this.failCodeDisplayMode);
      dest.writeByte((byte) (this.orientationLock ? 1 : 0));

      dest.writeByte((byte) (this.bundled ? 1 : 0));
      dest.writeByte((byte) (this.forceAutoNext ? 1 : 0));
      dest.writeByte((byte) (this.restartTestSuiteOnFailedAudit ? 1 : 0));
      dest.writeByte((byte) (this.skipButtonEnabled ? 1 : 0));
      dest.writeByte((byte) (this.enableTestReviewStep ? 1 : 0));
      dest.writeByte((byte) (this.requestPermissionsBeforeTesting ? 1 : 0));
   }

   /**
    * Returns the same field as isSkipButtonEnabled.
    */
   public boolean getSkipButtonEnabled() {
      return skipButtonEnabled;
   }
}
