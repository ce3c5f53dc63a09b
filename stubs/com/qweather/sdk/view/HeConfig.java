// Stand-in for the QWeather SDK's configuration (not the real library).
// The hosts come from setDomain; a Domain field left null falls back to the system property
// "qweather.domain" (one base URL for weather and geo, e.g. "http://127.0.0.1:8080/"), then to
// the public hosts.
package com.qweather.sdk.view;

import com.qweather.sdk.bean.base.Domain;

public class HeConfig {
    private static String publicId;
    private static String key;
    private static boolean dev = true;
    private static Domain domain = new Domain();

    public static void init(String publicId, String key) {
        HeConfig.publicId = publicId;
        HeConfig.key = key;
    }

    public static String getPublicId() {
        return publicId;
    }

    public static String getKey() {
        return key;
    }

    public static void switchToDevService() {
        dev = true;
    }

    public static void switchToBizService() {
        dev = false;
    }

    public static void setDomain(Domain domain) {
        HeConfig.domain = domain == null ? new Domain() : domain;
    }

    public static Domain getDomain() {
        return domain;
    }

    static String weatherHost() {
        String host = dev ? domain.getDomainDevApi() : domain.getDomainApi();
        return withSlash(host != null ? host
                : System.getProperty("qweather.domain", dev ? "https://devapi.qweather.com/" : "https://api.qweather.com/"));
    }

    static String geoHost() {
        String host = domain.getDomainGeoApi();
        return withSlash(host != null ? host : System.getProperty("qweather.domain", "https://geoapi.qweather.com/"));
    }

    private static String withSlash(String host) {
        return host.endsWith("/") ? host : host + "/";
    }
}
