package com.valdano.hermes;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valdano.hermes";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "a1341";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "6.0";
}
