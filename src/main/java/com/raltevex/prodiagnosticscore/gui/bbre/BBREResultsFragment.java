/*
 * Shows how many tests passed, failed and were skipped by reading the result map held by the
 * ProDiagnosticsCore singleton, and lets the user drill into, clear or submit those results.
 * onCreateView inflates the layout, caches the three count views and wires five click handlers.
 * onResume then sets whether submit is enabled and recomputes the counts, so returning from
 * another screen refreshes them. Each count row opens BBRETestChooserActivity filtered by that
 * outcome, reset empties the shared result map, and submit opens SubmitResultsAlertDialogBuilder.
 * The submit button is enabled only while the map holds at least one entry.
 */
package com.raltevex.prodiagnosticscore.gui.bbre;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.gui.SubmitResultsAlertDialogBuilder;

import java.util.List;

/**
 * Shows the results in a tab.
 */
public class BBREResultsFragment extends Fragment {

    private String param1Value;
    private String param2Value;

    /**
     * Callback target for onButtonPressed, which skips the call while this is null; onDetach sets
     * it back to null so a detached fragment does not call into its old host.
     */
    private OnFragmentInteractionListener listener;

    private TextView passedText;
    private TextView failedText;
    private TextView skippedText;

    private Button resetButton;
    private Button submitButton;

    public BBREResultsFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the two strings in an arguments bundle under the keys param1 and param2, which
     * onCreate reads back. Passing them as arguments rather than constructor parameters lets them
     * survive when the system recreates the fragment through the empty constructor.
     */
    public static BBREResultsFragment newInstance(String param1, String param2) {
        BBREResultsFragment fragment = new BBREResultsFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor, as
        // BBRETabPagerAdapter does, and both fields then stay null.
        if (getArguments() != null) {
            param1Value = getArguments().getString("param1");
            param2Value = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_bbreresults, container, false);

        passedText = (TextView) result.findViewById(R.id.results_passed_text);
        failedText = (TextView) result.findViewById(R.id.results_failed_text);
        skippedText = (TextView) result.findViewById(R.id.results_skipped_text);

        RelativeLayout passedLayout = (RelativeLayout) result.findViewById(R.id.results_passed_layout);
        passedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row starts the chooser with sorting by result turned on and the integer
                // value of its own outcome. The failed and skipped rows differ from this one only
                // in that value.
                Intent testChooserIntent = new Intent(BBREResultsFragment.this.getActivity(), BBRETestChooserActivity.class);
                testChooserIntent.putExtra("extraSortByResult", true);
                testChooserIntent.putExtra("extraTestResult", TestResult.TestExecutionResult.PASS.getValue());
                BBREResultsFragment.this.startActivity(testChooserIntent);
            }
        });
        RelativeLayout failedLayout = (RelativeLayout) result.findViewById(R.id.results_failed_layout);
        failedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent testChooserIntent = new Intent(BBREResultsFragment.this.getActivity(), BBRETestChooserActivity.class);
                testChooserIntent.putExtra("extraSortByResult", true);
                testChooserIntent.putExtra("extraTestResult", TestResult.TestExecutionResult.FAIL.getValue());
                BBREResultsFragment.this.startActivity(testChooserIntent);
            }
        });
        RelativeLayout skippedLayout = (RelativeLayout) result.findViewById(R.id.results_skipped_layout);
        skippedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent testChooserIntent = new Intent(BBREResultsFragment.this.getActivity(), BBRETestChooserActivity.class);
                testChooserIntent.putExtra("extraSortByResult", true);
                testChooserIntent.putExtra("extraTestResult", TestResult.TestExecutionResult.SKIPPED.getValue());
                BBREResultsFragment.this.startActivity(testChooserIntent);
            }
        });

        resetButton = (Button) result.findViewById(R.id.resetButton);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The container is reset first and its result map is then emptied. With no entries
                // left, submit is disabled and the recount shows zero on all three rows.
                ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().reset();
                ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getTestResults().clear();
                submitButton.setEnabled(false);
                updateResultCounts();
            }
        });

        submitButton = (Button) result.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubmitResultsAlertDialogBuilder builder = new SubmitResultsAlertDialogBuilder(BBREResultsFragment.this.getActivity());
                builder.show();
            }
        });

        // Sets the initial state so the button is correct before onResume runs; an empty map means
        // there is nothing to submit.
        if(ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getTestResults().isEmpty()) {
            submitButton.setEnabled(false);
        }
        else {
            submitButton.setEnabled(true);
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecked on every resume because results can be added or cleared while another screen
        // is in front.
        if(ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getTestResults().isEmpty()) {
            submitButton.setEnabled(false);
        }
        else {
            submitButton.setEnabled(true);
        }

        updateResultCounts();
    }

    /**
     * Counts one outcome per map entry: the user execution result of the last TestResult in that
     * entry's list. For example, entries holding [FAIL, PASS] and [SKIPPED] give 1 passed, 0
     * failed and 1 skipped. Outcomes other than PASS, FAIL and SKIPPED fall through the switch
     * uncounted. Each list needs at least one element, because get(size - 1) on an empty list
     * throws IndexOutOfBoundsException.
     */
    private void updateResultCounts() {
        int passedNumber = 0;
        int failedNumber = 0;
        int skippedNumber = 0;

        for(List<TestResult> results : ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getTestResults().values()) {
            TestResult res = results.get(results.size() - 1);

            switch(res.getUserExecutionResult()) {
                case PASS:
                    passedNumber++;
                    break;

                case FAIL:
                    failedNumber++;
                    break;

                case SKIPPED:
                    skippedNumber++;
                    break;
            }
        }

        // Each string resource serves as a format pattern with the count as its argument.
        // getString needs the fragment to be attached, which holds during onResume and the reset
        // click.
        passedText.setText(String.format(getString(R.string.results_passed_tests), passedNumber));
        failedText.setText(String.format(getString(R.string.results_failed_tests), failedNumber));
        skippedText.setText(String.format(getString(R.string.results_skipped_tests), skippedNumber));
    }

    /**
     * Forwards a Uri to the host's listener and does nothing when no listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Contract a host implements to receive the Uris passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
