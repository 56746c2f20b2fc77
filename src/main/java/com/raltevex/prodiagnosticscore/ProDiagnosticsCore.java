/*
 * Central singleton of the diagnostics library. At start-up it writes the build settings to
 * preferences, then fills the configuration managers from bundled raw resources and from copies
 * that earlier runs persisted in private storage, and builds the test run controller. As the
 * desktop link's configuration receiver, it takes each incoming configuration string, compares its
 * MD5 digest with the one stored for that type, sets any replaced copy aside as an "_old" file
 * with its digest, and parses and persists the new text. When allConfigHandled arrives, registered
 * NewConfigListeners receive either the first parse error or the last test suite, and
 * DesktopCommunicationListeners receive slot, PDF, status and request events. init must run before
 * getInstance, and each intent redirect must be set before its getter is used.
 */
package com.raltevex.prodiagnosticscore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.raltevex.desktopcommunicationlibrary.CommunicationQueue;
import com.raltevex.desktopcommunicationlibrary.DesktopCommunication;
import com.raltevex.desktopcommunicationlibrary.LibraryPreferencesManager;
import com.raltevex.prodiagnosticscore.framework.TestRunController;
import com.raltevex.prodiagnosticscore.framework.WizardTestRunController;
import com.raltevex.prodiagnosticscore.framework.communication.RobotCommunication;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceArgumentsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.configuration.FailCodesManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestDefinitionsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestExclusionsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestInclusionsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager;
import com.raltevex.prodiagnosticscore.framework.configuration.UserAuditCategoriesManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.DeviceProperties;
import com.raltevex.prodiagnosticscore.utils.ExternalStorage;
import com.raltevex.prodiagnosticscore.utils.MD5;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.protobuf.communication.messages.AsciMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ProDiagnosticsCore implements DesktopCommunication.ConfigurationReceiver
{
    /**
     * Bundled raw resources. The constructor parses each one into its manager before the persisted
     * copy of that type, so on a fresh install they are the only content the manager has seen.
     */
    public static final int TEST_SUITE_COLLECTION_FILE_ID = R.raw.test_suite;
    public static final int FAIL_CODES_FILE_ID = R.raw.fail_codes;
    public static final int TEST_DEFINITIONS_FILE_ID = R.raw.test_definitions;
    public static final int TEST_EXCLUSIONS_FILE_ID = R.raw.test_exclusions;
    public static final int TEST_INCLUSIONS_FILE_ID = R.raw.test_inclusions;

    /**
     * handlePDFReceived writes this file in the app-specific external files directory. The
     * FileOutputStream truncates it, so each new PDF replaces the last one.
     */
    public static final String PDF_RESULTS_FILE = "results.pdf";
    /**
     * Names of files in the app's private storage that hold the last received configuration text.
     * The handlers write the matching "_old" names as separate literals such as
     * persisted_fail_codes_old.xml, so renaming a constant here does not rename those.
     */
    public static final String DEVICE_ARGUMENTS_PERSISTED_FILE = "persisted_device_arguments.xml";
    public static final String FAIL_CODES_PERSISTED_FILE = "persisted_fail_codes.xml";
    public static final String TEST_DEFINITION_PERSISTED_FILE = "persisted_test_definition.xml";
    public static final String TEST_EXCLUSIONS_PERSISTED_FILE = "persisted_test_exclusions.xml";
    public static final String TEST_SUITES_PERSISTED_FILE = "persisted_test_suites.xml";
    public static final String DEVICE_DESCRIPTOR_PERSISTED_FILE = "persisted_device_descriptor.xml";
    public static final String USER_AUDIT_CATEGORIES_PERSISTED_FILE = "persisted_user_audit_categories" +
                                                                       ".json";
    public static final String TEST_INCLUSIONS_PERSISTED_FILE = "persisted_test_inclusions.xml";
    /**
     * Assigned at the very start of the constructor. Any getInstance() call made by code the
     * constructor runs therefore already gets this object, not null.
     */
    private static ProDiagnosticsCore instance;
    private TestRunController testRunController;
    private IntentRedirect helpIntentRedirect;
    private IntentRedirect homeIntentRedirect;
    private IntentRedirect aboutIntentRedirect;
    private Context context;
    private DeviceProperties deviceProperties;
    /**
     * The handle methods set these flags from each manager's parse result, or set them to true on
     * the restore path. They start false in every new instance. notifyConfigListeners reads only
     * the fail code, suite, definition and exclusion flags.
     */
    private boolean failCodesParsed;
    private boolean testSuitesParsed;
    private boolean testDefinitionParsed;
    private boolean testExclusionsParsed;
    private boolean deviceDescriptorParsed;
    private boolean testInclusionsParsed;
    private List<NewConfigListener> newConfigListeners;
    private List<DesktopCommunicationListener> desktopCommunicationListeners;
    private CommunicationQueue communicationQueue;
    private RobotCommunication robotCommunication;
    private ExternalStorage externalStorage;
    private IntentRedirect testResultsIntentRedirect;
    /**
     * One flag shared by all configuration types. A handler sets it when an incoming digest
     * differs from a known one and clears it when it restores an old copy, so its value reflects
     * whichever handler changed it last.
     */
    private boolean configurationsMismatch;
    /**
     * True from allConfigHandled until a listener has received a valid config or a test plan
     * confirmation. While it is true, adding a listener runs notifyConfigListeners again.
     */
    private boolean configPending = false;

    private IntentRedirect tutorialIntentRedirect;
    private Logger logger = new Logger(getClass());

    /**
     * Private, so the only way to get an instance is init. Order matters here: the context and
     * preferences come first because every later step goes through getApplicationContext() or
     * PreferencesManager, and configuration is loaded before the test run controller is built and
     * before the desktop is asked for new configuration.
     */
    private ProDiagnosticsCore(Context context, String buildType, String flavour, String versionName)
    {
        instance = this;
        // Keeps the application context rather than the caller's, so the long-lived singleton
        // holds no reference to an activity.
        this.context = context.getApplicationContext();
        PreferencesManager.initialize(this.context);
        LibraryPreferencesManager.initialize(this.context);

        // These three values are rewritten from init's arguments on every construction.
        PreferencesManager.putString(PreferencesManager.KEY_APPLICATION_BUILD_TYPE, buildType);
        PreferencesManager.putString(PreferencesManager.KEY_APPLICATION_FLAVOUR, flavour);
        PreferencesManager.putString(PreferencesManager.KEY_APPLICATION_VERSION_NAME, versionName);
        // Consumer-facing is reset to true at every start. A setConsumerFacing(false) call must
        // therefore be repeated after init in each process.
        PreferencesManager.putBoolean(PreferencesManager.KEY_APPLICATION_CONSUMER_FACING, true);

        newConfigListeners = new ArrayList<>();
        desktopCommunicationListeners = new ArrayList<>();

        // Reads the optional logLevel entry from the manifest meta-data. The match is exact and
        // case-sensitive: "WARN" selects WARN, while "warn", any other text or a missing entry
        // falls back to INFO.
        ApplicationInfo appInfo = getAppInfo();
        if (appInfo != null && appInfo.metaData != null && appInfo.metaData.containsKey("logLevel"))
        {
            String logLevel = appInfo.metaData.getString("logLevel");
            if (logLevel.equals("ASSERT"))
                Logger.setLogLevel(Logger.Level.ASSERT);
            else if (logLevel.equals("DEBUG"))
                Logger.setLogLevel(Logger.Level.DEBUG);
            else if (logLevel.equals("ERROR"))
                Logger.setLogLevel(Logger.Level.ERROR);
            else if (logLevel.equals("INFO"))
                Logger.setLogLevel(Logger.Level.INFO);
            else if (logLevel.equals("VERBOSE"))
                Logger.setLogLevel(Logger.Level.VERBOSE);
            else if (logLevel.equals("WARN"))
                Logger.setLogLevel(Logger.Level.WARN);
            else if (logLevel.equals("RESULT"))
                Logger.setLogLevel(Logger.Level.RESULT);
            else if (logLevel.equals("ALL"))
                Logger.setLogLevel(Logger.Level.ALL);
            else
                Logger.setLogLevel(Logger.Level.INFO);
        }
        else
        {
            Logger.setLogLevel(Logger.Level.INFO);
        }

        // Only keeps a reference to the shared DeviceProperties instance for getDeviceProperties.
        deviceProperties = DeviceProperties.getInstance();

        //init device descriptors
        DeviceDescriptorManager.getInstance();

        //init fail codes and load them from file if available
        FailCodesManager.getInstance().parseXml(FAIL_CODES_FILE_ID);
        // loadFailCodes parses the persisted copy after the bundled one. It also restores the
        // stored digest that handleFailCodes compares incoming text against.
        loadFailCodes();

        //init test definitions and load them from file if available
        TestDefinitionsManager.getInstance().parseXml(TEST_DEFINITIONS_FILE_ID);
        loadTestDefinitions();

        //init test suite collection and load them from file if available
        TestSuiteCollectionManager.getInstance().parseXml(TEST_SUITE_COLLECTION_FILE_ID);
        loadTestSuites();

        //init testExclusions and load them from file if available
        TestExclusionsManager.getInstance().parseXml(TEST_EXCLUSIONS_FILE_ID);
        loadTestExclusions();

        // Device arguments, the device descriptor and user audit categories have no bundled
        // resource parsed here. They come only from persisted files.
        loadDeviceArguments();
        loadDeviceDescriptor();
        loadUserAuditCategories();
        
        //init testInclusions and load them from file if available
        TestInclusionsManager.getInstance().parseXml(TEST_INCLUSIONS_FILE_ID);
        loadTestInclusions();

        //create testResultContainer from persisted data if available
        if(BuildConfigUtils.isWizard()) {
            // Wizard builds use the WizardTestRunController variant. Either way, the controller
            // owns the result container that is restored next.
            testRunController = new WizardTestRunController();
        } else {
            testRunController = new TestRunController();
        }
        this.testRunController.getTestResultContainer().initFromPersistedData();

        //check external storage
        externalStorage = ExternalStorage.getInstance();
        
        // Demo builds parse the bundled demo suite after both the bundled and the persisted
        // suites, so it is the last suite input read at start-up.
        if (BuildConfigUtils.isDemo()) {
            //parse included test suite file
            InputStream testSuiteInputStream = this.context.getResources().openRawResource(R.raw.demo_suite);
            TestSuiteCollectionManager.getInstance().parseXml(testSuiteInputStream);
        }

        // The ProDiagnostics build is driven by the desktop: open the link and ask for its configurations.
        if (BuildConfigUtils.isProDiagnostics()) {
            // Runs after every load step, so the digests that the configuration handlers compare
            // against are already restored by the time the desktop answers.
            initCommunicationQueue();
            communicationQueue.getDesktopCommunication().requestConfigurations();
        }
    }

    /**
     * Only the first call builds the instance. Later calls are ignored, even when they pass
     * different arguments.
     */
    public static void init(Context context, String buildType, String flavour, String versionName)
    {
        if (instance == null)
            instance = new ProDiagnosticsCore(context, buildType, flavour, versionName);
    }

    /**
     * For callers without build data. It uses build type "release", an empty flavour and a fixed
     * version name.
     */
    public static void init(Context context)
    {
        if (instance == null)
            instance = new ProDiagnosticsCore(context, "release", "", "18.5.11");
    }

    /**
     * Returns null, after logging a warning, when init has not run yet. Callers that chain calls
     * on the result need init to have happened first.
     */
    public static ProDiagnosticsCore getInstance()
    {
        if (instance == null)
        {
            try
            {
                Log.e("ProDiagnosticsCore",
                      "WARNING: ProDiagnosticsCore was not properly initialized. Call ProDiagnosticsCore.init"
                      + "() before attempting to use the library.");
            }
            catch (RuntimeException e)
            {
                // android.util.Log is unavailable, e.g. outside a device
                System.out.println("ProDiagnosticsCore" + " - "
                                   + "WARNING: ProDiagnosticsCore was not properly initialized. Call ProDiagnosticsCore.init"
                                   + "() before attempting to use the library.");
            }
        }
        return instance;
    }

    /**
     * A missing file is normal on a first run and is logged at INFO. Device arguments keep no
     * digest, unlike the other configuration types.
     */
    private void loadDeviceArguments()
    {
        try
        {
            DeviceArgumentsManager.getInstance()
                    .parseXml(context.openFileInput(DEVICE_ARGUMENTS_PERSISTED_FILE));
        }
        catch (FileNotFoundException e)
        {
            logger.log(Logger.Level.INFO, "There are no persistent device arguments");
        }
    }

    private void loadDeviceDescriptor()
    {
        try
        {
            DeviceDescriptorManager.getInstance()
                    .parseXml(context.openFileInput(DEVICE_DESCRIPTOR_PERSISTED_FILE));
        }
        catch (FileNotFoundException e)
        {
            logger.log(Logger.Level.INFO, "There are no persistent device descriptors");
        }
        // Runs even when the file is missing. The digest is then null, so handleDeviceDescriptor
        // treats the next descriptor as the first one and raises no mismatch.
        DeviceDescriptorManager.getInstance()
                .setLastDigest(PreferencesManager.getString("deviceDescriptorDigest", null));
    }

    private void loadUserAuditCategories()
    {
        try
        {
            UserAuditCategoriesManager.getInstance()
                    .parseJson(context.openFileInput(USER_AUDIT_CATEGORIES_PERSISTED_FILE));
        }
        catch (FileNotFoundException e)
        {
            logger.log(Logger.Level.INFO, "There are no persistent user audit categories");
        }
        // Same digest handling as the descriptor: a null preference means the next categories
        // received set no mismatch.
        UserAuditCategoriesManager.getInstance()
                .setLastDigest(PreferencesManager.getString("userAuditCategoriesDigest",
                        null));
    }

    public TestRunController getTestRunController()
    {
        return testRunController;
    }

    /**
     * To show about screen
     */
    public void showAboutScreen()
    {
        // Depends on setAboutIntentRedirect having been called; without it, getAboutIntent returns
        // null.
        Intent intent = getAboutIntent();
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    public ExternalStorage getExternalStorage()
    {
        return externalStorage;
    }

    public DeviceProperties getDeviceProperties()
    {
        return deviceProperties;
    }


    /**
     * The handler runs in three steps: restore an earlier copy, set the current copy aside on a
     * change, then parse and persist. The other digest-tracked handlers repeat these steps with
     * their own file names and preference keys.
     */
    @Override
    public void handleFailCodes(String failCodesString)
    {
        // Restore path. Example: the current digest is A and the desktop sends B, so A is saved as
        // failCodeDigestOld and the file moves to _old. If the desktop later sends A again, this
        // branch moves that file back, makes A current and reloads it, without reparsing the
        // string.
        if ((PreferencesManager.getString("failCodeDigestOld", null) != null) &&
            (PreferencesManager.getString("failCodeDigestOld", null)
                     .equals(MD5.md5(failCodesString))))
        {
            renameFile("persisted_fail_codes_old.xml", "persisted_fail_codes.xml");
            PreferencesManager.putString("failCodeDigest",
                                         PreferencesManager.getString("failCodeDigestOld",
                                                                      null));
            // loadFailCodes reparses the restored file and reads back failCodeDigest, which the
            // line above has just set to the old digest.
            loadFailCodes();
            // Marked as parsed without checking the result of the reload.
            failCodesParsed = true;
            configurationsMismatch = false;
            // failCodeDigestOld stays in preferences. Only clearOldConfigurations removes it.
            return;
        }

        // Change path. It runs only when a digest is already known, so the first fail codes after
        // a fresh install or after clearConfigurations never set the mismatch flag. The current
        // file and digest become the single _old copy, replacing any earlier one.
        if ((FailCodesManager.getInstance().getLastDigest() != null) &&
            (!FailCodesManager.getInstance().getLastDigest()
                    .equals(MD5.md5(failCodesString))))
        {
            configurationsMismatch = true;
            renameFile("persisted_fail_codes.xml", "persisted_fail_codes_old.xml");
            PreferencesManager.putString("failCodeDigestOld",
                                         FailCodesManager.getInstance().getLastDigest());
        }



        // The in-memory digest is set even when parsing fails, but it reaches preferences only
        // through saveFailCodes on success. After a restart, the earlier digest is back.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(failCodesString.getBytes());
        failCodesParsed = FailCodesManager.getInstance().parseXml(inputStream);
        FailCodesManager.getInstance().setLastDigest(MD5.md5(failCodesString));
        // Only fail codes that parse successfully are written to disk. If parsing fails after the
        // change path moved the file to _old, no current fail codes file remains.
        if (failCodesParsed)
        {
            saveFailCodes(failCodesString);
        }
    }

    /**
     * Writes the text together with the manager's digest, which the caller has just set, so the
     * file and the failCodeDigest key stay in step for loadFailCodes on the next start.
     */
    private void saveFailCodes(String failCodesString)
    {
        writeFile(FAIL_CODES_PERSISTED_FILE, failCodesString);
        PreferencesManager.putString("failCodeDigest",
                                     FailCodesManager.getInstance().getLastDigest());
    }

    /**
     * Overwrites the named private file with the string's bytes. An IOException is only logged, so
     * the save methods go on to store the digest as if the write had succeeded.
     */
    private void writeFile(String fileName, String finalstring)
    {
        try (FileOutputStream outputStream = getApplicationContext()
                    .openFileOutput(fileName,
                                    Context.MODE_PRIVATE))
        {
            outputStream.write(finalstring.getBytes());
        }
        catch (IOException e)
        {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * Both names are resolved in the app's private files directory. The result of renameTo is not
     * checked, so when the source file is absent nothing changes and nothing is reported.
     */
    private void renameFile(String oldFileName, String newFileName)
    {
        File oldFile = getApplicationContext().getFileStreamPath(oldFileName);
        File newFile = new File(oldFile.getParent(), newFileName);
        oldFile.renameTo(newFile);
    }

    /**
     * Unlike the device loaders, this logs a missing file as an error through android.util.Log.
     * The stored digest is applied either way, and it is null when none was saved.
     */
    private void loadFailCodes()
    {
        try
        {
            FailCodesManager.getInstance()
                    .parseXml(getApplicationContext().openFileInput(FAIL_CODES_PERSISTED_FILE));
        }
        catch (FileNotFoundException e)
        {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
        FailCodesManager.getInstance().setLastDigest(PreferencesManager.getString("failCodeDigest",
                                                                                 null));
    }

    /**
     * Same pattern as loadFailCodes, for the suite collection and the testSuiteCollectionDigest
     * key.
     */
    private void loadTestSuites()
    {
        try
        {
            TestSuiteCollectionManager.getInstance()
                    .parseXml(getApplicationContext().openFileInput(TEST_SUITES_PERSISTED_FILE));
        }
        catch (FileNotFoundException e)
        {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
        TestSuiteCollectionManager.getInstance().setLastDigest(PreferencesManager.getString("testSuiteCollectionDigest",
                                                                                           null));
    }

    /**
     * Same pattern, for test definitions and the testDefinitionDigest key.
     */
    private void loadTestDefinitions()
    {
        try
        {
            TestDefinitionsManager.getInstance()
                    .parseXml(getApplicationContext().openFileInput(TEST_DEFINITION_PERSISTED_FILE));
        }
        catch (FileNotFoundException e)
        {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
        TestDefinitionsManager.getInstance().setLastDigest(PreferencesManager.getString("testDefinitionDigest",
                                                                                        null));
    }

    /**
     * Same pattern, for test exclusions and the testExclusionsDigest key.
     */
    private void loadTestExclusions()
    {
        try
        {
            TestExclusionsManager.getInstance()
                    .parseXml(getApplicationContext().openFileInput(TEST_EXCLUSIONS_PERSISTED_FILE));
        }
        catch (FileNotFoundException e)
        {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
        TestExclusionsManager.getInstance().setLastDigest(PreferencesManager.getString("testExclusionsDigest",
                                                                                       null));
    }

    /**
     * Same pattern, for test inclusions and the testInclusionsDigest key.
     */
    private void loadTestInclusions()
    {
        try
        {
            TestInclusionsManager.getInstance()
                    .parseXml(getApplicationContext().openFileInput(TEST_INCLUSIONS_PERSISTED_FILE));
        }
        catch (FileNotFoundException e)
        {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
        TestInclusionsManager.getInstance().setLastDigest(PreferencesManager.getString("testInclusionsDigest",
                                                                                       null));
    }

    @Override
    public void handleTestSuites(String testSuitesString)
    {
        // Same restore, change and parse steps as handleFailCodes, using the
        // testSuiteCollectionDigest keys and the persisted_test_suites file names.
        if ((PreferencesManager.getString("testSuiteCollectionDigestOld", null) != null) &&
            (PreferencesManager.getString("testSuiteCollectionDigestOld", null)
                     .equals(MD5.md5(testSuitesString))))
        {
            renameFile("persisted_test_suites_old.xml", "persisted_test_suites.xml");
            PreferencesManager.putString("testSuiteCollectionDigest",
                                         PreferencesManager.getString("testSuiteCollectionDigestOld",
                                                                      null));
            loadTestSuites();
            testSuitesParsed = true;
            configurationsMismatch = false;
            return;
        }

        if ((TestSuiteCollectionManager.getInstance().getLastDigest() != null) &&
            (!TestSuiteCollectionManager.getInstance().getLastDigest()
                    .equals(MD5.md5(testSuitesString))))
        {
            configurationsMismatch = true;
            renameFile("persisted_test_suites.xml", "persisted_test_suites_old.xml");
            PreferencesManager.putString("testSuiteCollectionDigestOld",
                                         TestSuiteCollectionManager.getInstance().getLastDigest());
        }

        ByteArrayInputStream inputStream = new ByteArrayInputStream(testSuitesString.getBytes());

        // As with fail codes, the suites are saved only when parsing succeeds. A failed parse
        // still updates the in-memory digest.
        testSuitesParsed = TestSuiteCollectionManager.getInstance().parseXml(inputStream);
        TestSuiteCollectionManager.getInstance().setLastDigest(MD5.md5(testSuitesString));
        if (testSuitesParsed)
        {
            saveTestSuites(testSuitesString);
        }
    }

    private void saveTestSuites(String testSuitesString)
    {
        writeFile(TEST_SUITES_PERSISTED_FILE, testSuitesString);
        PreferencesManager.putString("testSuiteCollectionDigest",
                                     TestSuiteCollectionManager.getInstance().getLastDigest());
    }

    @Override
    public void handleTestDefinition(String testDefinitionsString)
    {

        // Same scheme as handleFailCodes, using the testDefinitionDigest keys.
        if ((PreferencesManager.getString("testDefinitionDigestOld", null) != null) &&
            (PreferencesManager.getString("testDefinitionDigestOld", null)
                     .equals(MD5.md5(testDefinitionsString))))
        {
            renameFile("persisted_test_definition_old.xml", "persisted_test_definition.xml");
            PreferencesManager.putString("testDefinitionDigest",
                                         PreferencesManager.getString("testDefinitionDigestOld",
                                                                      null));
            loadTestDefinitions();
            testDefinitionParsed = true;
            configurationsMismatch = false;
            return;
        }

        if ((TestDefinitionsManager.getInstance().getLastDigest() != null) &&
            (!TestDefinitionsManager.getInstance().getLastDigest()
                    .equals(MD5.md5(testDefinitionsString))))
        {
            configurationsMismatch = true;
            renameFile("persisted_test_definition.xml", "persisted_test_definition_old.xml");
            PreferencesManager.putString("testDefinitionDigestOld",
                                         TestDefinitionsManager.getInstance().getLastDigest());
        }

        ByteArrayInputStream inputStream = new ByteArrayInputStream(testDefinitionsString.getBytes());
        testDefinitionParsed = TestDefinitionsManager.getInstance().parseXml(inputStream);
        TestDefinitionsManager.getInstance().setLastDigest(MD5.md5(testDefinitionsString));
        // Unlike fail codes and suites, the text and digest are saved even when parsing failed, so
        // a definition that does not parse is parsed again on the next start.
        saveTestDefinitions(testDefinitionsString);
    }

    private void saveTestDefinitions(String testDefinitionsString)
    {
        writeFile(TEST_DEFINITION_PERSISTED_FILE, testDefinitionsString);
        PreferencesManager.putString("testDefinitionDigest",
                                     TestDefinitionsManager.getInstance().getLastDigest());
    }

    /**
     * Sets the pending flag before notifying. If no listener is registered yet, the flag stays set
     * and the first addNewConfigListener call delivers the result.
     */
    @Override
    public void allConfigHandled()
    {
        this.configPending = true;
        notifyConfigListeners();
    }

    /**
     * Only TESTPLAN confirmations are acted on; every other confirm type is ignored.
     */
    @Override
    public void handleConfirmMessage(AsciMessage.Message.Confirm.ConfirmType confirmType)
    {
        if (confirmType
                .equals(AsciMessage.Message.Confirm.ConfirmType.TESTPLAN))
        {
            for (NewConfigListener listener : newConfigListeners)
            {
                listener.onTestPlanConfirmed();
                // Cleared inside the loop, so with no listeners registered the pending flag stays
                // set.
                this.configPending = false;
            }
        }
    }

    @Override
    public void handleSlotIDChange(String slotID)
    {
        // The slot argument is updated before any listener runs. onNewSlotID carries no value, so
        // a listener that reads the device arguments already sees the new slot.
        DeviceArgumentsManager.getInstance().updateSlotArgument(slotID);
        Log.i(getClass().getSimpleName(), String.format("handleSlotIDChange: new slot ID %s", slotID));
        for (DesktopCommunicationListener listener : desktopCommunicationListeners)
        {
            listener.onNewSlotID();
        }
    }

    @Override
    public void handlePDFReceived(byte[] pdfBytes)
    {
        // Kept where PdfResultsActivity shows it
        try (FileOutputStream outputStream = new FileOutputStream(new File(context.getExternalFilesDir(null), PDF_RESULTS_FILE)))
        {
            outputStream.write(pdfBytes);
        }
        catch (IOException e)
        {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
        // Listeners get the bytes even when writing the file failed.
        for (DesktopCommunicationListener listener : desktopCommunicationListeners)
        {
            listener.onPDFReceived(pdfBytes);
        }
    }

    @Override
    public void handleStatusMessage(String message, String status)
    {
        Log.i(getClass().getSimpleName(), String.format("received status message with status %s", message));
        for (DesktopCommunicationListener listener : desktopCommunicationListeners)
        {
            // Both strings are passed to each listener unchanged.
            listener.onStatusMessageReceived(message, status);
        }
    }

    @Override
    public void handleRequestMessage(AsciMessage.Message.Request.RequestType type)
    {
        // Only RESULTS requests reach listeners. Other request types are dropped without logging.
        if (type.equals(AsciMessage.Message.Request.RequestType.RESULTS))
        {
            Log.i(getClass().getSimpleName(), String.format("handling a request message with type %s", type));
            for (DesktopCommunicationListener listener : desktopCommunicationListeners)
            {
                listener.onDesktopRequest();
            }
        }
    }

    /**
     * contains uses equals, so adding the same listener twice keeps a single entry. The listener
     * lists are iterated directly during callbacks, so a listener should not add or remove
     * listeners from inside a callback.
     */
    public void addDesktopCommunicationListener(DesktopCommunicationListener desktopCommunicationListener)
    {
        if (!desktopCommunicationListeners.contains(desktopCommunicationListener))
            desktopCommunicationListeners.add(desktopCommunicationListener);
    }

    public void removeDesktopCommunicationListener(DesktopCommunicationListener desktopCommunicationListener)
    {
        desktopCommunicationListeners.remove(desktopCommunicationListener);
    }

    /**
     * Adding a listener while a config is pending runs notifyConfigListeners, which calls every
     * registered listener again, not only the new one.
     */
    public void addNewConfigListener(NewConfigListener newConfigListener)
    {
        if (!newConfigListeners.contains(newConfigListener))
        {
            newConfigListeners.add(newConfigListener);
            if (configPending) {
                notifyConfigListeners();
            }
        }
    }

    public void removeNewConfigListener(NewConfigListener newConfigListener)
    {
        newConfigListeners.remove(newConfigListener);
    }

    /**
     * Creates the desktop link once, passing this object as its configuration receiver. A second
     * call only logs a warning and keeps the existing queue.
     */
    public void initCommunicationQueue()
    {
        if (communicationQueue != null)
        {
            Log.w(getClass().getSimpleName(),
                         "Didn't initiate communication queue because communicationQueue was not null!");
        }
        else
        {
            communicationQueue = new CommunicationQueue(this, 14000);
        }
    }

    public CommunicationQueue getCommunicationQueue()
    {
        return communicationQueue;
    }

    /**
     * Each call builds a new RobotCommunication and replaces the previous reference.
     */
    public void initRobotCommunication()
    {
        robotCommunication = new RobotCommunication();
    }

    public RobotCommunication getRobotCommunication()
    {
        return robotCommunication;
    }

    /**
     * Checks the configuration types in a fixed order and reports only the first failure. For
     * example, if both fail codes and suites failed, listeners hear only onFailCodeXMLParseError.
     * Fail codes, suites, definitions and exclusions fail on a false parsed flag or a manager
     * parsing error; the other four fail only on a manager parsing error. On any error,
     * configPending stays set.
     */
    private void notifyConfigListeners()
    {
        boolean noParsingError = true;

        if (!failCodesParsed || FailCodesManager.getInstance().getParsingError() != null)
        {
            noParsingError = false;
            for (NewConfigListener listener : newConfigListeners)
            {
                listener.onFailCodeXMLParseError();
            }
        }
        else if (!testSuitesParsed || TestSuiteCollectionManager.getInstance().getParsingError() != null)
        {
            noParsingError = false;
            for (NewConfigListener listener : newConfigListeners)
            {
                listener.onTestSuiteXMLParseError();
            }
        }
        else if (!testDefinitionParsed || TestDefinitionsManager.getInstance().getParsingError() != null)
        {
            noParsingError = false;
            for (NewConfigListener listener : newConfigListeners)
            {
                listener.onTestDefinitionXMLParseError();
            }
        }
        else if (!testExclusionsParsed || TestExclusionsManager.getInstance().getParsingError() != null)
        {
            noParsingError = false;
            for (NewConfigListener listener : newConfigListeners)
            {
                listener.onTestExclusionsXMLParseError();
            }
        }
        else if (DeviceArgumentsManager.getInstance().getParsingError() != null)
        {
            noParsingError = false;
            for (NewConfigListener listener : newConfigListeners)
            {
                listener.onDeviceArgumentsXMLParseError();
            }
        }
        else if (DeviceDescriptorManager.getInstance().getParsingError() != null)
        {
            noParsingError = false;
            for (NewConfigListener listener : newConfigListeners)
            {
                listener.onDeviceDescriptorXMLParseError();
            }
        }
        else if (UserAuditCategoriesManager.getInstance().getParsingError() != null)
        {
            noParsingError = false;
            for (NewConfigListener listener : newConfigListeners)
            {
                listener.onUserAuditCategoriesParseError();
            }
        }
        else if (TestInclusionsManager.getInstance().getParsingError() != null)
        {
            noParsingError = false;
            for (NewConfigListener listener : newConfigListeners)
            {
                listener.onTestInclusionsXMLParseError();
            }
        }

        if (noParsingError) {
            for (NewConfigListener listener : newConfigListeners)
            {
                // readyForTest is true when the communication queue's readTxQueue() returns null.
                // This step needs initCommunicationQueue to have run.
                listener.onNewConfig(TestSuiteCollectionManager.getInstance().getTestSuiteCollection().getLastTestSuite(), ProDiagnosticsCore.getInstance().getCommunicationQueue().readTxQueue() == null);
                // Cleared per listener, so the flag stays set when the list is empty.
                this.configPending = false;
            }
        }
    }


    @Override
    public void handleTestExclusions(String testExclusionsString)
    {
        // Same restore, change and parse steps as handleFailCodes, using the testExclusionsDigest
        // keys.
        if ((PreferencesManager.getString("testExclusionsDigestOld", null) != null) &&
            (PreferencesManager.getString("testExclusionsDigestOld", null)
                     .equals(MD5.md5(testExclusionsString))))
        {
            renameFile("persisted_test_exclusions_old.xml", "persisted_test_exclusions.xml");
            PreferencesManager.putString("testExclusionsDigest",
                                         PreferencesManager.getString("testExclusionsDigestOld",
                                                                      null));
            loadTestExclusions();
            testExclusionsParsed = true;
            configurationsMismatch = false;
            return;
        }

        if ((TestExclusionsManager.getInstance().getLastDigest() != null) &&
            (!TestExclusionsManager.getInstance().getLastDigest()
                    .equals(MD5.md5(testExclusionsString))))
        {
            configurationsMismatch = true;
            renameFile("persisted_test_exclusions.xml", "persisted_test_exclusions_old.xml");
            PreferencesManager.putString("testExclusionsDigestOld",
                                         TestExclusionsManager.getInstance().getLastDigest());
        }

        ByteArrayInputStream inputStream = new ByteArrayInputStream(testExclusionsString.getBytes());
        testExclusionsParsed = TestExclusionsManager.getInstance().parseXml(inputStream);
        TestExclusionsManager.getInstance().setLastDigest(MD5.md5(testExclusionsString));
        // Saved whatever the parse result was, as with test definitions.
        saveTestExclusions(testExclusionsString);
    }

    private void saveTestExclusions(String testExclusionsString)
    {
        writeFile(TEST_EXCLUSIONS_PERSISTED_FILE, testExclusionsString);
        PreferencesManager.putString("testExclusionsDigest",
                                     TestExclusionsManager.getInstance().getLastDigest());
    }

    @Override
    public void handleTestInclusions(String testInclusionsString)
    {
        logger.log(Logger.Level.INFO, "handling test inclusions:" + testInclusionsString);
        // Same scheme, using the testInclusionsDigest keys and the persisted_test_inclusions file
        // names.
        if (PreferencesManager.getString("testInclusionsDigestOld", null)!=null  &&
                PreferencesManager.getString("testInclusionsDigestOld", null)
                .equals(MD5.md5(testInclusionsString)))
        {
            renameFile("persisted_test_inclusions_old.xml", "persisted_test_inclusions.xml");
            PreferencesManager.putString("testInclusionsDigest",
                                         PreferencesManager.getString("testInclusionsDigestOld",
                                                                      null));
            loadTestInclusions();
            testInclusionsParsed = true;
            configurationsMismatch = false;
            return;
        }

        if ((TestInclusionsManager.getInstance().getLastDigest() != null) &&
                (! TestInclusionsManager.getInstance().getLastDigest()
                        .equals(MD5.md5(testInclusionsString))))
        {
            configurationsMismatch = true;
            renameFile("persisted_test_inclusions.xml", "persisted_test_inclusions_old.xml");
            PreferencesManager.putString("testInclusionsDigestOld",
                                         TestInclusionsManager.getInstance().getLastDigest());
        }

        ByteArrayInputStream inputStream = new ByteArrayInputStream(testInclusionsString.getBytes());
        // Inclusions are also saved whatever the parse result, and notifyConfigListeners checks
        // only the manager's parsing error, not this flag.
        testInclusionsParsed = TestInclusionsManager.getInstance().parseXml(inputStream);
        TestInclusionsManager.getInstance().setLastDigest(MD5.md5(testInclusionsString));
        saveTestInclusions(testInclusionsString);
    }

    private void saveTestInclusions(String testInclusionsString)
    {
        writeFile(TEST_INCLUSIONS_PERSISTED_FILE, testInclusionsString);
        PreferencesManager.putString("testInclusionsDigest",
                                     TestInclusionsManager.getInstance().getLastDigest());
    }

    @Override
    public void handleDeviceArguments(String deviceArgumentsString)
    {
        // Device arguments bypass the digest scheme. The text is parsed and written over the
        // persisted file with no _old copy, no mismatch check and no parsed flag, so only the
        // manager's parsing error is reported later.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(deviceArgumentsString.getBytes());

        DeviceArgumentsManager.getInstance().parseXml(inputStream);
        saveDeviceArguments(deviceArgumentsString);
    }

    @Override
    public void handleDeviceDescriptor(String deviceDescriptorString)
    {
        // Same restore-from-old scheme as handleFailCodes.
        if ((PreferencesManager.getString("deviceDescriptorDigestOld", null) != null) &&
            (PreferencesManager.getString("deviceDescriptorDigestOld", null)
                     .equals(MD5.md5(deviceDescriptorString))))
        {
            renameFile("persisted_device_descriptor_old.xml", "persisted_device_descriptor.xml");
            PreferencesManager.putString("deviceDescriptorDigest",
                                         PreferencesManager.getString("deviceDescriptorDigestOld",
                                                                      null));
            loadDeviceDescriptor();
            deviceDescriptorParsed = true;
            configurationsMismatch = false;
            return;
        }

        if ((DeviceDescriptorManager.getInstance().getLastDigest() != null) &&
            (!DeviceDescriptorManager.getInstance().getLastDigest()
                    .equals(MD5.md5(deviceDescriptorString))))
        {
            configurationsMismatch = true;
            renameFile("persisted_device_descriptor.xml", "persisted_device_descriptor_old.xml");
            PreferencesManager.putString("deviceDescriptorDigestOld",
                                         DeviceDescriptorManager.getInstance().getLastDigest());
        }

        ByteArrayInputStream inputStream = new ByteArrayInputStream(deviceDescriptorString.getBytes());

        // deviceDescriptorParsed is recorded here, but notifyConfigListeners checks only the
        // descriptor manager's parsing error.
        deviceDescriptorParsed = DeviceDescriptorManager.getInstance().parseXml(inputStream);
        DeviceDescriptorManager.getInstance().setLastDigest(MD5.md5(deviceDescriptorString));
        saveDeviceDescriptor(deviceDescriptorString);
    }

    @Override
    public void handleUserAuditCategories(String userAuditCategoriesString)
    {
        logger.log(Logger.Level.INFO, "handling user audit categories");
        // Same restore, change and parse steps as handleFailCodes, using JSON files and the
        // userAuditCategoriesDigest keys. No parsed flag is kept for this type.
        if ((PreferencesManager.getString("userAuditCategoriesDigestOld", null) != null) &&
            (PreferencesManager.getString("userAuditCategoriesDigestOld", null)
                     .equals(MD5.md5(userAuditCategoriesString))))
        {
            renameFile("persisted_user_audit_categories_old.json", "persisted_user_audit_categories.json");
            PreferencesManager.putString("userAuditCategoriesDigest",
                                         PreferencesManager.getString("userAuditCategoriesDigestOld",
                                                                      null));
            loadUserAuditCategories();
            configurationsMismatch = false;
            return;
        }

        if ((UserAuditCategoriesManager.getInstance().getLastDigest() != null) &&
            (!UserAuditCategoriesManager.getInstance().getLastDigest()
                    .equals(MD5.md5(userAuditCategoriesString))))
        {
            configurationsMismatch = true;
            renameFile("persisted_user_audit_categories.json", "persisted_user_audit_categories_old.json");
            PreferencesManager.putString("userAuditCategoriesDigestOld",
                                         UserAuditCategoriesManager.getInstance().getLastDigest());
        }

        ByteArrayInputStream inputStream = new ByteArrayInputStream(userAuditCategoriesString.getBytes());

        // Parsed as JSON rather than XML. The text is saved below whatever the parse result.
        UserAuditCategoriesManager.getInstance().parseJson(inputStream);
        UserAuditCategoriesManager.getInstance().setLastDigest(MD5.md5(userAuditCategoriesString));
        saveUserAuditCategories(userAuditCategoriesString);
    }

    private void saveDeviceDescriptor(String deviceDescriptorString)
    {
        writeFile(DEVICE_DESCRIPTOR_PERSISTED_FILE, deviceDescriptorString);
        PreferencesManager.putString("deviceDescriptorDigest",
                                     DeviceDescriptorManager.getInstance().getLastDigest());
    }

    /**
     * Only the file is written, because no digest preference exists for device arguments.
     */
    private void saveDeviceArguments(String deviceArgumentsString)
    {
        writeFile(DEVICE_ARGUMENTS_PERSISTED_FILE, deviceArgumentsString);
    }

    private void saveUserAuditCategories(String userAuditCategoriesString)
    {
        writeFile(USER_AUDIT_CATEGORIES_PERSISTED_FILE, userAuditCategoriesString);
        PreferencesManager.putString("userAuditCategoriesDigest",
                                     UserAuditCategoriesManager.getInstance().getLastDigest());
    }

    /**
     * Remove persisted configuration files for test suites, test definitions, test exclusions, device arguments
     */
    public void clearConfigurations()
    {
        //delete fail codes
        getApplicationContext().deleteFile(FAIL_CODES_PERSISTED_FILE);
        // Removing the digest keys means the next start loads null digests, so the next
        // configuration of each type counts as a first one and raises no mismatch. In this run,
        // the managers still hold their parsed content and in-memory digests.
        PreferencesManager.remove("failCodeDigest");
        //delete test definition xml
        getApplicationContext().deleteFile(TEST_DEFINITION_PERSISTED_FILE);
        PreferencesManager.remove("testDefinitionDigest");
        //delete test exclusions xml
        getApplicationContext().deleteFile(TEST_EXCLUSIONS_PERSISTED_FILE);
        PreferencesManager.remove("testExclusionsDigest");
        //delete test suites xml
        getApplicationContext().deleteFile(TEST_SUITES_PERSISTED_FILE);
        PreferencesManager.remove("testSuiteCollectionDigest");
        
        //delete device descriptor xml
        getApplicationContext().deleteFile(DEVICE_DESCRIPTOR_PERSISTED_FILE);
        PreferencesManager.remove("deviceDescriptorDigest");
        //delete user audit categories json
        getApplicationContext().deleteFile(USER_AUDIT_CATEGORIES_PERSISTED_FILE);
        PreferencesManager.remove("userAuditCategoriesDigest");
        //delete test inclusions xml
        getApplicationContext().deleteFile(TEST_INCLUSIONS_PERSISTED_FILE);
        PreferencesManager.remove("testInclusionsDigest");
        //delete device arguments xml
        getApplicationContext().deleteFile(DEVICE_ARGUMENTS_PERSISTED_FILE);

        // Clearing the flag stops a later addNewConfigListener from delivering the old result
        // again.
        configPending=false;
    }
    
    /**
     * Deletes the set-aside copies and their digest keys, so a later handler of these types can no
     * longer take the restore path.
     */
    public void clearOldConfigurations()
    {
        //delete old fail codes
        getApplicationContext().deleteFile("persisted_fail_codes_old.xml");
        PreferencesManager.remove("failCodeDigestOld");
        //delete old test definition xml
        getApplicationContext().deleteFile("persisted_test_definition_old.xml");
        PreferencesManager.remove("testDefinitionDigestOld");
        //delete old test exclusions xml
        getApplicationContext().deleteFile("persisted_test_exclusions_old.xml");
        PreferencesManager.remove("testExclusionsDigestOld");
        //delete old test suites xml
        getApplicationContext().deleteFile("persisted_test_suites_old.xml");
        PreferencesManager.remove("testSuiteCollectionDigestOld");
        
        //delete old device descriptor xml
        getApplicationContext().deleteFile("persisted_device_descriptor_old.xml");
        PreferencesManager.remove("deviceDescriptorDigestOld");
        //delete old user audit categories json
        getApplicationContext().deleteFile("persisted_user_audit_categories_old.json");
        PreferencesManager.remove("userAuditCategoriesDigestOld");
    }

    public boolean isConfigurationsMismatch()
    {
        return configurationsMismatch;
    }

    /**
     * The path is relative to the app's assets folder. Returns null when the asset cannot be
     * opened, and closes the stream after decoding.
     */
    public Drawable getImageAtPath(String path)
    {
        InputStream stream = null;
        try
        {
            stream = getApplicationContext().getAssets().open(path);
        }
        catch (IOException e)
        {
            logger.log(Logger.Level.ERROR, e.getMessage());
            stream = null;
        }
        if (stream == null)
            return null;
        Drawable drawable = Drawable.createFromStream(stream, null);
        try
        {
            stream.close();
        }
        catch (IOException e)
        {
            logger.log(Logger.Level.ERROR, e.getMessage());
        }
        return drawable;
    }

    public String getStringResourceFromKey(String key)
    {
        // getIdentifier returns 0 when no string resource has that name. In that case the key
        // itself is returned, so a missing entry "start_button" shows as the text "start_button".
        final int stringIdentifier = getApplicationContext().getResources().getIdentifier
                (key, "string", getApplicationContext().getPackageName());
        if (stringIdentifier == 0)
        {
            logger.log(Logger.Level.ERROR, "Couldn't find string resource for key: "
                    + key);
            return key;
        }
        else
        {
            return getApplicationContext().getString(stringIdentifier);
        }
    }

    public ApplicationInfo getAppInfo()
    {
        ApplicationInfo appInfo = null;
        try
        {
            // GET_META_DATA is needed for metaData to be filled in, and the constructor reads
            // logLevel from it. The method returns null if the package lookup fails.
            appInfo = getApplicationContext()
                    .getPackageManager().getApplicationInfo(
                            getApplicationContext().getPackageName(),
                            PackageManager.GET_META_DATA);
        }

        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(getClass()
                                 .getSimpleName(), e.getMessage());
        }
        return appInfo;
    }

    // Activity Redirect
    public Intent getHelpIntent(Context context)
    {
        // Each redirect getter returns null and logs an error when its setter was never called.
        // Help, home and tutorial build the intent with the caller's context; about and test
        // results use the stored application context.
        if (helpIntentRedirect != null)
        {
            return helpIntentRedirect.getRedirectIntent(context);
        }
        else
        {
            logger.log(Logger.Level.ERROR, "IntentRedirect is not set for Help. Call ProDiagnosticsCore.getInstance" +
                    ".setHelpIntentRedirect()");
            return null;
        }
    }

    /**
     * Replaces any earlier redirect. Passing null switches the help redirect off again.
     */
    public void setHelpIntentRedirect(IntentRedirect startActivityRedirect)
    {
        this.helpIntentRedirect = startActivityRedirect;
    }

    public Intent getHomeIntent(Context context)
    {
        if (homeIntentRedirect != null)
        {
            return homeIntentRedirect.getRedirectIntent(context);
        }
        else
        {
            logger.log(Logger.Level.ERROR,
                              "IntentRedirect is not set for Home. Call ProDiagnosticsCore.getInstance.setHomeIntentRedirect()");
            return null;
        }
    }

    public void setHomeIntentRedirect(IntentRedirect startActivityRedirect)
    {
        this.homeIntentRedirect = startActivityRedirect;
    }

    public Intent getAboutIntent()
    {
        if (aboutIntentRedirect != null)
        {
            return aboutIntentRedirect.getRedirectIntent(context);
        }
        else
        {
            logger.log(Logger.Level.ERROR, "IntentRedirect is not set for About page. Call ProDiagnosticsCore" +
                    ".getInstance" +
                    ".setAboutIntentRedirect()");
            return null;
        }
    }

    public void setAboutIntentRedirect(IntentRedirect startActivityRedirect)
    {
        this.aboutIntentRedirect = startActivityRedirect;
    }

    /**
     * Returns the application context stored by the constructor. Every file, preference and
     * resource call in this class goes through it.
     */
    public Context getApplicationContext()
    {
        return context;
    }

    public Intent getTutorialIntent(Context context)
    {
        if (tutorialIntentRedirect != null)
        {
            return tutorialIntentRedirect.getRedirectIntent(context);
        }
        else
        {
            logger.log(Logger.Level.ERROR, "IntentRedirect is not set for Tutorial. Call ProDiagnosticsCore" +
                    ".getInstance" +
                    ".setTutorialIntentRedirect()");
            return null;
        }
    }

    public void setTutorialIntentRedirect(IntentRedirect tutorialIntentRedirect)
    {
        this.tutorialIntentRedirect = tutorialIntentRedirect;
    }

    public Intent getTestResultsIntent()
    {
        if (testResultsIntentRedirect != null)
        {
            return testResultsIntentRedirect.getRedirectIntent(context);
        }
        else
        {
            logger.log(Logger.Level.ERROR, "IntentRedirect is not set for ending a test suite. Call " +
                    "ProDiagnosticsCore" +
                    ".getInstance" +
                    ".setTestResultsIntentRedirect()");
            return null;
        }
    }

    public void setTestResultsIntentRedirect(
            IntentRedirect testResultsIntentRedirect)
    {
        this.testResultsIntentRedirect = testResultsIntentRedirect;
    }
    
    //Settings

    public void setDebugMode(Boolean debugMode)
    {
        // These settings are written straight to preferences and are not held in fields of this
        // class.
        PreferencesManager.putBoolean(PreferencesManager.KEY_APPLICATION_DEBUG, debugMode);
    }

    public void setPairingCodeFlow(Boolean pairingCodeFlow)
    {
        PreferencesManager.putBoolean(PreferencesManager.KEY_APPLICATION_PAIRING_CODE_FLOW, pairingCodeFlow);
    }

    public void setPDFDownload(Boolean pdfDownload)
    {
        PreferencesManager.putBoolean(PreferencesManager.KEY_APPLICATION_PDF_DOWNLOAD, pdfDownload);
    }

    public void setAutoSubmit(Boolean autoSubmit)
    {
        PreferencesManager.putBoolean(PreferencesManager.KEY_APPLICATION_AUTO_SUBMIT, autoSubmit);
    }

    public void setConsumerFacing(Boolean consumerFacing)
    {
        PreferencesManager.putBoolean(PreferencesManager.KEY_APPLICATION_CONSUMER_FACING, consumerFacing);
    }

    public void setAfterSalesURL(String afterSalesURL)
    {
        PreferencesManager.putString(PreferencesManager.KEY_APPLICATION_AFTERSALES_URL, afterSalesURL);
    }

    /**
     * Receives the outcome of notifyConfigListeners and of test plan confirmations. Each
     * notification gives a listener either one parse-error callback or onNewConfig.
     */
    public interface NewConfigListener
    {
        void onXMLGenericParseError();

        void onTestDefinitionXMLParseError();

        void onTestSuiteXMLParseError();

        void onFailCodeXMLParseError();

        void onTestExclusionsXMLParseError();

        void onDeviceArgumentsXMLParseError();

        void onDeviceDescriptorXMLParseError();

        void onUserAuditCategoriesParseError();

        void onTestInclusionsXMLParseError();

        /**
         * lastTestSuite comes from the suite collection's getLastTestSuite(). readyForTest is true
         * when the transmit queue read returns null.
         */
        void onNewConfig(TestSuite lastTestSuite, boolean readyForTest);

        void onTestPlanConfirmed();
    }

    /**
     * Receives desktop events forwarded by handleSlotIDChange, handlePDFReceived,
     * handleStatusMessage and handleRequestMessage.
     */
    public interface DesktopCommunicationListener
    {
        void onNewSlotID();

        void onPDFReceived(byte[] pdf);

        void onStatusMessageReceived(String message, String status);

        void onDesktopRequest();
    }

    /************************************ Activity Redirect **************************************/
    public interface IntentRedirect
    {
        /**
         * The host app returns the intent to start for a library screen; the context passed in
         * depends on which getter calls it.
         */
        Intent getRedirectIntent(Context context);
    }


	
}
