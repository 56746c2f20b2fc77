/*
 * Holds one named, typed string value, and each of its three fields can be replaced through its
 * setter.
 */
package com.raltevex.prodiagnosticscore.framework;

public class Info {
  private String name;
  private String type;
  private String value;

  /**
   * No checks are made here, so any of the three may be null.
   */
  public Info(String name, String type, String value) {
    this.name = name;
    this.type = type;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

}
