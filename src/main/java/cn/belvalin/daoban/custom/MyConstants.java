package cn.belvalin.daoban.custom;

/**
 * Keys of the camera screen's extras and preferences, and the key of the weather service.
 */
public class MyConstants {

    /**
     * The writer and the reader of each extra or preference must both use these constants.
     */
    public static final String watermarkType = "watermarkType";
    public static final String isUseFrontCamera = "isUseFrontCamera";
    public static final String sp_default_size = "sp_default_size";
    /**
     * Key of the weather REST service (the tree holds none).
     */
    public static final String WeatherKey = "";
}
