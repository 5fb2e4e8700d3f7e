package com.renvavik.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renvavik.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rhythm101";
  public static final int VERSION_CODE = 338;
  public static final String VERSION_NAME = "1.9.1";
}
