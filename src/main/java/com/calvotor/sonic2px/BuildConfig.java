package com.calvotor.sonic2px;

/**
 * Automatically generated file. Do not modify!
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calvotor.sonic1px";
  public static final String PremiumPackageId = "com.calvotor.sonic1";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sonic1PlayPassJavaclazzMaxAds";
  public static final String FLAVOR_build = "playPass";
  public static final String VAR_TYPE = "PLAYPASS";
  public static final String FLAVOR_game = "sonic1";
  public static final String FLAVOR_mode = "javaclazz";
  public static final String FLAVOR_type = "maxAds";
  public static final int VERSION_CODE = 157;
  public static final String VERSION_NAME = "3.6.9";
  public static final String MAIN_CLASS_NAME = "com.calvotor.sonic2px.Sonic2Activity";
  public static final boolean USE_SONIC1 = true;
}
