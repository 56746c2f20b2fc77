package com.raltevex.recell.device.android.cellmd;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.raltevex.diagnostics";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "consumer";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.0.4";
  public static final boolean CONSUMER_FACING = true;
  public static final long TIMESTAMP = 1542241153961L;
  public static final String AFTERSALES_URL = "http://pdm.example";
  public static final String CM_P = "<CM_PASSPHRASE>";
  public static final String CM_L = "nonexistent";
  public static final String CM_URL = "https://consumermanagement.example";
  public static final boolean DOWNLOAD_PDF = false;
  public static final boolean PAIRING_CODE_FLOW = false;
}
