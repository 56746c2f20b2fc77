package com.raltevex.recell.device.android.cellmd.gui.consumer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.communication.MobileRecordingCommunication;
import com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.result.TestResultContainer;
import com.raltevex.prodiagnosticscore.framework.test.container.TestContainer;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.MD5;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.recell.device.android.cellmd.R;
import com.raltevex.recell.device.android.cellmd.gui.adapters.TestSuiteRecyclerViewAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Consumer testing page. It lists the suites other than checkup and certification, runs the
 * checkup suite from the navigation cover, and shows a pass/fail bar built from each test's latest
 * result. Each resume may auto-submit the results XML.
 */
public class ConsumerTestingFragment extends Fragment {
    /**
     * Request code for opening results from the bar. onActivityResult refreshes the suites only
     * for this code with RESULT_OK, which the results activity sets after a reset.
     */
    public final static int REQUEST_DID_RESULTS_RESET = 1;

    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * These two suites are left out of the list here and in ConsumerTestResultsActivity. Checkup
     * is started only from its navigation item.
     */
    public static final String SUITE_NAME_CHECKUP = "checkup_suite";
    public static final String SUITE_NAME_CERTIFICATION = "certification_suite";

    private int pageIndex;
    /**
     * Set once the checkup run is requested, then consumed and cleared by the next onResume.
     */
    private boolean launchResultsOnResume;

    private List<TestSuite> suites;
    private List<TestContainer> testContainers;
    private TestSuiteRecyclerViewAdapter suiteAdapter;
    private TestResultContainer testResultContainer;

    private ConstraintLayout navigationCover;
    private LinearLayout testResultsBar;
    private TextView testsPassedTextView;
    private TextView testsFailedTextView;

    /**
     * Returns a new instance of this fragment for the given page number.
     */
    public static ConsumerTestingFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        ConsumerTestingFragment fragment = new ConsumerTestingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments exist only when the fragment was built through newInstance.
        pageIndex = getArguments().getInt(ARG_PAGE);
        testResultContainer = ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer();
        suites = new ArrayList<>();
        testContainers = new ArrayList<>();
        for (TestSuite suite : TestSuiteCollectionManager.getInstance().getTestSuiteCollection().getTestSuites()) {
            if (!suite.getName().equals(SUITE_NAME_CHECKUP) && !suite.getName().equals(SUITE_NAME_CERTIFICATION)) {
                try {
                    testContainers.add(suite.getTestContainer());
                    suites.add(suite);
                } catch (IOException ioe) {
                    Log.e(getClass().getSimpleName(), ioe.getMessage());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View rootView = inflater.inflate(R.layout.fragment_consumer_testing, container, false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        navigationCover = (ConstraintLayout) rootView.findViewById(R.id.testingNavigationCover);
        RelativeLayout spotCheckNavigationItem = (RelativeLayout) rootView.findViewById(R.id.spotCheckContent);
        RelativeLayout checkupNavigationItem = (RelativeLayout) rootView.findViewById(R.id.checkupContent);
        RelativeLayout certificationNavigationItem = (RelativeLayout) rootView.findViewById(R.id.certifyContent);
        testResultsBar = (LinearLayout) rootView.findViewById(R.id.testResultsBar);
        testsPassedTextView = (TextView) rootView.findViewById(R.id.testsPassedTextView);
        testsFailedTextView = (TextView) rootView.findViewById(R.id.testsFailedTextView);

        // Use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Improve performance by indicating that changes in content do not change the layout size
        // of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // Add horizontal dividers between each item in the list of suites
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // Set up the adapter for the list of suites
        suiteAdapter = new TestSuiteRecyclerViewAdapter(getContext(), suites, testContainers, testResultContainer);
        recyclerView.setAdapter(suiteAdapter);

        spotCheckNavigationItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navigationCover.setVisibility(View.GONE);
            }
        });

        checkupNavigationItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TestSuite suite = TestSuiteCollectionManager.getInstance().getTestSuiteCollection().getTestSuite(SUITE_NAME_CHECKUP);
                // If no checkup suite is configured, nothing runs and the results screen isn't
                // opened on resume.
                if (suite != null) {
                    try {
                        ProDiagnosticsCore.getInstance().getTestRunController().runTests(suite.getTestContainer());
                    } catch (IOException ioe) {
                        Log.e(getClass().getSimpleName(), ioe.getMessage());
                        return;
                    }

                    // The results screen opens from onResume rather than here, once the fragment
                    // is back in the foreground.
                    launchResultsOnResume = true;
                }
            }
        });

        certificationNavigationItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navigationCover.setVisibility(View.GONE);
            }
        });

        testResultsBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ConsumerTestResultsActivity.class);
                // Started for a result so that a reset made there can refresh the suite list via
                // onActivityResult.
                startActivityForResult(intent, REQUEST_DID_RESULTS_RESET);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // If we should launch ConsumerTestResultsActivity immediately on resume, start the activity
        // and mark that we have completed the operation
        if (launchResultsOnResume) {
            startActivity(new Intent(getActivity(), ConsumerTestResultsActivity.class));
            suiteAdapter.notifyDataSetChanged();

            navigationCover.setVisibility(View.GONE);
            launchResultsOnResume = false;
        }
        // Otherwise just update the status of any tests that have new results
        else {
            // Only rows the adapter marks as selected are refreshed; other rows keep their current
            // binding.
            for (int position = 0; position < suites.size(); position++) {
                if (suiteAdapter.getSelectedState().get(position, false)) {
                    suiteAdapter.notifyItemChanged(position);
                }
            }
        }

        // onActivityResult runs before onResume, so after a reset this call also hides the bar.
        updateResultsBar();

        // Submit the results if auto-submit is enabled
        if (BuildConfigUtils.isAutoSubmit()) {
            submitResults();
        }
    }

    /**
     * Handle the results invoked by ConsumerTestResultsActivity. We should only receive a
     * RESULT_OK if the reset results menu action was invoked, so we only need to really handle
     * the REQUEST_DID_RESULTS_RESET case.
     * @param requestCode   the original request code with which the activity was started
     * @param resultCode    the status of the resulting activity
     * @param data          not used
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_DID_RESULTS_RESET && resultCode == Activity.RESULT_OK) {
            suiteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For autoSubmit, attempts to send the test results to the server. This will only submit
     * if the results have changed since the last submission.
     */
    private void submitResults() {
        // If we have results, submit them
        if (!testResultContainer.getTestResults().isEmpty()) {
            // If getXml throws, resultsXML stays null and nothing is sent.
            String resultsXML = null;
            try {
                resultsXML = testResultContainer.getXml();
            }
            catch (ParserConfigurationException | TransformerException e) {
                Log.e(getClass().getSimpleName(), e.getMessage());
            }

            // Send the results to the server using Retrofit
            if (resultsXML != null && hasNewResults(resultsXML)) {
                // The digest is stored only once the server has taken the results, so a send that
                // fails is repeated on the next resume.
                final String newDigest = MD5.md5(resultsXML);
                Call<ResponseBody> submitCall = MobileRecordingCommunication.getInstance()
                        .getMobileRecordingService().sendResults("YOUR_CLIENT_ID", resultsXML);

                Log.d(getClass().getSimpleName(), "Submitting results");
                // enqueue returns at once. A success marks the results as sent; a failure is only
                // logged.
                submitCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            PreferencesManager.putString("testResultsDigest", newDigest);
                            Log.i(getClass().getSimpleName(), "Results submitted successfully");
                        } else {
                            Log.e(getClass().getSimpleName(), "Failed to submit results");
                            if (response.errorBody() != null) {
                                try {
                                    Log.i(getClass().getSimpleName(), response.errorBody().string());
                                } catch (IOException ioe) {
                                    Log.e(getClass().getSimpleName(), ioe.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(getClass().getSimpleName(), "Failed to submit results");
                        Log.e(getClass().getSimpleName(), t.getMessage());
                    }
                });
            }
        }
    }

    /**
     * Checks the latest results XML to see if it is different from the previous XML
     * @param resultsXML    the latest results XML
     * @return              true if different from the previous XML
     */
    private boolean hasNewResults(String resultsXML) {
        // Compares a digest of the XML rather than the XML itself. Identical XML gives an
        // identical digest and is treated as already sent.
        String lastDigest = PreferencesManager.getString("testResultsDigest", "");
        String newDigest = MD5.md5(resultsXML);

        if (lastDigest.equals(newDigest)) {
            return false;
        }

        return true;
    }

    /**
     * Updates the test results indicator bar
     */
    private void updateResultsBar() {
        // If there are no results, don't display anything
        if (testResultContainer.getTestResults().isEmpty()) {
            testResultsBar.setVisibility(View.GONE);
            return;
        }

        int passCount = 0;
        int failCount = 0;

        // Counts one entry per test, using only its latest result. A test that failed and then
        // passed counts as one pass.
        for (List<TestResult> results : testResultContainer.getTestResults().values()) {
            // Assumes every list holds at least one result, with the newest at the end.
            TestResult result = results.get(results.size() - 1);
            switch (result.getUserExecutionResult()) {
                case PASS:
                    passCount++;
                    break;

                case FAIL:
                    failCount++;
                    break;

                default:
                    break;
            }
        }

        // Make sure there are results before showing
        if (passCount > 0 || failCount > 0) {
            testResultsBar.setVisibility(View.VISIBLE);
            testsPassedTextView.setText(String.valueOf(passCount));
            testsFailedTextView.setText(String.valueOf(failCount));
        } else {
            testResultsBar.setVisibility(View.GONE);
        }
    }
}
