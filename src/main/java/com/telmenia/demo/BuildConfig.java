package com.telmenia.demo;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.djing.gsxchess";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "android_self";
  public static final int VERSION_CODE = 118702;
  public static final String VERSION_NAME = "1.18.7";
}
