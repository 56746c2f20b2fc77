/*
 * Shows one row per test result with the test's icon, its name and a result icon, and turns a row
 * tap into a rerun. The constructor builds a list of tests in step with the results, so index i in
 * one matches index i in the other. getView picks the result icon from the user result, and for
 * one user result it uses the system result instead. A tap either resumes the current container
 * from that test or retries the single test, and then closes the review activity.
 */
package com.raltevex.prodiagnosticscore.gui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.framework.test.container.TestContainer;
import com.raltevex.prodiagnosticscore.gui.TestsReviewActivity;

import java.util.ArrayList;
import java.util.List;

public class TestsReviewActivityAdapter extends ArrayAdapter<TestResult> {

    private Context context;
    /**
     * Holds the Test built from results.get(i) at index i; getView and the click handler rely on
     * this alignment.
     */
    List<Test> tests;
    private List<TestResult> results;

    public TestsReviewActivityAdapter(Context context, int resource, List<TestResult> results) {

        super(context, resource, results);

        this.context = context;

        // This is the caller's own list object, so the removals below also shrink the list the
        // caller passed in.
        this.results = results;

        tests = new ArrayList<>();

        // Build one Test per result from its identifier. When TestFactory returns null for an
        // identifier, its result is dropped too, so that each row shows its own test.
        for (int i = 0; i < this.results.size(); i++){
            Test test = TestFactory.createInstance(this.results.get(i).getTestIdentifier());
            if (test == null){
                // Stepping i back re-checks the index the next element slid into, e.g. with [A, B,
                // C] and no test for B at i = 1, B is removed, i drops to 0 and the loop moves to
                // 1, which now holds C.
                this.results.remove(i--);
                continue;
            }
            tests.add(test);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.item_test_results, parent, false);

        ImageView itemIconImageView = (ImageView) rowView.findViewById(R.id.item_icon);
        TextView itemTextView = (TextView) rowView.findViewById(R.id.item_text);
        ImageView itemResultImageView = (ImageView) rowView.findViewById(R.id.item_result);

        // The same position indexes both lists, which the constructor keeps in step.
        itemIconImageView.setImageDrawable(tests.get(position).getIconImage());
        itemTextView.setText(tests.get(position).getName());

        // A missing user result is handled before the switch, because switching on a null enum
        // throws a NullPointerException.
        if(results.get(position).getUserExecutionResult() == null)
        {
            itemResultImageView.setImageResource(R.drawable.result_incomplete);
            itemResultImageView.setContentDescription(TestResult.TestExecutionResult.INCOMPLETE.getValue());
            itemTextView.setContentDescription(TestResult.TestExecutionResult.INCOMPLETE.getValue());
        }
        else
        {
            switch (results.get(position).getUserExecutionResult())
            {
                // A pass and a skip whose dependency passed share the pass icon.
                case PASS:
                case SKIPPED_DEPENDENCY_PASS:
                    itemResultImageView.setImageResource(R.drawable.result_pass);
                    break;
                case FAIL:
                    itemResultImageView.setImageResource(R.drawable.result_fail);
                    break;
                case SKIPPED:
                    itemResultImageView.setImageResource(R.drawable.result_skip);
                    break;
                default:
                    // Only the user result with ordinal 5 defers to the system result
                    if (results.get(position).getUserExecutionResult().ordinal() != 5) {
                        // Any other user result outside the cases above shows the incomplete icon
                        // and leaves the switch.
                        itemResultImageView.setImageResource(R.drawable.result_incomplete);
                        break;
                    }
                    // The system result picks the icon with the same mapping as the user result.
                    switch (results.get(position).getSystemExecutionResult())
                    {
                        case PASS:
                        case SKIPPED_DEPENDENCY_PASS:
                            itemResultImageView.setImageResource(R.drawable.result_pass);
                            break;
                        case FAIL:
                            itemResultImageView.setImageResource(R.drawable.result_fail);
                            break;
                        case SKIPPED:
                            itemResultImageView.setImageResource(R.drawable.result_skip);
                            break;
                        default:
                            itemResultImageView.setImageResource(R.drawable.result_incomplete);
                            break;
                    }
                    break;
            }

            // The accessibility text always uses the user result's value, even when the icon came
            // from the system result.
            itemResultImageView.setContentDescription(results.get(position).getUserExecutionResult().getValue());
            itemTextView.setContentDescription(results.get(position).getUserExecutionResult().getValue());
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true return means the tap is ignored; the cast requires the adapter's context
                // to be a TestsReviewActivity.
                if (((TestsReviewActivity) context).checkGateKeeper())
                    return;

                // After a fail-fast result, rerun the container starting from this test
                if(results.get(position).isFailFast()) {
                    TestContainer testContainer = ProDiagnosticsCore.getInstance().getTestRunController().getTestContainer();
                    if (testContainer != null) {
                        // An index of -1 means the container does not hold this test, so control
                        // falls through to a single retry.
                        int index = testContainer.getTestIndex(tests.get(position).getIdentifier());
                        if (index != -1) {
                            // The run restarts at this test's index in the current container, and
                            // the review screen is then closed.
                            ProDiagnosticsCore.getInstance().getTestRunController().runTests(testContainer, index);
                            ((Activity) context).finish();
                            return;
                        }
                    }
                }

                // Otherwise only this test is retried, and the review screen is closed.
                ProDiagnosticsCore.getInstance().getTestRunController().retryTest(tests.get(position));
                ((Activity)context).finish();
                return;
            }
        });

        return rowView;
    }
}
