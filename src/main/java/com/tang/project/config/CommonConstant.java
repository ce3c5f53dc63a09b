/*
 * Gathers shared static constants: two int codes that tell the payment methods apart, many string
 * keys, a cache path, the app-asset URI prefix, a key string, a starting count and a timing value.
 */
package com.tang.project.config;

public class CommonConstant {

    /**
     * The two payment codes differ (1 and 2), so an int holding one of them names exactly one
     * method; compare against these names, not raw numbers.
     */
    public static final int  WEIXIN_PAY = 1;
    public static final int  ALI_PAY = 2;
    public static final String HELP_TYPE = "help_type";
    public static final String CIPHER_NUMBER = "cipher_number";
    public static final String CHANGER_SPAN_TIME = "changer_span_time";
    public static final String PACKAGE_SPAN_TIME = "package_span_time";
    public static final String KEY_TITLE_TITLE = "key_web_title";
    public static final String KEY_WEB_URL = "key_WEB_url";
    public static final String KEY_BUNDLE = "key_bundle";

    public static final String KEY_IS_FULL_SCREEN = "KEY_IS_FULL_SCREEN";
    public static final String ALBUM_TYPE = "photo_album";
    public static final String HEADER_IMAGE = "header_image";
    public static final String NICK_NAME="nick_name";
    public static final String LOGIN_FLAG = "login_flag";
    public static final String SEND_HINT_SURE = "send_hint_sure";
    public static final String SHOW_KNOW_TIP = "show_know_tip";
    public static final String DIARY_ITEM_POSITION = "diary_item_position";

    public static final  String SORT_ID = "sort_id";
    public static final  String SORT_IMG_URL = "sort_img_url";
    public static final  String SORT_COUNT= "sort_count";

    public static final String TIMES_FREETRIAL = "times_freetrial";
    public static final String TIMES_ADPRICE = "times_adprice";
    public static final String AWARD_NUM = "award_num";
    public static final String THEME_NAME = "theme_name";

    public static final String CACH_PATH = "/";
    /**
     * ASSET_PATH is the standard Android URI prefix for files in the app's assets folder;
     * ASSET_PATH + "index.html", for example, gives a URI a WebView can load.
     */
    public static final String ASSET_PATH = "file:///android_asset/";

    /**
     * Unlike its neighbours this field is not final, so any code can reassign it at runtime and
     * every later reader sees the new value.
     */
    public static String SECRET_KEY = "placeholder_key_";

    public static final  int  INITIAL_NUM=2;

    public static final String MEDIA_TIME ="media_time" ;
    public static final String MEDIA_PATH ="media_path" ;
    public static final String OPEN_FLOAT_WINDOW = "open_float_window";
    public static final String DIARY_OBJECT = "diary_object";
    public static final String DIARY_DATE = "diary_date";
    public static final String DIARY_SEARCH_KEY = "diary_search_key";
    public static final String VOICE_PACKAGE_NAME = "package_name";
    public static final int INTERACTION_ADVERT_INITIAL_TIME = 5000;//插屏广告初始化时长
}
