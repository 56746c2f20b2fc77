/*
 * Shows every supported test with its latest result in a list, with per-result totals above it,
 * and runs a test when its row is tapped. onCreate starts a background thread that builds
 * testResults from the test definitions, seeding a placeholder incomplete result for any test
 * never run. That thread then posts updateSummary and calls refreshList. refreshList sorts on the
 * calling thread and rebuilds the adapter, section headers and sectionPositions on the UI thread,
 * so the loading thread, onResume and menu or summary clicks can all call it. The selected test
 * and the launch intent's sort and result extras carry state between a row tap, the return in
 * onResume and the scroll to a section.
 */
package com.raltevex.prodiagnosticscore.gui.bbre;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestDefinitionsManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.result.TestSession;
import com.raltevex.prodiagnosticscore.framework.test.TestDefinition;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.gui.AboutActivity;
import com.raltevex.prodiagnosticscore.gui.BasicActivity;
import com.raltevex.prodiagnosticscore.gui.HelpActivity;
import com.raltevex.prodiagnosticscore.gui.adapters.BBRETestChooserActivityAdapter;
import com.raltevex.prodiagnosticscore.utils.MapUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class BBRETestChooserActivity extends BasicActivity {

    private BBRETestChooserActivityAdapter adapter;
    /**
     * Maps each shown test to its most recent result. The loading thread and onResume write it;
     * updateSummary and refreshList read it.
     */
    private Map<Test, TestResult> testResults;
    private MenuItem sortAlphabeticalItem;
    private MenuItem sortByResultItem;
    private TextView passedText;
    private TextView failedText;
    private TextView skippedText;
    private TextView notRunText;
    private ListView testListView;
    private ProgressBar progressBar;
    /**
     * When true, rows are ordered by result and grouped under section headers; otherwise they are
     * ordered by name with no headers.
     */
    private boolean sortByResult;
    /**
     * The test whose row was tapped last; onResume reloads its newest result when the run returns
     * to this screen.
     */
    private Test selectedTest;
    /**
     * Holds the list index just past each section's header. It is rebuilt on each refresh and read
     * by the scroll step to jump to a chosen section.
     */
    private Map<TestResult.TestExecutionResult, Integer> sectionPositions;

    /**
     * Launch extra: a boolean for whether to start in result order.
     */
    public static final String EXTRA_SORT_BY_RESULT = "extraSortByResult";
    /**
     * Launch extra: the getValue() string of the result whose section should be scrolled to; it is
     * read once and then removed.
     */
    public static final String EXTRA_TEST_RESULT = "extraTestResult";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbre_test_chooser);

        testListView = (ListView) findViewById(R.id.testChooserListView);
        progressBar = (ProgressBar) findViewById(R.id.testChooserProgressBar);
        passedText = (TextView) findViewById(R.id.results_passed_text);
        failedText = (TextView) findViewById(R.id.results_failed_text);
        skippedText = (TextView) findViewById(R.id.results_skipped_text);
        notRunText = (TextView) findViewById(R.id.results_not_run_text);

        RelativeLayout passedLayout = (RelativeLayout) findViewById(R.id.results_passed_layout);
        passedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a total only act in result order, where sections exist; the chosen
                // result is stored on the intent so the refresh below scrolls to its section.
                if (sortByResult) {
                    getIntent().putExtra(EXTRA_SORT_BY_RESULT, true);
                    getIntent().putExtra(EXTRA_TEST_RESULT, TestResult.TestExecutionResult.PASS.getValue());
                    refreshList();
                }
            }
        });

        RelativeLayout failedLayout = (RelativeLayout) findViewById(R.id.results_failed_layout);
        failedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortByResult) {
                    getIntent().putExtra(EXTRA_SORT_BY_RESULT, true);
                    getIntent().putExtra(EXTRA_TEST_RESULT, TestResult.TestExecutionResult.FAIL.getValue());
                    refreshList();
                }
            }
        });

        RelativeLayout skippedLayout = (RelativeLayout) findViewById(R.id.results_skipped_layout);
        skippedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortByResult) {
                    getIntent().putExtra(EXTRA_SORT_BY_RESULT, true);
                    getIntent().putExtra(EXTRA_TEST_RESULT, TestResult.TestExecutionResult.SKIPPED.getValue());
                    refreshList();
                }
            }
        });

        RelativeLayout notRunLayout = (RelativeLayout) findViewById(R.id.results_not_run_layout);
        notRunLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The not-run total targets the INCOMPLETE section, which also holds every row
                // whose icon is not pass, fail or skip.
                if (sortByResult) {
                    getIntent().putExtra(EXTRA_SORT_BY_RESULT, true);
                    getIntent().putExtra(EXTRA_TEST_RESULT, TestResult.TestExecutionResult.INCOMPLETE.getValue());
                    refreshList();
                }
            }
        });

        adapter = new BBRETestChooserActivityAdapter(this);
        // The loading thread below fills this map while onResume may already read it.
        testResults = new ConcurrentHashMap<Test, TestResult>();
        sectionPositions = new HashMap<TestResult.TestExecutionResult, Integer>();

        // Loading runs off the UI thread, and the list stays hidden behind the progress bar until
        // the first refresh posts rows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<TestDefinition> testDefinitions = TestDefinitionsManager.getInstance().getTestDefinitions();
                DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
                for (TestDefinition testDefinition : testDefinitions) {
                    Test test = TestFactory.createInstance(testDefinition.getIdentifier());
                    // Definitions that the factory can't build, or that the device descriptor
                    // rejects, are left out of both the list and the totals.
                    if (test != null && deviceDescriptor.isTestSupported(test)) {
                        // A test with no stored results gets a one-entry list holding a
                        // placeholder marked INCOMPLETE for both system and user, so the
                        // last-entry lookup below finds a result.
                        if (!ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getTestResults().containsKey(test.getIdentifier())) {
                            TestResult dummyResult = new TestResult();
                            dummyResult.setTestIdentifier(test.getIdentifier());
                            dummyResult.setTestClassName(test.getClassName());
                            dummyResult.setSystemExecutionResult(TestResult.TestExecutionResult.INCOMPLETE);
                            dummyResult.setUserExecutionResult(TestResult.TestExecutionResult.INCOMPLETE);

                            ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getTestResults().put(dummyResult.getTestIdentifier(), new ArrayList<TestResult>());
                            ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getTestResults().get(dummyResult.getTestIdentifier()).add(dummyResult);
                        }

                        List<TestResult> results = ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getTestResults().get(test.getIdentifier());
                        // The last entry in a test's result list is taken as its current result.
                        testResults.put(test, results.get(results.size() - 1));
                    }
                }

                // Views may only be touched on the UI thread, so the totals are posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSummary();
                    }
                });

                // The sort mode is read from the launch intent only after loading, so the first
                // refresh uses it.
                sortByResult = getIntent().getBooleanExtra(EXTRA_SORT_BY_RESULT, false);
                refreshList();
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is null until a row is tapped. After that, the newest entry of that test's result
        // list replaces its row so the returned run shows up.
        if (selectedTest != null) {
            List<TestResult> results = ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getTestResults().get(selectedTest.getIdentifier());
            testResults.put(selectedTest, results.get(results.size() - 1));
        }

        // onResume also runs right after onCreate, possibly before loading finishes, so these show
        // whatever part of testResults exists so far.
        updateSummary();
        refreshList();
    }

    @Override
    public boolean onNavigateUp() {
        return super.onNavigateUp();
    }

    /**
     * Tallies the user result of every entry in testResults into four totals and writes them to
     * the summary views.
     */
    private void updateSummary() {
        int passed = 0;
        int failed = 0;
        int skipped = 0;
        int notRun = 0;

        for (TestResult result : testResults.values()) {
            switch (result.getUserExecutionResult()) {
                case PASS:
                    passed++;
                    break;
                case FAIL:
                    failed++;
                    break;
                case SKIPPED:
                    skipped++;
                    break;
                // A crash counts as a failure.
                case CRASH:
                    failed++;
                    break;
                // HOME, INCOMPLETE, PREVIOUS and REPEAT all count as not run, as do the
                // placeholder results seeded at load.
                case HOME:
                    notRun++;
                    break;
                case INCOMPLETE:
                    notRun++;
                    break;
                case PREVIOUS:
                    notRun++;
                    break;
                case REPEAT:
                    notRun++;
                    break;
            }
        }

        passedText.setText(String.valueOf(passed));
        failedText.setText(String.valueOf(failed));
        skippedText.setText(String.valueOf(skipped));
        notRunText.setText(String.valueOf(notRun));
    }

    /**
     * Builds a sorted copy of testResults on the calling thread, then rebuilds the list on the UI
     * thread. In result order the copy comes from MapUtil.sortByValue; otherwise a TreeMap orders
     * tests by name using the default locale's Collator.
     */
    private void refreshList() {
        Map<Test, TestResult> sortedTests;

        if (sortByResult) {
            sortedTests = MapUtil.sortByValue(testResults);
        } else {
            sortedTests = new TreeMap<Test, TestResult>(new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareTests((Test) o1, (Test) o2);
                }

                public int compareTests(Test t1, Test t2) {
                    return Collator.getInstance().compare(t1.getName(), t2.getName());
                }
            });
            // The copy also fixes the key order that is later used to map a tapped row back to its
            // test.
            sortedTests.putAll(testResults);
        }

        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                // Rows and section positions are rebuilt from scratch each time, so repeated
                // refreshes don't pile up.
                adapter.clear();
                sectionPositions.clear();

                // The value -1 matches no drawable id, so in result order the first row always
                // opens a section.
                int lastTestResultResourceId = -1;

                for (Test test : sortedTests.keySet()) {
                    int testResultResourceId;

                    // A null user result is shown as incomplete.
                    if (sortedTests.get(test).getUserExecutionResult() == null) {
                        testResultResourceId = R.drawable.result_incomplete;
                    } else {
                        // Ordinals 0-2 are pass, fail and skip; ordinal 5 defers to the system's result
                        switch (sortedTests.get(test).getUserExecutionResult().ordinal()) {
                            case 0:
                                testResultResourceId = R.drawable.result_pass;
                                break;
                            case 1:
                                testResultResourceId = R.drawable.result_fail;
                                break;
                            case 2:
                                testResultResourceId = R.drawable.result_skip;
                                break;
                            // For ordinal 5 the icon follows the system result; for example, a
                            // system FAIL gives result_fail, and any system value other than pass,
                            // fail or skip gives result_incomplete.
                            case 5:
                                switch (sortedTests.get(test).getSystemExecutionResult()) {
                                    case PASS:
                                        testResultResourceId = R.drawable.result_pass;
                                        break;
                                    case FAIL:
                                        testResultResourceId = R.drawable.result_fail;
                                        break;
                                    case SKIPPED:
                                        testResultResourceId = R.drawable.result_skip;
                                        break;
                                    default:
                                        testResultResourceId = R.drawable.result_incomplete;
                                        break;
                                }
                                break;
                            default:
                                testResultResourceId = R.drawable.result_incomplete;
                                break;
                        }
                    }

                    // A header is added each time a row's icon differs from the previous row's.
                    // Its map entry is the count after the header, that is, the header index plus
                    // one; a header at index 0 stores 1.
                    if (sortByResult && lastTestResultResourceId != testResultResourceId) {
                        if (testResultResourceId == R.drawable.result_pass) {
                            adapter.addSectionHeaderItem(getString(R.string.passed_tests));
                            sectionPositions.put(TestResult.TestExecutionResult.PASS, adapter.getCount());
                        } else if (testResultResourceId == R.drawable.result_fail) {
                            adapter.addSectionHeaderItem(getString(R.string.failed_tests));
                            sectionPositions.put(TestResult.TestExecutionResult.FAIL, adapter.getCount());
                        } else if (testResultResourceId == R.drawable.result_skip) {
                            adapter.addSectionHeaderItem(getString(R.string.skipped_tests));
                            sectionPositions.put(TestResult.TestExecutionResult.SKIPPED, adapter.getCount());
                        } else {
                            adapter.addSectionHeaderItem(getString(R.string.not_run_tests));
                            sectionPositions.put(TestResult.TestExecutionResult.INCOMPLETE, adapter.getCount());
                        }
                    }

                    adapter.addItem(test.getIconImage(), test.getName(), testResultResourceId);
                    lastTestResultResourceId = testResultResourceId;
                }

                // The progress bar is swapped for the list on every refresh, but only the first
                // refresh changes anything visible.
                progressBar.setVisibility(View.GONE);
                testListView.setVisibility(View.VISIBLE);
                testListView.setAdapter(adapter);
                testListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only view type 0 rows start a run; header rows are ignored.
                        switch (adapter.getItemViewType(position)) {
                            // Corresponds to Item Type
                            case 0: // Item
                                // Create a test session once user selects first test
                                if (ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getCurrentTestSession() == null) {
                                    ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().addTestSession(new TestSession());
                                }

                                // This key order matches the order in which rows were added, so
                                // the adapter's item index picks the same test from this list.
                                List<Test> testList = new ArrayList<Test>(sortedTests.keySet());
                                // adapter.getPosition converts the list position into that item
                                // index, and the chosen test is kept for onResume.
                                selectedTest = testList.get(adapter.getPosition(position));
                                // A new instance is built from the identifier and handed to the
                                // run controller; if the factory returns null, nothing runs.
                                Test test = TestFactory.createInstance(selectedTest.getIdentifier());
                                if (test != null) {
                                    ProDiagnosticsCore.getInstance().getTestRunController().runTest(test);
                                }
                                break;
                        }
                    }
                });

                if (sortByResult) {
                    // Posting to the list view defers the scroll until the new adapter has been
                    // laid out.
                    testListView.post(new Runnable() {
                        @Override
                        public void run() {
                            final int index;
                            String extraResult = getIntent().getStringExtra(EXTRA_TEST_RESULT);
                            // Removing the extra makes the scroll happen once, so later refreshes
                            // from onResume or the menu leave the scroll position alone.
                            getIntent().removeExtra(EXTRA_TEST_RESULT);

                            if (extraResult != null) {
                                if (extraResult.equals(TestResult.TestExecutionResult.PASS.getValue()) && sectionPositions.containsKey(TestResult.TestExecutionResult.PASS)) {
                                    index = sectionPositions.get(TestResult.TestExecutionResult.PASS);
                                } else if (extraResult.equals(TestResult.TestExecutionResult.FAIL.getValue()) && sectionPositions.containsKey(TestResult.TestExecutionResult.FAIL)) {
                                    index = sectionPositions.get(TestResult.TestExecutionResult.FAIL);
                                } else if (extraResult.equals(TestResult.TestExecutionResult.SKIPPED.getValue()) && sectionPositions.containsKey(TestResult.TestExecutionResult.SKIPPED)) {
                                    index = sectionPositions.get(TestResult.TestExecutionResult.SKIPPED);
                                } else if (extraResult.equals(TestResult.TestExecutionResult.INCOMPLETE.getValue()) && sectionPositions.containsKey(TestResult.TestExecutionResult.INCOMPLETE)) {
                                    index = sectionPositions.get(TestResult.TestExecutionResult.INCOMPLETE);
                                } else {
                                    // If the requested result has no section in this list, index 1
                                    // makes the scroll below land on the top row.
                                    index = 1;
                                }

                                // Subtracting one turns the stored value back into the header's
                                // own index; for example, 1 scrolls to 0, so the section header
                                // sits at the top.
                                testListView.smoothScrollToPositionFromTop(index - 1, 0);
                            }
                        }
                    });
                }
            }
        };

        runOnUiThread(refresh);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bbretestchooser, menu);
        sortAlphabeticalItem = menu.findItem(R.id.action_sort_alphabetical);
        sortByResultItem = menu.findItem(R.id.action_sort_by_result);

        // The initial check mark follows the launch extra, not the current sortByResult field.
        if (getIntent().getBooleanExtra(EXTRA_SORT_BY_RESULT, false)) {
            sortByResultItem.setChecked(true);
        } else {
            sortAlphabeticalItem.setChecked(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Switching sort mode checks the matching menu item and rebuilds the list at once.
        if (id == R.id.action_sort_alphabetical) {
            sortAlphabeticalItem.setChecked(true);
            sortByResult = false;
            refreshList();

            return true;
        } else if (id == R.id.action_sort_by_result) {
            sortByResultItem.setChecked(true);
            sortByResult = true;
            refreshList();

            return true;
        } else if (id == R.id.action_help) {
            startActivity(new Intent(this, HelpActivity.class));
            return true;
        } else if (id == R.id.action_legal) {
            // The legal item opens a fixed web page in whichever app handles ACTION_VIEW for it.
            Intent url = new Intent(Intent.ACTION_VIEW);
            url.setData(Uri.parse("http://www.blackberry.com/legal"));
            startActivity(url);
            return true;
        } else if (id == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
