package com.welvobex.sslvpn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welvobex.connectmini";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zssz";
  public static final int VERSION_CODE = 780;
  public static final String VERSION_NAME = "v780";
  public static final int BUILD_TIME = 2107061031;
}
