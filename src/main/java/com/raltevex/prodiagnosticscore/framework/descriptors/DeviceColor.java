package com.raltevex.prodiagnosticscore.framework.descriptors;

/**
 * A colour that a device model comes in: its name and its value as "#RRGGBB".
 */
public class DeviceColor {

  private String colorName;
  private String colorValue;

  public DeviceColor(String colorName, String colorValue) {
    this.colorName = colorName;
    this.colorValue = colorValue;
  }

  public String getColorName() {
    return colorName;
  }

  public String getColorValue() {
    return colorValue;
  }
}
