/*
 * Resolves a test's display name. A LocalizableString from the test definition takes priority;
 * otherwise the string resource resourceId is loaded through the application context.
 */
package com.raltevex.prodiagnosticscore.framework;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.utils.LocalizableString;

public class TestName {
  private int resourceId;
  private LocalizableString definitionName;

  public TestName(int resourceId) {
    this.resourceId = resourceId;
    definitionName = null;
  }

  public TestName(int resourceId, LocalizableString value) {
    this.resourceId = resourceId;
    definitionName = value;
  }

  public LocalizableString getTestDefinitionName() {
    return definitionName;
  }
  public void setTestDefinitionName(LocalizableString value) {
    definitionName = value;
  }

  public String getLocalizedName() {
    // Passing null to setTestDefinitionName switches this back to the resource name.
    if (definitionName != null) {
      return definitionName.getString();
    }
    // The resource id must exist, or getString throws Resources.NotFoundException.
    return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(resourceId);
  }

}
