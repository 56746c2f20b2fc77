/*
 * Shows, in a list, each test that can run on this device from every suite except the checkup and
 * certification suites, together with the icon for that test's latest user result. onCreate
 * gathers the tests, sorts them by result and hands the list to TestResultsAdapter. The adapter
 * reads results from the shared TestResultContainer each time a row is bound. Menu actions re-sort
 * that same list in place and refresh it, or reset the shared container and return RESULT_OK to
 * the caller.
 */
package com.raltevex.recell.device.android.cellmd.gui.consumer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.result.TestResultContainer;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.recell.device.android.cellmd.R;
import com.raltevex.recell.device.android.cellmd.gui.AboutActivity;
import com.raltevex.prodiagnosticscore.gui.HelpActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The field testResultContainer is read by the result comparator as well as by the adapter, so it
 * must be assigned before sortByResult first runs in onCreate.
 */
public class ConsumerTestResultsActivity extends AppCompatActivity {
    private TestResultContainer testResultContainer;
    private TestResultsAdapter resultsAdapter;
    private CoordinatorLayout coordinatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer_test_results);

        // The up arrow enabled here is handled by the android.R.id.home case in
        // onOptionsItemSelected, which just finishes the activity.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.submitButton);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        // Improve performance by indicating that changes in content do not change the layout size
        // of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // Use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener());

        TextView moreInfoTextView = (TextView) findViewById(R.id.moreInfoTextView);
        moreInfoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConsumerTestResultsActivity.this, CertificateTutorialActivity.class);
                startActivity(intent);
            }
        });

        TextView buyNowTextView = (TextView) findViewById(R.id.buyNowTextView);
        buyNowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Hide the submit FAB
        fab.setVisibility(View.GONE);

        // Add all the tests inside the populated test suites to the list
        testResultContainer = ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer();
        // Tests the descriptor does not support are left out, so the list depends on the current
        // device as well as on the suite configuration.
        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        List<Test> tests = new ArrayList<>();
        for (TestSuite suite : TestSuiteCollectionManager.getInstance().getTestSuiteCollection().getTestSuites()) {
            // This is the same suite filter that ConsumerTestingFragment applies, using its
            // constants, so both screens cover the same suites. A test class listed in two suites
            // is added once for each suite.
            if (!suite.getName().equals(ConsumerTestingFragment.SUITE_NAME_CHECKUP) && !suite.getName().equals(ConsumerTestingFragment.SUITE_NAME_CERTIFICATION)) {
                for (String className : suite.getTests()) {
                    // createInstance can yield null, as the check below shows, and such classes
                    // are skipped rather than shown.
                    Test test = TestFactory.createInstance(className);
                    if (test != null && deviceDescriptor.isTestSupported(test)) {
                        tests.add(test);
                    }
                }
            }
        }

        // By default sort by test result
        sortByResult(tests);

        // The adapter keeps this very list, not a copy, so the sorts that the menu runs on
        // resultsAdapter.tests reorder what is on screen.
        resultsAdapter = new TestResultsAdapter(tests, testResultContainer);
        recyclerView.setAdapter(resultsAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_about:
                startActivity(new Intent(this, AboutActivity.class));
                return true;

            case R.id.action_help:
                startActivity(new Intent(this, HelpActivity.class));
                return true;

            // Sorting in place, then calling notifyDataSetChanged, rebinds every visible row in
            // the new order. setChecked marks the chosen sort in the menu.
            case R.id.action_sort_alphabetical:
                sortAlphabetically(resultsAdapter.tests);
                resultsAdapter.notifyDataSetChanged();

                item.setChecked(true);
                return true;

            case R.id.action_sort_result:
                sortByResult(resultsAdapter.tests);
                resultsAdapter.notifyDataSetChanged();

                item.setChecked(true);
                return true;

            // The container is reset and then its result map is cleared. Rebinding afterwards asks
            // the same container again, so the rows reflect the cleared state.
            case R.id.action_reset_results:
                ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().reset();
                ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getTestResults().clear();

                resultsAdapter.notifyDataSetChanged();

                // We indicate to the ConsumerTestingFragment that we have reset the
                // results by flagging a RESULT_OK here
                setResult(Activity.RESULT_OK);

                // The snackbar is anchored to the coordinator layout that was looked up in
                // onCreate.
                Snackbar.make(coordinatorLayout, R.string.snackbar_results_reset, Snackbar.LENGTH_SHORT).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.consumer_results_mode, menu);
        return true;
    }

    /**
     * Sorts a list of tests in alphabetical order
     * @param tests     the list of tests
     */
    private void sortAlphabetically(List<Test> tests) {
        // The raw Comparator casts each element to Test. String.compareTo is case-sensitive, so a
        // test named "Zoom" sorts before one named "audio", because uppercase letters come first.
        Collections.sort(tests, new Comparator() {
            public int compare(Object object1, Object object2) {
                return compareByName((Test) object1, (Test) object2);
            }

            public int compareByName(Test test1, Test test2) {
                return test1.getName().compareTo(test2.getName());
            }
        });
    }

    /**
     * Sorts a list of tests by their result
     * @param tests     the list of tests
     */
    private void sortByResult(List<Test> tests) {
        // Collections.sort is stable, so tests with equal results keep their current relative
        // order. For example, sorting alphabetically and then by result leaves the names in
        // alphabetical order within each result group.
        Collections.sort(tests, new Comparator() {
            public int compare(Object object1, Object object2) {
                return compareByResult((Test) object1, (Test) object2);
            }

            public int compareByResult(Test test1, Test test2) {
                TestResult result1 = testResultContainer.getLatestTestResult(test1.getIdentifier());
                TestResult result2 = testResultContainer.getLatestTestResult(test2.getIdentifier());

                // A test with no stored result is compared as a new TestResult, so tests that have
                // never run are grouped by that default user result instead of failing with a
                // null.
                if (result1 == null) {
                    result1 = new TestResult();
                }

                if (result2 == null) {
                    result2 = new TestResult();
                }

                // Enum compareTo orders by declaration order in TestExecutionResult, and that
                // order alone decides which result group comes first.
                return result1.getUserExecutionResult().compareTo(result2.getUserExecutionResult());
            }
        });
    }

    /**
     * Adapter that handles the display of results in a card UI
     */
    public class TestResultsAdapter extends RecyclerView.Adapter<TestResultsAdapter.ViewHolder> {
        /**
         * This is the same list object as the activity's, which is why the activity can sort it
         * directly before calling notifyDataSetChanged.
         */
        private List<Test> tests;
        private TestResultContainer resultContainer;

        /**
         * Constructor for the results adapter
         * @param tests the list of tests to display
         */
        TestResultsAdapter(List<Test> tests, TestResultContainer resultContainer) {
            this.tests = tests;
            this.resultContainer = resultContainer;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the view
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_single_line, parent, false);

            // Wrap the view in a ViewHolder and return it
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Test test = tests.get(position);

            holder.iconImageView.setImageDrawable(test.getIconImage());
            holder.nameTextView.setText(test.getName());

            // Only the latest result for the identifier counts. A missing result and any value
            // other than PASS or FAIL both show the incomplete icon.
            TestResult testResult = resultContainer.getLatestTestResult(test.getIdentifier());
            if (testResult == null) {
                holder.resultImageView.setImageDrawable(ContextCompat.getDrawable(ConsumerTestResultsActivity.this, R.drawable.result_incomplete));
            } else {
                TestResult.TestExecutionResult result = testResult.getUserExecutionResult();
                switch (result) {
                    case PASS:
                        holder.resultImageView.setImageDrawable(ContextCompat.getDrawable(ConsumerTestResultsActivity.this, R.drawable.status_pass));
                        break;

                    case FAIL:
                        holder.resultImageView.setImageDrawable(ContextCompat.getDrawable(ConsumerTestResultsActivity.this, R.drawable.status_fail));
                        break;

                    default:
                        holder.resultImageView.setImageDrawable(ContextCompat.getDrawable(ConsumerTestResultsActivity.this, R.drawable.result_incomplete));
                        break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return tests.size();
        }

        /**
         * Looks up the three row views once per holder, so onBindViewHolder can set them on each
         * rebind without repeating findViewById.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView iconImageView;
            TextView nameTextView;
            ImageView resultImageView;

            ViewHolder(View view) {
                super(view);

                iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
                nameTextView = (TextView) view.findViewById(R.id.textView);
                resultImageView = (ImageView) view.findViewById(R.id.resultImageView);
            }
        }
    }
}
