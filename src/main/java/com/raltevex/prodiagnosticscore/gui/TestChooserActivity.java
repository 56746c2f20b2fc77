/*
 * Lists the tests a user can start and runs the one that is tapped. A background thread builds the
 * list. It first takes tests from the current test plan that are not operator audit tests and that
 * the device supports. Only if that gives nothing does it create every defined test through
 * TestFactory, keeping the supported ones, or all of them when showUnsupported is on. The sorted
 * list is bound on the UI thread to an adapter that greys out unsupported entries. In debug
 * builds, a menu item flips showUnsupported and reloads the list.
 */
package com.raltevex.prodiagnosticscore.gui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.result.TestSession;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestDefinitionsManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestDefinition;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.TestComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @class TestChooserActivity
 */
public class TestChooserActivity extends BasicActivity {
	
	private ListView listView;
	private ProgressBar progressBar;
    /**
     * Changed only from the debug menu. It is read both when filling the fallback list and when
     * colouring each row.
     */
    private boolean showUnsupported = false;
    /**
     * Kept so its title can switch between the show and hide texts. It stays null in non-debug
     * builds, where no item is added.
     */
    private MenuItem showUnsupportedMenuItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_chooser);
		loadTests();
	}
	
	private void loadTests() {
        // The views are looked up again on every reload. The worker thread touches them only
        // through runOnUiThread.
        listView = (ListView)findViewById(R.id.testChooserListView);
        progressBar = (ProgressBar)findViewById(R.id.testChooserProgressBar);

		// Loading runs off the UI thread because it reads the test plan, which can throw
		// IOException, and may create an instance of every test definition.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Test> tests = new ArrayList<>();
				final DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
                if(ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().hasTestPlanContainer()) {
					try {
						for(Test test : ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getTestPlanContainer().getTests()) {
							// Plan tests skip audit tests and unsupported tests whatever the value
							// of showUnsupported.
							if (!test.isOperatorAuditTest() && deviceDescriptor.isTestSupported(test)) {
								tests.add(test);
							}
                        }
					} catch (IOException e) {
						Log.e(getClass().getSimpleName(), "run: Failed to get testContainer", e);
					}

                }
                // The fallback applies to any empty list: no plan, a failed read, or every plan
                // test filtered out.
                if(tests.size() == 0) {
					List<TestDefinition> testDefinitions = TestDefinitionsManager.getInstance().getTestDefinitions();

					for (TestDefinition testDefinition : testDefinitions) {
						Test test = TestFactory.createInstance(testDefinition.getIdentifier());
						// TestFactory can return null for an identifier, and such definitions are
						// dropped.
						if (test != null && (showUnsupported || deviceDescriptor.isTestSupported(test))) {
							tests.add(test);
						}
					}
				}
                Collections.sort(tests, new TestComparator());
				// getView inflates a new row on each call rather than reusing convertView.
				final ArrayAdapter<Test> adapter = new ArrayAdapter<Test>(TestChooserActivity.this, R.layout.item_test_chooser, tests) {
					@NonNull
					@Override
					public View getView(int position, View convertView, @NonNull ViewGroup parent) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View row = inflater.inflate(R.layout.item_test_chooser, parent, false);
						ImageView iconImageView = (ImageView) row.findViewById(R.id.item_icon);
						TextView textTextView = (TextView) row.findViewById(R.id.item_text);
                        // Grey text appears only while showUnsupported is on, and marks tests the
                        // device descriptor does not support.
                        if(showUnsupported && !deviceDescriptor.isTestSupported(tests.get(position))) {
                            textTextView.setTextColor(ContextCompat.getColor(TestChooserActivity.this, R.color.gray));
                        }
						iconImageView.setImageDrawable(tests.get(position).getIconImage());
						textTextView.setText(tests.get(position).getName());
						return row;
					}
				};
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        progressBar.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// A fresh Test is created from the chosen entry's identifier, so
								// each run uses a new object rather than the listed instance.
								Test test = TestFactory.createInstance(tests.get(position).getIdentifier());
                                if(test != null) {
									// Create a test session once user selects first test
									if (ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().getCurrentTestSession() == null) {
										ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer().addTestSession(new TestSession());
									}
									ProDiagnosticsCore.getInstance().getTestRunController().runTest(test);
                                }
                            }
                        });
					}
				});
			}
		}).start();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu in release builds, so toggleUnsupportedTests can
        // only be reached in debug builds.
        if(!BuildConfigUtils.isDebug()) {
            return false;
        }
        // Only enable showing all tests in debug builds
        showUnsupportedMenuItem = menu.add(0, R.id.show_unsupported_tests, 0, R.string.show_unsupported_tests);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.show_unsupported_tests) {
            toggleUnsupportedTests();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void toggleUnsupportedTests() {
        // The progress bar is shown and the list hidden until loadTests swaps them back after
        // setting the new adapter. The menu title then names the action the next tap will take.
        showUnsupported = !showUnsupported;
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        int resourceId = (showUnsupported) ? R.string.hide_unsupported_tests : R.string.show_unsupported_tests;
        showUnsupportedMenuItem.setTitle(resourceId);
        loadTests();
    }
}
