/*
 * Shows a summary after a suite run: the current suite's icon and name, and how many of its tests
 * passed, failed or were skipped. onCreate reads the run controller's current suite, test
 * container and result container, and the Continue item returns to the tab screen.
 */
package com.raltevex.prodiagnosticscore.gui.bbre;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.result.TestResultContainer;
import com.raltevex.prodiagnosticscore.framework.test.container.TestContainer;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.prodiagnosticscore.gui.BasicActivity;

import java.util.List;

public class BBRETestResultsActivity extends BasicActivity {

    private ImageView iconView;
    private TextView suiteNameText;
    private TextView passedText;
    private TextView failedText;
    private TextView skippedText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbretest_results);

        iconView = (ImageView) findViewById(R.id.test_suite_icon);
        suiteNameText = (TextView) findViewById(R.id.test_suite_text);
        passedText = (TextView) findViewById(R.id.results_passed_text);
        failedText = (TextView) findViewById(R.id.results_failed_text);
        skippedText = (TextView) findViewById(R.id.results_skipped_text);

        // Show the current test suite's icon and name, then count its results
        TestSuite suite = ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTestSuite();
        // Without a current suite, the icon and name views keep their layout values.
        if (suite != null) {
            Drawable icon = DeviceDescriptorManager.getInstance().getDeviceDescriptor().getFileDrawable(suite.getIconPath());
            iconView.setImageDrawable(icon);
            suiteNameText.setText(suite.getName());
        }

        TestResultContainer testResultContainer = ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer();
        TestContainer testContainer = ProDiagnosticsCore.getInstance().getTestRunController().getTestContainer();
        int passed = 0;
        int failed = 0;
        int skipped = 0;

        // Each test in the controller's container is counted once, by the last entry in its result
        // list; tests with no list at all are skipped.
        for (int i = 0; i < testContainer.size(); i++) {
            String testIdentifier = testContainer.getTest(i).getIdentifier();
            List<TestResult> results = testResultContainer.getTestResults().get(testIdentifier);

            if (results != null) {
                TestResult result = results.get(results.size() - 1);
                // Only PASS, FAIL and SKIPPED are counted, so any other user result appears in
                // none of the three totals.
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
                }
            }
        }

        // Each count is formatted into a localized string that takes one integer argument.
        passedText.setText(String.format(getString(R.string.results_passed_tests), passed));
        failedText.setText(String.format(getString(R.string.results_failed_tests), failed));
        skippedText.setText(String.format(getString(R.string.results_skipped_tests), skipped));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bbretestresults, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_continue) {
            Intent tabActivity = new Intent(this, BBRETabActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing tab screen in the
            // back stack instead of stacking a new one, and extraTab 2 is passed for the tab
            // screen to read.
            tabActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            tabActivity.putExtra("extraTab", 2);
            startActivity(tabActivity);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
