/*
 * Detects an Active Edge press indirectly, by watching which app's package is first in the
 * usage-stats list on each poll. update runs every 250 ms while that list is non-empty and hands
 * the list to checkAppList. checkAppList either shows a missing-permission message or advances the
 * usageFlowState machine kept in a field across polls. The machine must see this app, then
 * Settings or the Google search app, then any further poll before trackUsageFlow reports a
 * detection and the result becomes PASS. buildResultText then reflects that result in the same
 * tick.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.app.usage.UsageStats;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.RootPermission;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;

import java.util.List;

public class ActiveEdgeSensorTest extends Test {

  /**
   * Steps of the app sequence that counts as one Active Edge activation; only the two DIRECTLY
   * states lead to a detection.
   */
  enum UsageFlowState {
    INITIAL, PRO_D_OPENED, SETTINGS_ENTERED_DIRECTLY, ASSISTANT_OPENED_DIRECTLY;

  }

  private RecentAppsAccessor recentAppsAccessor;
  /**
   * Kept between polls; trackUsageFlow sets it back to INITIAL after a detection or when another
   * package replaces this app.
   */
  private UsageFlowState usageFlowState = UsageFlowState.INITIAL;

  @Override
  public void init() {
    super.init();
    DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

    this.setName(R.string.active_edge_sensor_test_label);
    this.setDescription(R.string.active_edge_sensor_test_description);
    this.setIconImage(
        deviceDescriptor.getFileDrawable("images/test_icons/test_icon_active_edge.png"));
    this.setThumbnail(
        deviceDescriptor.getFileDrawable("images/test_icons/test_icon_active_edge.png"));
    this.setDetailsImage("images/test_panels/active_edge_test.png");

    // Created here because update uses it on every poll, with no null check.
    recentAppsAccessor = new RecentAppsAccessor(getContext());
  }

  @Override
  public Class<? extends TestActivity> getActivityClass() {
    return BasicTestActivity.class;
  }

  @Override
  public TestState getFirstRunState() {
    // The first state runs update; later ticks reuse the same state name and method.
    return new TestState(this, "UPDATE", "update");
  }

  @Override
  public TestState getPreconditionState() {
    return null;
  }

  @Override
  public void teardown() {

  }

  public TestState update() {
    // 22 is LOLLIPOP_MR1, matching the @RequiresApi on checkAppList and trackUsageFlow; below it
    // the test only logs and stops.
    if (Build.VERSION.SDK_INT >= 22) {
      List<UsageStats> appList = recentAppsAccessor.getAppList();
      // Runs before the emptiness check so the missing-permission text is set even on the tick
      // where polling stops.
      checkAppList(appList);

      // buildResultText is skipped for an empty list, so the permission message from checkAppList
      // stays visible.
      if (appList != null && !appList.isEmpty()) {
        buildResultText();
        return new TimerTestState(this, "UPDATE", "update", 250);
      }
    } else {
      logger.log(Logger.Level.ERROR, "ActiveEdge test run on Android device below API 22");
    }

    // Returning no next state ends polling, both on old API levels and when usage stats are
    // unavailable.
    return null;
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
  private void checkAppList(List<UsageStats> appList) {
    // Null and empty lists are treated alike, as a lack of usage access.
    if (appList == null || appList.isEmpty()) {
      logger.log(Logger.Level.ERROR,
          "We don't have Usage Stats permission. This should be given automatically if installed from DSE.");
      logger.log(Logger.Level.ERROR,
          "Alternatively Usage Stats permissions can be added manually in device settings.");
      showMissingPermission();
    } else {
      boolean flowSuccess = trackUsageFlow(appList);
      // Only sets PASS; nothing here resets the result, so a pass stays while polling continues.
      if (flowSuccess) {
        setSystemResult(TestResult.TestExecutionResult.PASS);
      }
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
  private boolean trackUsageFlow(@NonNull final List<UsageStats> appList) {
    String proDPackage = getContext().getApplicationContext().getPackageName();
    // The first entry is compared; its ordering comes from RecentAppsAccessor.
    String topApp = appList.get(0).getPackageName();
    boolean actionIsDetected = false;

    // Trace over three polls: this app first gives PRO_D_OPENED, then com.android.settings gives
    // SETTINGS_ENTERED_DIRECTLY, then any package on the next poll gives INITIAL and returns true,
    // about 250 ms after Settings appeared.
    if (usageFlowState == UsageFlowState.INITIAL && topApp.equals(proDPackage)) {
      usageFlowState = UsageFlowState.PRO_D_OPENED;

    } else if (usageFlowState == UsageFlowState.PRO_D_OPENED && topApp
        .equals("com.android.settings")) {
      usageFlowState = UsageFlowState.SETTINGS_ENTERED_DIRECTLY;

    } else if (usageFlowState == UsageFlowState.PRO_D_OPENED && topApp
        .equals("com.google.android.googlequicksearchbox")) {
      usageFlowState = UsageFlowState.ASSISTANT_OPENED_DIRECTLY;

    } else if (usageFlowState == UsageFlowState.PRO_D_OPENED && !topApp.equals(proDPackage)) {
      usageFlowState = UsageFlowState.INITIAL;

    } else if (usageFlowState == UsageFlowState.SETTINGS_ENTERED_DIRECTLY
        || usageFlowState == UsageFlowState.ASSISTANT_OPENED_DIRECTLY) {
      usageFlowState = UsageFlowState.INITIAL;
      actionIsDetected = true;
    }

    return actionIsDetected;
  }

  private void buildResultText() {
    StringBuilder buff = new StringBuilder();

    // Sees a PASS set by checkAppList earlier in the same update call.
    if (getSystemResult() == TestResult.TestExecutionResult.PASS) {
      buff.append(getContext().getString(R.string.active_edge_sensor_test_passed));
      buff.append(" - ");
      buff.append(getContext().getString(R.string.pass_html));
    } else {
      buff.append(getContext().getString(R.string.active_edge_sensor_test_waiting));
    }

    setResults(buff.toString());
  }

  @Override
  public TestTypes.TestType getTestType() {
    return TestTypes.TestType.ACTIVE_EDGE_SENSOR;
  }

  private void showMissingPermission() {
    StringBuilder builder = new StringBuilder();
    // The two strings are joined with no separator between them.
    builder.append(getContext().getString(R.string.missing_required_root_permission));
    builder.append(getContext().getString(R.string.root_permission_usage_access));

    setResults(builder.toString());
  }

  @Override
  public Test.TestSupport getTestSupport() {
    return Test.TestSupport.ENABLED;
  }

  @Override
  public List<RootPermission> getRootPermissions() {
    // Usage access is added on top of the base class's list, since the flow tracking reads usage
    // stats.
    List<RootPermission> permissions = super.getRootPermissions();
    permissions.add(RootPermission.USAGE_ACCESS);
    return permissions;
  }

  @Override
  public boolean doesRunInBackground() {
    // Returns true because detection depends on polls made while Settings or the search app is in
    // front.
    return true;
  }

  @Override
  public boolean isImageAutoRotate() {
    return false;
  }
}
