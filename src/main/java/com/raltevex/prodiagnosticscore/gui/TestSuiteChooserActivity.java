/*
 * Lets the user pick a test suite, opening nested collections by starting another instance of this
 * activity. With no collection name in the intent, it lists the top-level collection. Otherwise it
 * lists the collection that the top-level collection returns for that name. Picking a suite
 * returns it under EXTRA_TEST_SUITE with RESULT_OK and closes the activity. A result coming back
 * from a nested chooser is passed up the same way, so the suite travels back through every level
 * to the first caller.
 */
package com.raltevex.prodiagnosticscore.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuiteCollection;
import com.raltevex.prodiagnosticscore.gui.adapters.TestSuiteChooserActivityAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for choosing a TestSuite to perform.
 */
public class TestSuiteChooserActivity extends BasicActivity {
    /**
     * Extra keys: the chosen suite, a parcelable read back with getParcelableExtra, and the name
     * of the collection to open.
     */
    public static final String EXTRA_TEST_SUITE = "testSuite";
    public static final String EXTRA_TEST_SUITE_COLLECTION_NAME = "testSuiteCollectionName";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_suite_chooser);
        ListView listView = (ListView)findViewById(R.id.testSuiteChooserListView);
        // Suites come first, then sub-collections. Entries with a null name are left out of both.
        final List<Object> items = new ArrayList<>();
        TestSuiteCollection testSuiteCollection;
        if(getIntent().getStringExtra(EXTRA_TEST_SUITE_COLLECTION_NAME) == null) {
            testSuiteCollection = TestSuiteCollectionManager.getInstance().getTestSuiteCollection();
        }
        else {
            testSuiteCollection = TestSuiteCollectionManager.getInstance().getTestSuiteCollection().getTestSuiteCollection(getIntent().getStringExtra(EXTRA_TEST_SUITE_COLLECTION_NAME));
        }
        for(TestSuite testSuite : testSuiteCollection.getTestSuites()) {
            if(testSuite.getName() != null) {
                items.add(testSuite);
            }
        }
        for(TestSuiteCollection suiteCollection : testSuiteCollection.getTestSuiteCollections()) {
            if(suiteCollection.getName() != null) {
                items.add(suiteCollection);
            }
        }
        listView.setAdapter(new TestSuiteChooserActivityAdapter(this, R.layout.item_test_suite_chooser, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list holds mixed types, so the click handler branches on each item's runtime
                // class.
                if (items.get(position) instanceof TestSuiteCollection) {
                    TestSuiteCollection collection = (TestSuiteCollection) items.get(position);
                    Intent intent = new Intent(ProDiagnosticsCore.getInstance().getApplicationContext(), TestSuiteChooserActivity.class);
                    intent.putExtra(EXTRA_TEST_SUITE_COLLECTION_NAME, collection.getName());
                    // Request code 2 marks this nested chooser's result for onActivityResult.
                    startActivityForResult(intent, 2);
                }
                else if(items.get(position) instanceof TestSuite) {
                    TestSuite testSuite = (TestSuite) items.get(position);
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_TEST_SUITE, testSuite));
                    finish();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other results do nothing here, and this level stays open so the user can
        // pick again.
        if(requestCode == 2 && resultCode == RESULT_OK) {
            TestSuite testSuite = data.getParcelableExtra(EXTRA_TEST_SUITE);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TEST_SUITE, testSuite));
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
