package com.garmerio.ukipmedia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ukipme.magapp.traffictechnologyinternational";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "traffic";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.1.1";
  // Fields from build type: release
  // Fields from product flavor: traffic
  public static final int MAGAZINE_ID = 14;
}
