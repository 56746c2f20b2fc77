/*
 * Shows the latest result of each test that still needs review, sorted by end time, and lets the
 * user end the test suite from a button or a menu item. A test needs review when its latest result
 * counts as a user failure, or when the user result is INCOMPLETE and the system result is PASS,
 * FAIL or INCOMPLETE. Back is ignored, so this screen closes only by ending the suite or when no
 * result container exists.
 */
package com.raltevex.prodiagnosticscore.gui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.result.TestResultContainer;
import com.raltevex.prodiagnosticscore.gui.adapters.TestsReviewActivityAdapter;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @class TestsReviewActivity
 */
public class TestsReviewActivity extends BasicActivity {
	private Button sendResultsButton;
	/**
	 * Set by the first checkGateKeeper call, so the button ends the suite at most once even if it
	 * is tapped again before finish takes effect.
	 */
	private boolean gateKeeperTriggered = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tests_review);
		
		sendResultsButton = (Button)findViewById(R.id.sendResultsButton);
		sendResultsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkGateKeeper()) return;
				ProDiagnosticsCore.getInstance().getTestRunController().endTestSuite();
				finish();
			}
		});

		ListView listView = (ListView)findViewById(R.id.testResultsSummaryListView);
		// When no results qualify, the list shows emptyTextView in its place.
		listView.setEmptyView(findViewById(R.id.emptyTextView));

		List<TestResult> testResults = new ArrayList<>();

		TestResultContainer testResultCollection = ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer();
        // With no result container there is nothing to review, so the activity closes before
        // building the list.
        if(testResultCollection == null) {
            finish();
            return;
        }
		// Each value of getTestResults is a per-test list. Only its last entry is checked and
		// shown, and empty lists are skipped.
		for(List<TestResult> list : testResultCollection.getTestResults().values()) {
			if(list.size() > 0) {
				if(needsReview(list)) {
					testResults.add(list.get(list.size() - 1));
				}
			}
		}

		// Ascending by end date. For end dates 5 and 9, (5,9) gives -1 and (9,5) gives 1.
		Collections.sort(testResults, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareEndDates((TestResult)lhs, (TestResult)rhs);
			}
			public int compareEndDates(TestResult lhs, TestResult rhs)
			{
				if (lhs.getTimestamp().getEndDate() > rhs.getTimestamp().getEndDate())
				{
					return 1;
				}
				else
				{
					return -1;
				}
			}
		});

		listView.setAdapter(new TestsReviewActivityAdapter(this, R.layout.item_test_results, testResults));
        // Demo builds replace the empty-list text with demo instructions.
        if(BuildConfigUtils.isDemo()) {
            ((TextView)findViewById(R.id.emptyTextView)).setText(R.string.tests_review_instructions_demo);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tests_review, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if(id == R.id.testSettingsSendResults) {
			// The menu's send action ends the suite directly, without the gate keeper check the
			// button uses.
			ProDiagnosticsCore.getInstance().getTestRunController().endTestSuite();
			finish();
			return true;
		}
		else if(id == R.id.testSettingsAbout) {
			ProDiagnosticsCore.getInstance().showAboutScreen();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The empty body makes the back button do nothing.
	 */
	@Override
	public void onBackPressed() {
	}
	
	public boolean checkGateKeeper() {
		if (gateKeeperTriggered) return true;
		gateKeeperTriggered = true;
		return false;
	}

	private boolean needsReview(List<TestResult> testResults) {
		TestResult testResult = testResults.get(testResults.size() - 1);
		TestResult.TestExecutionResult userResult = testResult.getUserExecutionResult();
		TestResult.TestExecutionResult sysResult  = testResult.getSystemExecutionResult();

		// For example, user INCOMPLETE with system PASS needs review. With any other system
		// result, an INCOMPLETE user result qualifies only through isTestFailed.
		return (testResult.isTestFailed(userResult) || 
		(userResult.equals(TestResult.TestExecutionResult.INCOMPLETE) && 
		(sysResult.equals(TestResult.TestExecutionResult.PASS) || sysResult.equals(TestResult.TestExecutionResult.FAIL) || sysResult.equals(TestResult.TestExecutionResult.INCOMPLETE))));
	}
}
