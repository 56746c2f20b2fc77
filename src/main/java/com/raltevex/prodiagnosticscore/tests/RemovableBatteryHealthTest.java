/*
 * Reuses the battery health test, changing only the reported test type to the removable battery
 * and setting its own label after the parent's init.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class RemovableBatteryHealthTest extends BatteryHealthTest {
  @Override
  public TestTypes.TestType getTestType() {
    return TestTypes.TestType.REMOVABLE_BATTERY;
  }

  @Override
  public void init() {
    super.init();
    setName(R.string.battery_health_test_removable_label);
  }
}
