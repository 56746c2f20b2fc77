/*
 * Checks the device colour test in two cases. In one, the device arguments name a single colour,
 * which the test shows and passes with at once. In the other, they give lists of names and values,
 * and the user picks one through the list dialog that DisplayListTestTest drives. The arguments go
 * in through deviceArguments before DisplayTestRun.start, so they are in place when the test
 * starts.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceColorTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void theColourFromTheDesktopPasses() {
        // The value is six hex digits with no alpha, and the swatch is expected to be exactly
        // Color.RED.
        DisplayListTestTest.deviceArguments("<Argument name=\"DeviceColorName\" type=\"String\" value=\"Red\"/>"
                + "<Argument name=\"DeviceColorValue\" type=\"String\" value=\"FF0000\"/>");
        DisplayTestRun run = DisplayTestRun.start("DeviceColorTest");
        Activity activity = run.activity();
        TestEnvironment.idleUntil(() -> run.test.getSystemResult() == TestResult.TestExecutionResult.PASS, 3000);

        TextView swatch = activity.findViewById(R.id.panelTextView);
        assertEquals("Red", swatch.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) swatch.getBackground()).getColor());
        // White text on the red swatch; on the white swatch picked in the other case, the text is
        // black.
        assertEquals(Color.WHITE, swatch.getCurrentTextColor());
        // Passing stores the colour's name under the deviceColorName preference.
        activity.findViewById(R.id.passButton).performClick();
        assertEquals("Red", PreferencesManager.getString("deviceColorName", null));
    }

    @org.junit.Test
    public void withoutAColourTheUserPicksOne() throws InterruptedException {
        DisplayListTestTest.deviceArguments("<Argument name=\"DeviceColorNameList\" type=\"String\" value=\"Black,White\"/>"
                + "<Argument name=\"DeviceColorValueList\" type=\"String\" value=\"000000,FFFFFF\"/>");
        DisplayTestRun run = DisplayTestRun.start("DeviceColorTest");
        Activity activity = run.activity();
        TextView swatch = activity.findViewById(R.id.panelTextView);
        // With no single colour, the swatch first shows the na string. The short sleep gives the
        // test's states time to change the result, so the INCOMPLETE checked next is a settled
        // value.
        TestEnvironment.idleUntil(() -> activity.getString(R.string.na).equals(swatch.getText().toString()), 3000);
        Thread.sleep(200);
        assertEquals(TestResult.TestExecutionResult.INCOMPLETE, run.test.getSystemResult());

        // Row 1 is the second entry of both lists, White with FFFFFF, and picking it turns the
        // result to PASS.
        DisplayListTestTest.pick(activity, 1);
        assertEquals(TestResult.TestExecutionResult.PASS, run.test.getSystemResult());
        assertEquals("White", swatch.getText().toString());
        assertEquals(Color.BLACK, swatch.getCurrentTextColor());
    }
}
