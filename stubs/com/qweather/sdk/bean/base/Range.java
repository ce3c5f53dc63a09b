// Stand-in for the QWeather SDK (not the real library): the country range of a geo search, sent as its code.
package com.qweather.sdk.bean.base;

public enum Range {
    CN("cn"),
    WORLD("world");

    private final String code;

    Range(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
