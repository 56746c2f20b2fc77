package com.raltevex.prodiagnosticscore.framework;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.raltevex.prodiagnosticscore.R;

import java.util.List;

/**
 * A permission the user grants on a system settings page rather than through a runtime permission
 * request.
 */
public enum RootPermission {
  @SuppressLint("InlinedApi") // It is safe to ignore this, we check for build version
      USAGE_ACCESS(R.string.root_permission_usage_access, 21, Settings.ACTION_USAGE_ACCESS_SETTINGS);

  private Integer minApiLevel;
  private Intent settingsIntent;
  private Integer nameResourceId;

  /**
   * The settings intent is built only when the device API level reaches minApiLevel. Otherwise it
   * stays null, so getIntentToSettingsPage can return null.
   */
  RootPermission(Integer nameResourceId, Integer minApiLevel, String settingsAction) {
    this.nameResourceId = nameResourceId;
    this.minApiLevel = minApiLevel;
    if (Build.VERSION.SDK_INT >= minApiLevel) {
      settingsIntent = new Intent(settingsAction);
    } else {
      settingsIntent = null;
    }
  }

  /**
   * Checks if the required permission has been granted to the application
   * 
   * @param context should be either an activity or an application context.
   * @return {@code true} if permission has been granted or {@code false} otherwise
   */
  public boolean isEnabled(Context context) {
    return hasUsageStatsAccess(context);
  }

  /**
   * Check if usageStats have been enabled to the application.
   * 
   * @return true if we can query for usage stats, false otherwise.
   */
  @TargetApi(22)
  private boolean hasUsageStatsAccess(Context context) {
    boolean enabled = false;
    UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    long currentTime = System.currentTimeMillis();
    List<UsageStats> stats =
        usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTime - 1000 * 5, currentTime);
    if (stats != null && !stats.isEmpty()) {
      enabled = true;
    }
    return enabled;
  }

  /**
   * Compares the running device's SDK level with minApiLevel, e.g. 21 for USAGE_ACCESS.
   */
  public boolean isSufficientApiLevel() {
    return Build.VERSION.SDK_INT >= minApiLevel;
  }

  public Intent getIntentToSettingsPage() {
    return settingsIntent;
  }

  public Integer getNameResourceId() {
    return nameResourceId;
  }

}
