/*
 * Groups fail codes under a named category that has a priority and a fail-fast flag. Both
 * constructors set all the category fields.
 */
package com.raltevex.prodiagnosticscore.framework;

import java.util.ArrayList;
import java.util.List;

public class FailCodeCategory {
  private String name;
  private int priority;
  private boolean failFast;
  private List<FailCode> failCodes;

  public FailCodeCategory(String name, int priority, boolean failFast, List<FailCode> failCodes) {
    this.name = name;
    this.priority = priority;
    this.failFast = failFast;
    // The given list is stored as the same object, so changes made through getFailCodes affect the
    // caller's list too.
    this.failCodes = failCodes;
  }

  public FailCodeCategory(String name, int priority, boolean failfast) {
    this.name = name;
    this.priority = priority;
    this.failFast = failfast;
    // Starts with an empty ArrayList, so codes can be added later through getFailCodes().
    this.failCodes = new ArrayList<>();
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public boolean isFailFast() {
    return failFast;
  }

  public void setFailFast(boolean failFast) {
    this.failFast = failFast;
  }

  public List<FailCode> getFailCodes() {
    return failCodes;
  }

  public void setFailCodes(List<FailCode> failCodes) {
    this.failCodes = failCodes;
  }
}
