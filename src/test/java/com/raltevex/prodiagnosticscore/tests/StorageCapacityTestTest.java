/*
 * Starts the storage capacity test through DisplayTestRun, waits for it to pass, and checks that
 * its panel text is the formatted capacity string.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.utils.StorageUtils;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageCapacityTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void showsTheCapacityInTheCentreAndPasses() {
        DisplayTestRun run = DisplayTestRun.start("StorageCapacityTest");
        Activity activity = run.activity();
        // The test polls up to 3000 ms for PASS before it reads the view.
        TestEnvironment.idleUntil(() -> run.test.getSystemResult() == TestResult.TestExecutionResult.PASS, 3000);
        // The expected text is built from the same resource and the StorageUtils value at assert
        // time, so no fixed size is written into the test; it has to appear in panelTextView
        // exactly.
        assertEquals(activity.getString(R.string.storage_capacity_test_size, StorageUtils.getStorageCapacity()),
                ((TextView) activity.findViewById(R.id.panelTextView)).getText().toString());
    }
}
