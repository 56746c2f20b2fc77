/*
 * Checks that the identifier test reads the device ID from the shadowed TelephonyManager and
 * formats it. An IMEI passes with its last digit set apart, a MEID can be shown in both hex and
 * decimal, and a missing ID fails. Runs go through ConnectivityTestRun, which grants the test's
 * permissions first.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayMobileIdentifierTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    private final Context app = RuntimeEnvironment.getApplication();
    private final TelephonyManager telephonyManager =
            (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    @org.junit.Test
    public void theImeiIsShownWithItsCheckDigitApart() {
        // Set on the shadow before the run starts the test.
        shadowOf(telephonyManager).setDeviceId("490154203237518");
        ConnectivityTestRun run = new ConnectivityTestRun("DisplayMobileIdentifierTest");

        run.await(TestExecutionResult.PASS);
        // The 15 digits are expected as the first 14, a dash, then the last one.
        run.awaitResults(String.format(app.getString(R.string.display_mobile_identifier_test_imei_result),
                "49015420323751-8"));
    }

    @org.junit.Test
    public void aMeidIsShownInBothForms() {
        shadowOf(telephonyManager).setDeviceId("A0000000002329");
        // The argument selects both forms, and each form is awaited as its own part of the results
        // text.
        ConnectivityTestRun run = new ConnectivityTestRun("DisplayMobileIdentifierTest",
                new Argument("meidDisplayMode", "String", "bothHexAndDecimal"));

        run.awaitResults("Hex: A0000000002329-9");
        run.awaitResults("Dec: 268435456000009001-");
    }

    @org.junit.Test
    public void noDeviceIdFails() {
        // No device ID is set on the shadow, so the test fails and shows the no device ID message.
        ConnectivityTestRun run = new ConnectivityTestRun("DisplayMobileIdentifierTest");

        run.await(TestExecutionResult.FAIL);
        run.awaitResults(app.getString(R.string.display_message_test_no_device_id_found));
    }
}
