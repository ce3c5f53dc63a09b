// Stand-in for the QWeather SDK's status code (not the real library): the "code" text of an answer.
package com.qweather.sdk.bean.base;

import com.google.gson.annotations.SerializedName;

public enum Code {
    @SerializedName("200") OK("200"),
    @SerializedName("204") NO_DATA("204"),
    @SerializedName("400") INVALID_PARAMETER("400"),
    @SerializedName("401") UNAUTHORIZED("401"),
    @SerializedName("404") NOT_FOUND("404"),
    @SerializedName("500") SERVER_ERROR("500");

    private final String code;

    Code(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
