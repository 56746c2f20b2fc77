package com.raltevex.prodiagnosticscore.tests;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.support.annotation.RequiresApi;

import com.raltevex.prodiagnosticscore.framework.log.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Getting the list of applications opened recently.
 *
 * In order to use Usage Stats API, the application must hold the Usage Access permission.
 */
public class RecentAppsAccessor {

    /**
     * 1,000,000 ms is about 16.7 minutes of usage history counted back from now.
     */
    private static long usageWindowMillis = 1000000L;

    private Context context;
    private Logger logger;

    /**
     * Constructor.
     *
     * @param context context used to reach the usage stats service
     */
    public RecentAppsAccessor(Context context) {
        this.context = context;
        logger = new Logger(getClass());
    }

    /**
     * Returns a list of applications the user recently interacted with, most recent first,
     * or null or empty if none are found (e.g., we don't have the right permission).
     *
     * @return recently used applications
     */
    @RequiresApi(api = 22)
    public List<UsageStats> getAppList() {

        // "usagestats" is the value of Context.USAGE_STATS_SERVICE.
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");

        long now = System.currentTimeMillis();
        // The result may be null or empty. Both are passed back, and the caller treats them as
        // missing permission.
        List<UsageStats> appList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - usageWindowMillis, now);

        if (appList != null && ! appList.isEmpty()) {
            // Sorting happens in place and is skipped for a null or empty list.
            Collections.sort(appList, new LastUsedComparator());
        }

        return appList;
    }


    /**
     * Sort comparator based on last use.
     */
    class LastUsedComparator implements Comparator {

        private LastUsedComparator() {}

        @Override
        @RequiresApi(api = 21)
        public int compare(Object obj1, Object obj2) {
            // This is a raw Comparator that casts its arguments, so the list must hold only
            // UsageStats.
            return compareLastTimeStamp((UsageStats) obj1, (UsageStats) obj2);
        }

        @RequiresApi(api = 21)
        public int compareLastTimeStamp(UsageStats obj1, UsageStats obj2) {
            // The arguments are swapped so that newer time stamps sort first. Long.compare avoids
            // the overflow that subtracting time stamps could cause.
            int result = Long.compare(obj2.getLastTimeStamp(), obj1.getLastTimeStamp());
            return result;
        }
    }
}
