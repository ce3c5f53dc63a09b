package com.green.mainlibrary;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.green.mainlibrary";
  public static final String BUILD_TYPE = "release";
  public static final String amap_url = "https://restapi.amap.com";
  public static final String pintu_url = "https://puzzle.example:8080";
  public static final String BASE_URL = "http://base.example/";
  public static final String bussi_url = "http://business.example:8080";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
