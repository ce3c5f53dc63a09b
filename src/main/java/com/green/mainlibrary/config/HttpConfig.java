/*
 * Holds the base addresses for the API, business, puzzle and map endpoints as mutable static
 * strings, which the Retrofit factories read when they build their clients.
 */
package com.green.mainlibrary.config;

/**
 * description：接口地址配置
 */
public class HttpConfig {
    public static String BASE_URL = "http://api.example/";

    public static String bussi_url = "http://business.example:8080";

    public static String pintu_url = "https://puzzle.example:8080";  //拼图接口地址

    public static String amap_url = "https://restapi.amap.com"; //高德地图查询地址

}
