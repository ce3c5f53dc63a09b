/*
 * A read-only holder filled by Gson. The field names keep the server's snake_case keys, so only
 * one key needs a mapping.
 */
package com.tang.project.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * A WeChat Pay order the server created: the fields the pay request is built from.
 */
public class OrderVo {

    private String appid;
    private String mch_id;
    private String nonce_str;
    /**
     * "package" is a Java keyword and cannot be a field name, so SerializedName maps that key onto
     * packageValue, which getPackage returns.
     */
    @SerializedName("package")
    private String packageValue;
    private String prepay_id;
    private String sign;
    private String timeStamp;

    public String getAppid() {
        return appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getPackage() {
        return packageValue;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getSign() {
        return sign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
