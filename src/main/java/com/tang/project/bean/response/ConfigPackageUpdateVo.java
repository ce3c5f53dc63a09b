/*
 * Holds a channel package's update information: identity, version, description, download URLs and
 * an update mode that is compared with the three UPDATE_MODE constants. Apart from plain
 * accessors, its one behaviour is parsseChannelList, which turns the comma-separated channels
 * string into channelArray. channelArray stays null until that method or setChannelArray runs.
 */
package com.tang.project.bean.response;

/**
 * Comments: 渠道包版本更新
 */
public class ConfigPackageUpdateVo {

    /**
     * 普通更新
     */
    public static final int UPDATE_MODE_NORMAL = 1;
    /**
     * 强制更新
     */
    public static final int UPDATE_MODE_FORCE = 2;
    /**
     * 直接跳转到应用商店
     */
    public static final int UPDATE_MODE_APPLICATION = 3;

    private long id;             //请求id
    /**
     * The boxed Integer fields packageId, versionSn and isOut can be null when unset, and unboxing
     * a null one into an int throws NullPointerException.
     */
    private Integer packageId;   //ID号
    private String channels;     //渠道
    private String versionName;  //版本名称
    private Integer versionSn;   //版本号
    private String description;  //描述
    private Integer isOut;       //是否对外发布
    /**
     * As a primitive int this starts at 0, which matches none of the UPDATE_MODE constants, so
     * callers that compare against them must handle that case.
     */
    private int updateMode;      //更新类型：1为普通更新,2为强制更新,3为跳转应用商店
    private String appUrl;       //应用下载地址
    private String marketUrl;    //渠道下载地址
    private String name;         //应用名称
    private String packageName;  //包名
    /**
     * Derived locally from channels, not read from the server, so it is out of date after
     * setChannels until parsseChannelList runs again.
     */
    private String[] channelArray;   //渠道封装，非服务器数据
    private String updateTime;   //更新时间

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getPackageId() {
        return packageId;
    }

    public void setPackageId(Integer packageId) {
        this.packageId = packageId;
    }

    public String getChannels() {
        return channels;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Integer getVersionSn() {
        return versionSn;
    }

    public void setVersionSn(Integer versionSn) {
        this.versionSn = versionSn;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getIsOut() {
        return isOut;
    }

    public void setIsOut(Integer isOut) {
        this.isOut = isOut;
    }

    public int getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(int updateMode) {
        this.updateMode = updateMode;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public void setMarketUrl(String marketUrl) {
        this.marketUrl = marketUrl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String[] getChannelArray() {
        return channelArray;
    }

    public void setChannelArray(String[] channelArray) {
        this.channelArray = channelArray;
    }

    /**
     * 将逗号分隔的渠道解析为渠道数组
     */
    public void parsseChannelList() {
        // Throws NullPointerException if channels was never set. Split keeps spaces and drops
        // trailing empty entries, so "a, b," gives ["a", " b"].
        channelArray = channels.split(",");
    }
}
