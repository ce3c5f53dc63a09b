/*
 * Holds mutable static base addresses for backend services; BASE_URL stays null until assigned.
 */
package com.tang.project.config;

public class MyServiceConfig {

    public static String BASE_URL;//测试||预发||正式
    public static String WATERMARK_BASE_URL = "http://browser.example:8080/";//测试||预发||正式
    public static String NanJing_BASE_URL = "http://browser.example:8080/";//指令、评论上传测试环境


}
