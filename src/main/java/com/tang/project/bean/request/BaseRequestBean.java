/*
 * Holds the fields that every request shares as getter/setter properties. toString serializes the
 * runtime object with fastjson, so the fields of subclasses go into the same JSON.
 */
package com.tang.project.bean.request;

import com.alibaba.fastjson.JSONObject;

/**
 * The device, channel and version fields every request carries (filled by
 * MyUtils.setDeviceInfoToBaseRequestBean).
 */
public class BaseRequestBean {

    private String channel;
    private String deviceId;
    /**
     * deviceType and withoutToken are ints, so when they are never set they go out as 0. A string
     * that is never set is null, which fastjson leaves out by default.
     */
    private int deviceType;
    private String packageName;
    private String version;
    private int withoutToken;
    private String brand;
    private String token;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getWithoutToken() {
        return withoutToken;
    }

    public void setWithoutToken(int withoutToken) {
        this.withoutToken = withoutToken;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The JSON the server gets (encrypted into ContentRequestBean's content).
     */
    @Override
    public String toString() {
        // fastjson builds the JSON from getters, so a private field with no getter is not sent.
        // Each subclass here pairs its fields with getters for that reason.
        return JSONObject.toJSON(this).toString();
    }
}
