// Stand-in for the QWeather SDK (not the real library): the unit system, sent as its code.
package com.qweather.sdk.bean.base;

public enum Unit {
    METRIC("m"),
    IMPERIAL("i");

    private final String code;

    Unit(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
