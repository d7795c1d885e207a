/*
 * Holds permission names as string constants in a nested class, so code can refer to a field
 * instead of repeating the literal text.
 */
package com.welvidex.guiyiyun;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    public static final String HARDWARE_TEST="android.permission.HARDWARE_TEST";
    public static final String JPUSH_MESSAGE="com.welvidex.guiyiyun.permission.JPUSH_MESSAGE";
  }
}
