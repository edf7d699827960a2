package com.talletia.extres;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.talletia.extres";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 130010;
  public static final String VERSION_NAME = "13.0.010.001.2306020948";
  // Fields from product flavor: MiFavor
  public static final String FLAVOR = "MiFavor";
  @Deprecated
  public static final String APPLICATION_ID = "com.talletia.extres";
}
