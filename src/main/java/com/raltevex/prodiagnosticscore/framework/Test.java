package com.raltevex.prodiagnosticscore.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.configuration.FailCodesManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.AuditMode;
import com.raltevex.prodiagnosticscore.framework.test.TestDefinition;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.DrawableUtils;
import com.raltevex.prodiagnosticscore.utils.LocalizableString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All implemented tests should extend {@link Test}
 */
public abstract class Test {

  /**
   * Null until init() runs.
   */
  public Logger logger;

  private boolean autoNext;
  private String auditMode;
  private boolean retry;
  private FailCode defaultFailCode;
  private Drawable iconImage, thumbnail;
  private String detailsImagePath;
  private Context context;

  private boolean waitingInstructions;
  private boolean controlsEnabled;

  private TestResult.TestExecutionResult systemResult;

  private List<TestStateObserver> observers;
  private TestStateMachine stateMachine;

  //test definition specific parameters
  // Test Configurable Parameters
  public static final String ARGUMENT_TITLE = "title";
  public static final String ARGUMENT_DESCRIPTION = "description";
  public static final String ARGUMENT_ICON = "icon";
  public static final String ARGUMENT_IMAGE = "image";
  public static final String ARGUMENT_AUTONEXT = "autonext";
  public static final String ARGUMENT_EXTRA_INSTRUCTION = "extraInstruction";
  public static final String ARGUMENT_IS_FAIL_FAST = "isFailFast";
  public static final String ARGUMENT_TEST_DEPENDENCY = "testDependency";
  public static final String ARGUMENT_RUN_IF_DEPENDENT_TEST_FAILED = "runIfDependentTestFailed";
  public static final String ARGUMENT_IS_OPERATOR_AUDIT_ENABLED = "isOperatorAuditEnabled";
  public static final String ARGUMENT_AUDIT_MODES = "AuditModes";
  
  private List<String> testDependencyList;
  private String runIfDependentTestFailed;

  private TestDefinition testDefinition;
  private LocalizableString extraInstruction;
  private boolean failFast;
  private List<FailCode> failCodes;
  /**
   * FailCode does not override equals or hashCode, so this set tells entries apart by instance.
   */
  private Set<FailCode> selectedFailCodes;
  private String resultString;
  private int reminderMessageRes;
  private TestDescription description;
  private TestName name;

  private boolean operatorAuditTest;
  private boolean operatorAuditEnabled;

  private boolean runNoUI;
  /**
   * Counts run requests, including ignored ones; see runTest.
   */
  private int runCount;

  /**
   * Audit modes available to this test
   */
  private List<AuditMode> auditModes;
  private List<Info> testInfo;

  public abstract TestTypes.TestType getTestType();

  /**
   * @return true if this test collects data rather then does a test
   */
  public boolean isDataCollector() {
    return false;
  }

  /**
   * See nested enum for details
   */
  public abstract TestSupport getTestSupport();
  public int getInstructionDialogMessage() {
    return 0;
  }
  public abstract Class<? extends TestActivity> getActivityClass();
  public abstract TestState getPreconditionState();
  public abstract TestState getFirstRunState();
  public abstract void teardown();

  /** get the list of test permissions required for this test */

  public List<String> getPermissions() {
    return new ArrayList<>();
  }

  public List<RootPermission> getRootPermissions() {
    return new ArrayList<>();
  }

  /**
   * @return if this was an operator level test all the available audit modes for this test
   */

  public List<String> getValidTestAuditModes() {
    return Collections.emptyList();
  }

  /**
   * Override this if test should run without wrapper activity displayed
   */
  public boolean doesRunInBackground() {
    return false;
  }

  /**
   * Initializes the test state.
   * Must be called before calling addTestStateObserver methods.
   */
  public void init() {
    logger = new Logger(getClass());
    observers = new ArrayList<>();
    testDependencyList = new ArrayList<>();
    controlsEnabled = false;
    systemResult = TestResult.TestExecutionResult.INCOMPLETE;
    selectedFailCodes = new HashSet<>();
    operatorAuditEnabled = false;
    operatorAuditTest = false;
    extraInstruction = null;
    autoNext = false;
    failFast = false;
    runNoUI = false;
    runCount = 0;
    resultString = "";
    auditModes = new ArrayList<>();
    testInfo = new ArrayList<>();
    // A new test starts out waiting for user input.
    waitingInstructions = true;
    failCodes = FailCodesManager.getInstance().getFailCodesForTest(getIdentifier());
  }

  public Context getContext() {
    if (context == null) {
      // fall back to the application context
      return ProDiagnosticsCore.getInstance().getApplicationContext();
    }
    return context;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  protected Iterable<TestStateObserver> getObservers() {
    // copy to prevent concurrent modification exceptions when observers modify the list
    return new ArrayList<>(observers);
  }


  public void setTestDefinition(TestDefinition testDef) {
    this.testDefinition = testDef;
    // The identifier may change once a definition is set, so the fail codes are fetched again
    // under the new identifier.
    failCodes = FailCodesManager.getInstance().getFailCodesForTest(getIdentifier());
  }

  public String getIdentifier() {
    if (testDefinition != null) {
      return testDefinition.getIdentifier();
    } else {
      return getClass().getSimpleName();
    }
  }

  /** gets class name */
  public String getClassName() {
    if (testDefinition != null) {
      return testDefinition.getClassName();
    } else {
      return getClass().getSimpleName();
    }
  }

  /**
   * @return localized description or an empty string
   */
  public String getDescription() {
    if (description != null) {
      return description.getLocalizedDescription();
    }
    return "";
  }

  public String getResultString() {
    return resultString;
  }

  public Spanned getHtmlResult() {
    return Html.fromHtml(resultString);
  }

  /**
   * setName must have been called first; name is null until then.
   */
  public String getName() {
    return name.getLocalizedName();
  }

  /**
   * Gives {"name":"<identifier>"}, or an empty string if building the JSON fails.
   */
  public String getNameJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("name", this.getIdentifier());
    } catch (JSONException e) {
      logger.log(Logger.Level.ERROR, e.getMessage());
      return "";
    }
    return json.toString();
  }

  public LocalizableString getExtraInstruction() {
    return extraInstruction;
  }

  public List<String> getTestDependencyList() {
    return testDependencyList;
  }

  public String getRunIfDependentTestFailed() {
    return runIfDependentTestFailed;
  }

  /**
   * @return icon image that can be shown when test is not running
   */
  public Drawable getIconImage() {
    return DrawableUtils.resizeDrawable(iconImage, 50);
  }

  /**
   * @return image that can be shown in test activities
   */
  public Drawable getDetailsImage() {
    if (detailsImagePath != null) {
      Drawable image = DeviceDescriptorManager.getInstance().getDeviceDescriptor().getFileDrawable(detailsImagePath);
      
      // The target width is the screen width minus 40 pixels, e.g. 1080 becomes 1040.
      return DrawableUtils.resizeDrawableToSetWidth(image, getContext().getResources().getDisplayMetrics().widthPixels-40);
    } else {
      return null;
    }
      
  }

  public String getDetailsImagePath() {
    return detailsImagePath;
  }

  /**
   * @return icon image that can be shown when test is running
   */
  public Drawable getThumb() {
    return DrawableUtils.resizeDrawable(thumbnail, 50);
  }

  /**
   * Keeps any title already set from the test definition, so changing the resource does not drop
   * it.
   */
  public void setName(int nameResourceId) {
    if (name == null) {
      name = new TestName(nameResourceId);
    } else {
      name = new TestName(nameResourceId, name.getTestDefinitionName());
    }

    for (TestStateObserver observer : this.getObservers()) {
      observer.updateName(this);
    }
  }

  /**
   * Set localized description
   */
  public void setDescription(int descriptionResourceId) {
    // Keeps any description already set from the test definition.
    if (description == null) {
      description = new TestDescription(descriptionResourceId);
    } else {
      description =
          new TestDescription(descriptionResourceId, description.getTestDefinitionDescription());
    }
    for (TestStateObserver observer : this.getObservers()) {
      observer.updateDescription(this);
    }
  }

  /**
   * Set an extra instruction for test
   */
  public void setExtraInstruction(LocalizableString extraInstruction) {
    this.extraInstruction = extraInstruction;
    for (TestStateObserver observer : this.getObservers()) {
      observer.updateExtraInstruction(this);
    }
  }

  /**
   * Set icon image that is shown when test is not running
   */
  public void setIconImage(int resource) {
    setIconImage(getContext().getResources().getDrawable(resource));
  }

  public void setIconImage(Drawable iconImage) {
    this.iconImage = iconImage;
    for (TestStateObserver observer : this.getObservers()) {
      observer.updateIcon(this);
    }
  }

  /**
   * Set image that is shown in test activities
   */
  public void setDetailsImage(String imagePath) {
    // imagePath must not be null. Observers are notified only when the path actually changes.
    if (!imagePath.equals(detailsImagePath)) {
      detailsImagePath = imagePath;
      for (TestStateObserver observer : this.getObservers()) {
        observer.updateDetailsImage(this);
      }
    }
  }

  /**
   * Notifies observers again without changing the path.
   */
  public void setDetailsImage() {
    for (TestStateObserver observer : this.getObservers()) {
      observer.updateDetailsImage(this);
    }
  }

  /**
   * Set icon image that is shown when test is running
   */
  public void setThumbnail(int resource) {
    setThumbnail(getContext().getResources().getDrawable(resource));
  }

  public void setThumbnail(Drawable thumb) {
    thumbnail = thumb;
    for (TestStateObserver observer : this.getObservers()) {
      observer.updateThumbnail(this);
    }
  }

  /**
   * Set test result that should be displayed in test panel.
   */
  public void setResults(String results) {
    setResults(results, true);
  }

  /**
   * Set test result that should be displayed in test panel.
   */
  public void setResults(String results, boolean humanReadable) {
    // Setting the same text again does nothing, so observers see only real changes.
    if (resultString.equals(results)) {
      return;
    }

    resultString = results;
    for (TestStateObserver observer : this.getObservers()) {
      observer.updateResults(this);
    }
  }

  /**
   * Set reminder message resource.
   */
  public void setReminderMessageRes(int reminderMessageRes) {
    this.reminderMessageRes = reminderMessageRes;
  }

  public String getReminderMessage() {
    // 0 means no reminder, and the method then returns null.
    if (reminderMessageRes != 0) {
      return getContext().getResources().getString(reminderMessageRes);
    }
    return null;
  }

  /**
   * Use this to tell test if it currently is waiting for user input.
   */
  public void setWaitingInstructions(boolean value) {
    waitingInstructions = value;
  }

  public boolean isWaitingInstructions() {
    return waitingInstructions;
  }

  public TestResult.TestExecutionResult getSystemResult() {
    return systemResult;
  }

  public void setSystemResult(TestResult.TestExecutionResult result) {
    systemResult = result;

    // Controls are enabled only for PASS; any other result, including INCOMPLETE, disables them.
    if (systemResult != TestResult.TestExecutionResult.PASS) {
      setControlsEnabled(false);
    } else {
      setControlsEnabled(true);
    }

    for (TestStateObserver observer : this.getObservers()) {
      observer.updateSystemResults(this);
    }
  }

  public void addTestInfo(String name, String type, String value) {
    // Entries with a null or empty field are logged and dropped instead of stored.
    if (name == null || name.isEmpty()) {
      logger.log(Logger.Level.ERROR, "Cannot add testinfo with null/empty name");
      return;
    }

    if (type == null || type.isEmpty()) {
      logger.log(Logger.Level.ERROR, "Cannot add testinfo with null/empty type");
      return;
    }

    if (value == null || value.isEmpty()) {
      logger.log(Logger.Level.ERROR, "Cannot add testinfo with null/empty value");
      return;
    }

    Info info = new Info(name, type, value);
    testInfo.add(info);
  }

  /**
   * Tell state machine to run.
   */
  public void runTest() {
    // The count goes up before the running check, so an ignored request still counts.
    runCount++;
    if (stateMachine != null && stateMachine.isRunning()) {
      logger.log(Logger.Level.ERROR, "Run test requested while test is still running, ignoring...");
      return;
    }
    // Each run gets a new state machine.
    stateMachine = new TestStateMachine(this);
    stateMachine.run();
  }

  /**
   * Used to suspend running state machine
   */
  public void suspendTest() {
    if (stateMachine == null) {
      return;
    }
    stateMachine.suspend();
  }

  /**
   * Used to resume state machine after it was suspended
   */
  public void resumeTest() {
    if (stateMachine == null) {
      return;
    }
    stateMachine.resume();
  }

  /**
   * Used to stop running state machine
   */
  public void stopAndWait() {
    if (stateMachine == null) {
      return;
    }
    // Blocks until the machine stops. Clearing the reference makes suspend and resume no-ops
    // afterwards.
    stateMachine.stopAndWait();
    stateMachine = null;
  }

  public boolean isSuspendable() {
    return false;
  }

  /**
   * When test is running in some view, can add a state change observer to be notified when test
   * state changes, and update UI if needed
   */
  public void addTestStateObserver(TestStateObserver observer) {
    // An observer is added at most once, compared by equals.
    if (!observers.contains(observer)) {
      observers.add(observer);
    }
  }

  public void removeTestStateObserver(TestStateObserver observer) {
    observers.remove(observer);
  }

  /**
   * Use this to set test controls enabled/disabled in test activities
   */
  public void setControlsEnabled(boolean enabled) {
    controlsEnabled = enabled;
    for (TestStateObserver observer : this.getObservers()) {
      // A NullPointerException from one observer is logged so the remaining observers are still
      // notified.
      try {
        observer.updateControlsState(this, enabled);
      } catch (NullPointerException e) {
        logger.log(Logger.Level.ERROR, e);
      }
    }
  }

  /**
   * Tells if test's controls should be currently enabled
   */
  public boolean isControlsEnbaled() {
    return controlsEnabled;
  }

  /**
   * Valid only after runTest. stateMachine is null before the first run and after stopAndWait.
   */
  public boolean isRunning() {
    return stateMachine.isRunning();
  }

  /**
   * Resets the results and picks an audit mode if needed.
   */
  public void setup() {
    // Default system result to incomplete
    setSystemResult(TestResult.TestExecutionResult.INCOMPLETE);
    setResults("");
       
    if (getAuditMode() == null) {
      if (isOperatorAuditTest() && !getValidTestAuditModes().isEmpty()) {     
        // Choose a random audit mode from the list
        if(!getAuditModes().isEmpty()){
          Random rand = new Random();
          // nextInt(size) gives 0 to size-1, e.g. 0, 1 or 2 for three enabled modes.
          int r = rand.nextInt(getAuditModes().size());
          setAuditMode(getAuditModes().get(r).getName());
        }else{
          // With no enabled mode, the first valid mode is used.
          logger.log(Logger.Level.ERROR, "No valid audits were found to be enabled. Please review the configuration. Setting default.");
          setAuditMode(getValidTestAuditModes().get(0));
        }
        logger.log(Logger.Level.INFO, "Available audit modes: " + Arrays.toString(getAuditModes().toArray()));
        logger.log(Logger.Level.INFO, "Audit mode is: " + getAuditMode());
      } else {
        logger.log(Logger.Level.INFO, "No valid audit modes for this test");
      }
    } else {
      logger.log(Logger.Level.INFO, "Audit mode is: " + getAuditMode());
    }
    // Tell observers that setup is done
    notifySetupComplete();
  }

  public void notifySetupComplete() {
    for (TestStateObserver observer : this.getObservers()) {
      observer.onSetupComplete();
    }
  }

  public List<FailCode> getFailCodes() {
    return failCodes;
  }

  /**
   * A translation is added only for the current locale (e.g. "en_US"); other locales fall back to
   * "Test Failed". Each call creates a new instance, and only the latest one can be removed by
   * removeDefaultFailCode.
   */
  public void addDefaultFailCode() {
    // Add a default test failed fail code
    Map<String, String> locales = new HashMap<>();
    locales.put(this.getContext().getResources().getConfiguration().locale.toString(),
        this.getContext().getResources().getString(R.string.fail_test));
    defaultFailCode =
        new FailCode("", Integer.MAX_VALUE, "TEST_FAILED", "Test Failed", locales);

    // failCodes may be null here, e.g. after removeDefaultFailCode emptied it.
    if (failCodes == null) {
      failCodes = new ArrayList<>();
    }
    failCodes.add(defaultFailCode);
  }

  public void removeDefaultFailCode() {
    if (failCodes != null) {
      failCodes.remove(defaultFailCode);
      // An empty list is turned back into null.
      if (failCodes.size() == 0) {
        failCodes = null;
      }
    }
  }

  public void showMessage(String messageString) {
    showMessage(messageString, Toast.LENGTH_SHORT);
  }

  public void showMessage(String message, int messageDuration) {
    Toast toast = Toast.makeText(getContext(), message, messageDuration);
    toast.show();
  }

  /**
   * Add a selected fail code (multiselect list)
   */
  public void addFailCode(FailCode failCode) {
    selectedFailCodes.add(failCode);
  }

  /**
   * Remove a selected fail code (multiselect list)
   */
  public void removeFailCode(FailCode failCode) {
    selectedFailCodes.remove(failCode);
  }

  /**
   * Gets the selected fail codes
   */
  public Set<FailCode> getSelectedFailCodes() {
    return selectedFailCodes;
  }

  /**
   * Used to set test specific arguments from the test definition
   * 
   * @see TestDefinition
   */
  public boolean setArgument(Argument arg) {
    // Returns true when this class handles the key, false so subclasses can handle their own keys.
    // Title and description are stored only if setName or setDescription ran earlier; otherwise
    // the value is dropped but still reported as handled.
    if (arg.equals(ARGUMENT_TITLE)) {
      if (name != null) {
        name.setTestDefinitionName((LocalizableString) Argument.getArgumentValue(arg));
      }
      return true;
    } else if (arg.equals(ARGUMENT_DESCRIPTION)) {
      if (description != null) {
        description.setTestDefinitionDescription((LocalizableString) Argument.getArgumentValue(arg));
      }
      return true;
    } else if (arg.equals(ARGUMENT_EXTRA_INSTRUCTION)) {
      extraInstruction = (LocalizableString) Argument.getArgumentValue(arg);
      return true;
    } else if (arg.equals(ARGUMENT_ICON)) {
      String icon = (String) Argument.getArgumentValue(arg);
      if (icon != null) {
        // The same drawable serves as both the icon and the running-state thumbnail.
        String iconPath = "images/test_icons/" + icon;
        this.setIconImage(DeviceDescriptorManager.getInstance().getDeviceDescriptor().getFileDrawable(iconPath));
        this.setThumbnail(DeviceDescriptorManager.getInstance().getDeviceDescriptor().getFileDrawable(iconPath));
      }
      return true;
    } else if (arg.equals(ARGUMENT_IMAGE)) {
      String image = (String) Argument.getArgumentValue(arg);
      if (image != null) {
        String imagePath = "images/test_panels/" + image;
        this.setDetailsImage(imagePath);
      }
      return true;
    } else if (arg.equals(ARGUMENT_AUTONEXT)) {
      autoNext = (Boolean) Argument.getArgumentValue(arg);
      return true;
    } else if (arg.equals(ARGUMENT_IS_FAIL_FAST)) {
      failFast = (Boolean) Argument.getArgumentValue(arg);
      return true;
    } else if (arg.equals(ARGUMENT_TEST_DEPENDENCY)) {
      // Each dependency argument adds one entry, so several dependencies need repeated arguments.
      testDependencyList.add(arg.getValue());
      return true;
    } else if (arg.equals(ARGUMENT_RUN_IF_DEPENDENT_TEST_FAILED)) {
      this.runIfDependentTestFailed = arg.getValue();
      return true;
    } else if (arg.equals(ARGUMENT_IS_OPERATOR_AUDIT_ENABLED)) {
      this.setOperatorAuditEnabled((Boolean) Argument.getArgumentValue(arg));
      return true;
    } else if (arg.equals(ARGUMENT_AUDIT_MODES)) {
      this.setAuditModes((Map<String, Boolean>) Argument.getArgumentValue(arg));
      return true;
    }
    return false;
  }


  public TestDefinition getTestDefinition() {
    return testDefinition;
  }

  public boolean isOperatorAuditEnabled() {
    return operatorAuditEnabled;
  }

  public void setOperatorAuditEnabled(boolean enabled) {
    operatorAuditEnabled = enabled;
  }

  public boolean supportsOperatorAuditTesting() {
    return false;
  }
  
  public void setOperatorAuditTest(boolean operatorAuditTest) {
    // Ignored unless a subclass overrides supportsOperatorAuditTesting to return true.
    if (supportsOperatorAuditTesting()) {
      this.operatorAuditTest = operatorAuditTest;
    }
  }

  public boolean isOperatorAuditTest() {
    return operatorAuditTest;
  }

  /**
   * @return true if operator enabled auto next in test configuration
   */
  public boolean isAutoNext() {
    return autoNext;
  }

  /**
   * @return true if run without any user interface
   */
  public boolean isRunNoUI() {
    return runNoUI;
  }

  public void setRunNoUI(boolean runNoUI) {
    this.runNoUI = runNoUI;
  }

  /**
   * @return true if operator enabled failfast in test configuration
   */
  public boolean isFailFast() {
    // True if the configuration flag is set or any selected fail code is fail-fast.
    if (failFast) {
      return true;
    } else {
      for (FailCode failCode : selectedFailCodes) {
        if (failCode.isFailFast()) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * @return the number of times this test was run
   */
  public int getRunCount() {
    return runCount;
  }
  
  /**
   * @return the logger specific for this class and test
   */
  public Logger getLogger() {
    return logger;
  }

  public List<AuditMode> getAuditModes() {
    return auditModes;
  }

  /**
   * Keeps only enabled modes whose names appear in getValidTestAuditModes. The list is appended
   * to, not cleared, so repeated calls add up. With the default empty valid list, nothing is kept.
   */
  public void setAuditModes(Map<String, Boolean> arg) {
    for (Map.Entry<String, Boolean> entry : arg.entrySet()) {
      if (entry.getValue() && getValidTestAuditModes().contains(entry.getKey())) {
        this.auditModes.add(new AuditMode(entry.getKey(), entry.getValue()));
      }
    }
  }
  
  /**
   * Same filtering as the map variant; the kept entries are the caller's instances.
   */
  public void setAuditModes(List<AuditMode> arg) {
    for (AuditMode entry : arg) {
      if (entry.isEnabled() && getValidTestAuditModes().contains(entry.getName())) {
        this.auditModes.add(entry);
      }
    }
  }

  public List<Info> getTestInfo() {
    return testInfo;
  }
  
  public void setTestInfo(List<Info> infos) {
    testInfo = infos;
  }

  public String getAuditMode() {
    return auditMode;
  }

  public void setAuditMode(String auditMode) {
    this.auditMode = auditMode;
  }
  
  public boolean isRetry() {
    return retry;
  }

  public void setIsRetry(boolean retry) {
    this.retry = retry;
  }

  /**
   * Each value holds whether the test may run in debug builds and in release builds.
   */
  public enum TestSupport {
    /**
     * Only can run test if application built with DEBUG flag
     */
    IN_DEVELOPMENT(true, false),

    /**
     * Tests can be run always
     */
    ENABLED(true, true),

    /**
     * Tests can be run always
     */
    DEPRECATED(true, true),

    /**
     * Test can not be run
     */
    DISABLED(false, false);


    private boolean debugEnabled;
    private boolean releaseEnabled;

    private TestSupport(boolean debugEnabled, boolean releaseEnabled) {
      this.debugEnabled = debugEnabled;
      this.releaseEnabled = releaseEnabled;
    }

    public boolean runInDebug() {
      return debugEnabled;
    }

    public boolean runInRelease() {
      return releaseEnabled;
    }
    
    /**
     * Picks the debug or release flag according to the current build type.
     */
    public boolean isSupported() {
      if (BuildConfigUtils.isDebug()) {
        return runInDebug();
      } else {
        return runInRelease();
      }  
    }

  }


  /**
   * Determines if test results are affected by device orientation change and therefore must be
   * locked
   */
  public boolean isOrientationLocked() {
    return false;
  }

  /**
   * Determines if test results are independent of orientation and image must therefore be rotated
   */
  public boolean isImageAutoRotate() {
    return true;
  }

  /**
   * This means, that this test requires user interaction
   */
  public boolean isSubjective() {
    return true;
  }

}
