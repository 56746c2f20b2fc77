/*
 * Checks that the Active Edge test, run on a SensorPhone named "Pixel 2", passes when the usage
 * statistics show the assistant's package used after the program. The usage stats shadow is first
 * given an entry for the program's own package ending now. After the test shows its squeeze
 * prompt, a later entry for the search app is added, and the test must then reach PASS.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * The Active Edge test on the Pixel 2: a squeeze opens the assistant over the program, which the
 * test sees in the usage statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveEdgeSensorTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void theAssistantOpeningOverTheProgramPasses() {
        long now = System.currentTimeMillis();
        // The program's entry spans the last second up to now. The assistant's entry, added later,
        // starts at now, so it is the newer one.
        use(RuntimeEnvironment.getApplication().getPackageName(), now - 1000, now);
        SensorPhone phone = new SensorPhone("Pixel 2");
        phone.run("ActiveEdgeSensorTest");
        // Waits up to 5000 ms for the prompt before adding the assistant's use, so the new entry
        // appears while the test is running.
        TestEnvironment.idleUntil(() -> phone.test.getResultString().startsWith("Squeeze"), 5000);

        use("com.google.android.googlequicksearchbox", now, now + 1000);
        phone.await(TestResult.TestExecutionResult.PASS);
    }

    private static void use(String packageName, long first, long last) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usageStatsManager).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(first).setLastTimeStamp(last).build());
    }
}
