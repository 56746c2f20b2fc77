/*
 * Checks the core's own screens by building each activity with Robolectric, often from the very
 * intent another screen started. The tests cover the suite and test choosers, settings reached
 * from About, the configuration error list, the language dialog, and the tutorial. clickRow()
 * clicks a list item and drains the main looper, so the starts, results and dialogs it causes can
 * be seen right after. Each test takes the core's TestRunController before it runs.
 */
package com.raltevex.prodiagnosticscore.gui;

import static com.raltevex.prodiagnosticscore.TestEnvironment.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestRunController;
import com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager;
import com.raltevex.prodiagnosticscore.framework.result.TestChooserResult;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * The core's own screens, each started by its intent as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreScreensTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    private TestRunController controller;

    @Before
    public void takeTheController() {
        // Taken from the core singleton before each test, so every test uses the controller that
        // the screens use.
        controller = ProDiagnosticsCore.getInstance().getTestRunController();
    }

    @org.junit.Test
    public void aSuiteChosenAtTheRootOrInANestedCollectionComesBackToTheCaller() {
        // The root holds one suite and one nested collection, which become the chooser's two rows.
        ProDiagnosticsCore.getInstance().handleTestSuites("<TestSuiteCollection name=\"root\">"
                + "<TestSuite name=\"top_suite\"><Test class=\"AudioControlTest\"/></TestSuite>"
                + "<TestSuiteCollection name=\"More\"><TestSuite name=\"nested_suite\"><Test class=\"PowerButtonTest\"/></TestSuite>"
                + "</TestSuiteCollection></TestSuiteCollection>");

        TestSuiteChooserActivity root = chooser(null);
        ListView rows = root.findViewById(R.id.testSuiteChooserListView);
        assertEquals(2, rows.getAdapter().getCount());
        // Only the row for a nested collection shows an arrow; a suite row hides it.
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.item_arrow).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.item_arrow).getVisibility());
        clickRow(rows, 0);
        // Choosing a suite finishes the chooser with RESULT_OK and the suite in the result intent.
        assertEquals("top_suite", chosenSuite(root).getName());

        // A new root chooser is built, because the first one finished when its suite was chosen.
        root = chooser(null);
        clickRow((ListView) root.findViewById(R.id.testSuiteChooserListView), 1);
        // A nested collection is opened as a chooser for a result, named in an extra.
        Intent nestedIntent = shadowOf(root).getNextStartedActivityForResult().intent;
        assertEquals("More", nestedIntent.getStringExtra(TestSuiteChooserActivity.EXTRA_TEST_SUITE_COLLECTION_NAME));
        TestSuiteChooserActivity nested = chooser(nestedIntent);
        clickRow((ListView) nested.findViewById(R.id.testSuiteChooserListView), 0);

        // a cancelled nested chooser leaves the root open; a chosen suite is handed up
        shadowOf(root).receiveResult(nestedIntent, Activity.RESULT_CANCELED, null);
        assertFalse(root.isFinishing());
        shadowOf(root).receiveResult(nestedIntent, Activity.RESULT_OK, shadowOf(nested).getResultIntent());
        assertEquals("nested_suite", chosenSuite(root).getName());
    }

    @org.junit.Test
    public void aTestChosenOnAFreshInstallRunsAndItsResultIsStored() {
        // The chooser is built from an explicit intent, as Android would start it.
        TestChooserActivity chooser = Robolectric.buildActivity(TestChooserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TestChooserActivity.class)).setup().get();
        ListView rows = loadedRows(chooser);
        // The row is found by identifier, because this test does not fix the order of the list.
        clickRow(rows, position(rows.getAdapter(), "AudioControlTest"));
        Test test = controller.getCurrentTest();
        assertEquals("AudioControlTest", test.getIdentifier());

        Activity activity = startedActivity();
        // Waits until the test is polling, so the key presses below reach a running test.
        TestEnvironment.awaitPolling(test);
        // A down and an up event for each volume key, both of which the test needs before it
        // reports PASS.
        for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        TestEnvironment.idleUntil(() -> test.getSystemResult() == TestExecutionResult.PASS, 5000);
        // Continue hands the result to the controller, which stores it in the current session.
        activity.findViewById(R.id.continueButton).performClick();

        TestResult result = controller.getTestResultContainer().getLatestTestResult("AudioControlTest");
        assertTrue(result instanceof TestChooserResult);
        assertEquals(TestExecutionResult.PASS, result.getUserExecutionResult());
        // The stored result is the same object as the first entry of the session list, not a copy.
        assertSame(result, controller.getTestResultContainer().getCurrentTestSession().getTestResultList().get(0));
    }

    @org.junit.Test
    public void aTestPlanLimitsTheChooserToItsTests() throws Exception {
        ProDiagnosticsCore.getInstance().handleTestSuites("<TestSuiteCollection name=\"root\"><TestSuite name=\"plan\">"
                + "<Test class=\"AudioControlTest\"/><Test class=\"PowerButtonTest\"/></TestSuite></TestSuiteCollection>");
        // With a plan set, the chooser lists only the plan's two tests.
        controller.getTestResultContainer().setTestPlanContainer(
                TestSuiteCollectionManager.getInstance().getTestSuiteCollection().getTestSuite("plan").getTestContainer());
        TestChooserActivity chooser = Robolectric.buildActivity(TestChooserActivity.class).setup().get();
        assertEquals(2, loadedRows(chooser).getAdapter().getCount());
    }

    @org.junit.Test
    public void settingsReachedFromAboutChangeWhatTheTestMenuShows() {
        // About offers the settings only in a ProDiagnostics build
        assertEquals(View.GONE, Robolectric.buildActivity(AboutActivity.class).setup().get()
                .findViewById(R.id.settingsButton).getVisibility());
        // The flavour preference set to "prodiagnostics" makes About show its settings button.
        PreferencesManager.putString(PreferencesManager.KEY_APPLICATION_FLAVOUR, "prodiagnostics");
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.settingsButton).performClick();
        // Settings is built from the intent that the About button started.
        Intent settingsIntent = shadowOf(about).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();

        // turning the test chooser on warns; the skip item is turned on silently
        clickRow(settings.getListView(), 0);
        assertTrue(PreferencesManager.getBoolean(PreferencesManager.KEY_SHOW_TEST_CHOOSER, false));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        clickRow(settings.getListView(), 1);
        // Row 1 shows no further dialog, so there is still one shown dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        controller.createNewTestSession();
        controller.runTest(TestFactory.createInstance("AudioControlTest"));
        Activity test = startedActivity();
        RoboMenu menu = new RoboMenu(test);
        // The menu is created and then prepared, as Android does before showing it, and the
        // prepare step decides which items are visible.
        test.onCreateOptionsMenu(menu);
        test.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.testSettingsSkip).isVisible());
    }

    @org.junit.Test
    public void sevenTapsOnAboutsBuildLineListTheConfigurationErrors() {
        // The empty collection leaves a parsing error, which is listed later as the only entry.
        ProDiagnosticsCore.getInstance().handleTestSuites("<TestSuiteCollection name=\"root\"/>");
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Six taps start nothing; only the seventh starts the error list.
        for (int tap = 0; tap < 6; tap++) {
            about.findViewById(R.id.buildTextView).performClick();
        }
        assertEquals(null, shadowOf(about).getNextStartedActivity());
        about.findViewById(R.id.buildTextView).performClick();
        Intent errors = shadowOf(about).getNextStartedActivity();

        Activity errorActivity = Robolectric.buildActivity(ErrorActivity.class, errors).setup().get();
        LinearLayout list = errorActivity.findViewById(R.id.scrollViewLayout);
        assertEquals(1, list.getChildCount());
        assertEquals("Test Suites", text(list.getChildAt(0), R.id.textViewFileName));
        // The entry's error text is the manager's parsing error, word for word.
        assertEquals(TestSuiteCollectionManager.getInstance().getParsingError(), text(list.getChildAt(0), R.id.textViewError));
    }

    @org.junit.Test
    public void theLanguageChosenInTheDialogNamesTheTestInThatLanguage() {
        // The title argument has a default and a French locale, so the test's name depends on the
        // chosen language.
        ProDiagnosticsCore.getInstance().handleTestDefinition("<TestDefinitions version=\"3.1\"><Test identifier=\"AudioControlTest\">"
                + "<Classname>AudioControlTest</Classname><TestType>VOLUME_BUTTON</TestType>"
                + "<Argument name=\"title\" type=\"LocalizableString\" value=\"Volume keys\">"
                + "<Locales><Locale lang=\"fr\">Touches de volume</Locale></Locales></Argument></Test></TestDefinitions>");
        controller.createNewTestSession();
        controller.runTest(TestFactory.createInstance("AudioControlTest"));
        Activity first = startedActivity();
        assertEquals("Volume keys", controller.getCurrentTest().getName());

        // The language item opens an AlertDialog with a list of languages.
        shadowOf(first).clickMenuItem(R.id.testSettingsLanguage);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 2 of the dialog sets the language preference to "fr".
        clickRow(dialog.getListView(), 2);
        assertEquals("fr", PreferencesManager.getString(PreferencesManager.KEY_LANG, null));

        // the test is repeated on a screen in the chosen language
        startedActivity();
        assertEquals("Touches de volume", controller.getCurrentTest().getName());
    }

    @org.junit.Test
    public void theCoreTutorialShowsTheSlidesOfTheBuild() {
        // The default build has 5 slides, while the demo build has 6 and starts with the demo
        // title.
        assertEquals(5, tutorial().getSlides().size());

        PreferencesManager.putString(PreferencesManager.KEY_APPLICATION_BUILD_TYPE, "demo");
        TutorialActivity demo = tutorial();
        assertEquals(6, demo.getSlides().size());
        assertEquals(demo.getString(R.string.demo_tutorial_title_s1), text(demo.getWindow().getDecorView(), R.id.title));

        PreferencesManager.putString(PreferencesManager.KEY_APPLICATION_BUILD_TYPE, "release");
        // A release build with the pairing-code flow has 5 slides, and the first slide's
        // description has the app name filled in.
        PreferencesManager.putBoolean(PreferencesManager.KEY_APPLICATION_PAIRING_CODE_FLOW, true);
        TutorialActivity paired = tutorial();
        assertEquals(5, paired.getSlides().size());
        assertEquals(paired.getString(R.string.tutorial_description_s1, paired.getString(R.string.app_name)),
                text(paired.getWindow().getDecorView(), R.id.description));

        // Skip finishes the tutorial.
        paired.findViewById(R.id.skip).performClick();
        assertTrue(paired.isFinishing());
    }

    @org.junit.Test
    public void theTutorialsSlidesShowTheThemesPrimaryTextColour() {
        TutorialActivity tutorial = tutorial();
        TextView title = tutorial.getWindow().getDecorView().findViewById(R.id.title);
        // Reads textColorPrimary from the tutorial's own theme, with 0 if it is not set, and
        // compares it with the colour of the slide title.
        assertEquals(tutorial.obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary}).getColor(0, 0),
                title.getCurrentTextColor());
    }

    private static TutorialActivity tutorial() {
        return Robolectric.buildActivity(TutorialActivity.class).setup().get();
    }

    private static TestSuiteChooserActivity chooser(Intent intent) {
        // A null intent builds the root chooser; an intent with the collection name builds a
        // nested one.
        return Robolectric.buildActivity(TestSuiteChooserActivity.class, intent).setup().get();
    }

    private static TestSuite chosenSuite(Activity chooser) {
        // Asserts that the chooser finished with RESULT_OK before it reads the chosen suite from
        // the result.
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        return shadowOf(chooser).getResultIntent().getParcelableExtra(TestSuiteChooserActivity.EXTRA_TEST_SUITE);
    }

    /** The chooser's list once its worker thread has filled it. */
    private static ListView loadedRows(Activity chooser) {
        ListView rows = chooser.findViewById(R.id.testChooserListView);
        // The list is filled on a worker thread, so this waits up to 20 s for the adapter to be
        // set.
        TestEnvironment.idleUntil(() -> rows.getAdapter() != null, 20000);
        return rows;
    }

    private static int position(ListAdapter adapter, String identifier) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Test) adapter.getItem(i)).getIdentifier().equals(identifier)) {
                return i;
            }
        }
        // Fails the test if no listed test has the identifier.
        throw new AssertionError(identifier + " is not listed");
    }

    private static View row(ListView rows, int position) {
        // A null convert view makes the adapter inflate a new row, whose views the tests then
        // inspect.
        return rows.getAdapter().getView(position, null, rows);
    }

    private static void clickRow(ListView rows, int position) {
        rows.performItemClick(row(rows, position), position, rows.getAdapter().getItemId(position));
        // Drains the main looper, so that whatever the click posted has run before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }


    private static String text(View parent, int id) {
        // Fails with a ClassCastException if the view with that id is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
