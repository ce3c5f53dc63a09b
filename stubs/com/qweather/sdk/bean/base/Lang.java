// Stand-in for the QWeather SDK (not the real library): the language of names and texts, sent as its code.
package com.qweather.sdk.bean.base;

public enum Lang {
    ZH_HANS("zh"),
    EN("en");

    private final String code;

    Lang(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
