package com.syvonex.tagging;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.syvonex.tagging";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.4.0";
  public static final String LIBRARY_PACKAGE_NAME = "com.syvonex.tagging";
  public static final String GIT_SHA = "clippingSDK/1.4.0";
}
