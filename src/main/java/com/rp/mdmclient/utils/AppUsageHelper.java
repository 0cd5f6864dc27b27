package com.rp.mdmclient.utils;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

public class AppUsageHelper {
    /**
     * Total time in milliseconds the package has spent in the foreground, 0 when unknown.
     */
    public static long getStatsInfo(Context context, String packageName) {
        UsageStatsManager manager = context.getSystemService(UsageStatsManager.class);
        UsageStats stats = manager.queryAndAggregateUsageStats(0, System.currentTimeMillis()).get(packageName);
        return stats == null ? 0 : stats.getTotalTimeInForeground();
    }
}
