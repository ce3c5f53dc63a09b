/*
 * Fixed keys for intent bundles and preference entries, a permission request code and a
 * video-count limit, shared as compile-time constants so that the writer and reader of each key
 * use the same string.
 */
package com.dorbefen.commonframe.config;

/**
 * 配置静态数据
 */
public class Constant {

    public static final String KEY_BUNDLE = "key_bundle";
    public static final String KEY_COMMON = "key_common";
    public static final String KEY_STATUS = "key_status";
    public static final String KEY_SORT = "key_sort";
    public static final String UID_OF_LOGIN = "uid_of_login";//登陆用户ID
    public static final String CONTACT_URL = "http://contact.example/";

    public static final int CODE_REQUEST_GPS = 0x2010;//GPS 权限请求

    public static final String ACCEPT_AGREEMENT = "Accept_Agreement";//同意条款设置

    public static final String NUMBER_OF_USED = "number_of_used";//使用次数
    public static final String NUMBER_OF_VIDEO = "number_of_video";//视频次数

    public static final int VIDEO_LOOK_NUM = 2;//看视频次数

}
