/*
 * Resolves a test's description. A LocalizableString supplied by the test definition wins when it
 * is set; otherwise the string resource resourceId is read from the application context.
 */
package com.raltevex.prodiagnosticscore.framework;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.utils.LocalizableString;

public class TestDescription {
  private int resourceId;
  private LocalizableString definitionDescription;

  public TestDescription(int resourceId) {
    this.resourceId = resourceId;
    definitionDescription = null;
  }

  public TestDescription(int resourceId, LocalizableString value) {
    this.resourceId = resourceId;
    definitionDescription = value;
  }

  public LocalizableString getTestDefinitionDescription() {
    return definitionDescription;
  }
  public void setTestDefinitionDescription(LocalizableString value) {
    definitionDescription = value;
  }

  public String getLocalizedDescription() {
    // Setting the definition description back to null makes this fall back to the resource again.
    if (definitionDescription != null) {
      return definitionDescription.getString();
    }
    // resourceId must name a string resource, or getString throws Resources.NotFoundException.
    return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(resourceId);
  }

}
