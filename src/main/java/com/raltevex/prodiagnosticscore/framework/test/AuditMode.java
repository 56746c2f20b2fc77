/*
 * Holds a named audit mode and whether it is enabled. Enabled is a boxed Boolean, so it can be
 * null, and isEnabled then returns null.
 */
package com.raltevex.prodiagnosticscore.framework.test;

public class AuditMode {
  // fields
  private String name;
  private Boolean enabled;

  // constructor
  public AuditMode(String name, Boolean enabled) {
    this.name = name;
    this.enabled = enabled;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }
}
