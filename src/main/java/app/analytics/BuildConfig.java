package app.analytics;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syvonex.player.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "4.4.0";

  public static final String SDK_VERSION_NAME = BuildConfig.VERSION_NAME;

  @Deprecated
  public static final String LIBRARY_PACKAGE_NAME = "com.syvonex.player.sdk";
}
