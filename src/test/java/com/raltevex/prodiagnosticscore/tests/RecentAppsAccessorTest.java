/*
 * Seeds Robolectric's usage stats service with three apps whose last-use times are out of order,
 * and checks that the accessor returns them sorted newest first. Before any stats are added, the
 * accessor must already answer with an empty list.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.raltevex.prodiagnosticscore.TestEnvironment;

import java.util.List;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/**
 * The recent apps list that the button tests read, its first entry being the app used last.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentAppsAccessorTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void listsTheRecentlyUsedAppsMostRecentFirst() {
        Context context = RuntimeEnvironment.getApplication();
        RecentAppsAccessor accessor = new RecentAppsAccessor(context);
        // The list must be empty but not null, since isEmpty is called on it.
        assertTrue(accessor.getAppList().isEmpty());

        long now = System.currentTimeMillis();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        String[] apps = {"com.example.mail", "com.example.assistant", "com.example.camera"};
        // Last used 300 s, 2 s and 60 s ago, so the expected order is assistant, camera, mail,
        // which differs from the order the apps are added in.
        long[] lastUsed = {now - 300000, now - 2000, now - 60000};
        for (int i = 0; i < apps.length; i++) {
            // All three share the daily interval and the same first timestamp, so only the
            // last-use time differs between them.
            shadowOf(manager).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                    .setPackageName(apps[i]).setFirstTimeStamp(now - 400000).setLastTimeStamp(lastUsed[i]).build());
        }

        List<UsageStats> recent = accessor.getAppList();
        assertEquals(3, recent.size());
        assertEquals("com.example.assistant", recent.get(0).getPackageName());
        assertEquals("com.example.camera", recent.get(1).getPackageName());
        assertEquals("com.example.mail", recent.get(2).getPackageName());
    }
}
