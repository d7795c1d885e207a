package com.welvidex.guiyiyun;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welvidex.guiyiyun";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "WELVIDEX";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "2.2.9.0603";
}
