package com.calvotor.f2fextension;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.calvotor.f2fextension";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "javaclazzMaxAds";
  public static final String FLAVOR_type = "maxAds";
  public static final String FLAVOR_mode = "javaclazz";
  public static final String PremiumPackageId = "com.calvotor.sonic2";
  public static final int NO_ADS = 0;
  public static final String USE_ADS = "MAXADS";
  public static final int USE_AGE_LEGAL = 1;
  public static final int NO_TRACKING = 0;
  public static final int NO_GG_SERVICE = 0;
  public static final String MAIN_CLASS_NAME = "com.calvotor.sonic2px.Sonic2Activity";
}
