package com.zallalor.cardvr.libdvrcore;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final boolean USE_FILE_DEVICE = true;
  public static final boolean USE_IP_DEVICE = false;
  public static final boolean USE_USB_DEVICE = true;
  public static final String DEVICE_JSON = "{\"akfile\":0,\"arfile\":0,\"yzfile\":1,\"yrfile\":1,\"jrfile\":2,\"elene\":0}";
  public static final String LIBRARY_PACKAGE_NAME = "com.zallalor.cardvr.libdvrcore";
}
