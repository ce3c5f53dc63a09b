package cn.belvalin.daoban.utils;

/**
 * The weather's current city: the default one until the user picks a city, then the picked one.
 */
public class HeContentUtil {

    public static String NOW_CITY_ID = "101010100";
    public static String NOW_CITY_NAME = "北京";
    public static String NOW_LAT = "39.90";
    public static String NOW_LON = "116.40";
    /**
     * Life index types asked for together.
     */
    public static String[] INDICES_TYPE = {"1", "2", "3", "5", "8", "9"};
}
