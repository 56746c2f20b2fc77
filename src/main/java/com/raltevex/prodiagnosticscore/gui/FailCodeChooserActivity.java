/*
 * Lists the current test's fail codes for the user to choose from and sends one of two result
 * codes back to the caller. The test is taken from the test run controller at creation, and if no
 * test is running the screen closes at once. Back removes the test's default fail code and returns
 * BACK_BUTTON_PRESS, while the OK handler returns OK_BUTTON_PRESS.
 */
package com.raltevex.prodiagnosticscore.gui;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.FailCode;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.gui.adapters.FailCodeChooserActivityAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity is used to let the user choose a fail code of the current test.
 */
public class FailCodeChooserActivity extends BasicActivity {

	/** Int saying the back button has been pressed. Used in onActivityResults(). */
	public static final int BACK_BUTTON_PRESS = RESULT_FIRST_USER;

	/** Int used in onActivityResults() to tell that the ok button has been pressed.  */
	public static final int OK_BUTTON_PRESS = RESULT_FIRST_USER + 1;

	/**
	 * Set in onCreate, and null only when onCreate ends early because no test is running.
	 */
	private Test currentTest;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fail_code_chooser);

		((Button) findViewById(R.id.buttonViewOk)).setEnabled(false);

		this.currentTest = ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTest();

		if (this.currentTest == null) {
			logger.log(Logger.Level.ERROR, "Test was null in onCreate");
			finish();
			// Returning here stops the list setup, which would otherwise use the null test.
			return;
		}

		ListView listView = (ListView) findViewById(R.id.testSuiteChooserListView);

		List<Object> failCodes = new ArrayList<>();

		for (FailCode failCode : this.currentTest.getFailCodes()) {
			failCodes.add(failCode);
		}

		FailCodeChooserActivityAdapter adapter = new FailCodeChooserActivityAdapter(this, R.layout.item_fail_code_chooser, failCodes);

		listView.setAdapter(adapter);
	}


	@Override
	public void onBackPressed() {
		this.currentTest.removeDefaultFailCode();
		setResult(BACK_BUTTON_PRESS);
		finish();
	}


	/**
	 * The OK button is disabled first, so further taps do nothing while the activity finishes.
	 */
	public void onOk(View v) {
		((Button) findViewById(R.id.buttonViewOk)).setEnabled(false);
		setResult(OK_BUTTON_PRESS);
		finish();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.fail_code_chooser, menu);
		return true;
	}
}
