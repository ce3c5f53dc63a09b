/*
 * Static, mutable holders for test credentials, a contact number and the agreement, privacy,
 * membership and third-party page addresses; nothing assigns them here, so each stays null until
 * other code sets it.
 */
package com.dorbefen.commonframe.config;

/**
 * 配置页面实体类
 */
public class AppConfig {

    /**
     * 用户账号密码 测试使用
     */
    public static String test_acount;
    public static String test_code;

    public static String contact_qq;
    /**
     * 用户协议
     */
    public static String url_agreement;
    /**
     * 隐私政策
     */
    public static String url_private;
    /**
     * 开通会员隐私政策
     */
    public static String url_vip;
    /**
     * 第三方信息收集清单
     */
    public static String url_third;
    /**
     * 联系我们
     */
    public static String url_list;

}
