package cn.belvalin.daoban;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.appvendor.db";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyongbao";
  public static final int VERSION_CODE = 471;
  public static final String VERSION_NAME = "4.6.471";
  public static final String GENERALHOST = "http://backend.example:8080/";
}
