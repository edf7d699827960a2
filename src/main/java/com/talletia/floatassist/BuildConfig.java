package com.talletia.floatassist;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talletia.floatassist";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 130000;
  public static final String VERSION_NAME = "13.0.000.000.2306031059";
  // Fields from product flavor: MiFavor
  public static final String FLAVOR = "MiFavor";
}
