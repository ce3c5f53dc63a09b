/*
 * A plain data holder for one server reply describing the newest build. UpdateManager compares
 * VersionCode with the installed code, branches on the IsUpdate and IsOut strings, and copies the
 * remaining fields into the download Bundle.
 */
package apache.rio.kluas_update.bean;

//VersionCode	int	更新版本号
//Version	string	更新版本
//IsUpdate	string	0.不需要更新 1.强制更新 2，手动更新 （后台设置）
//IsOut	string	0.不过期 1.APP过期（后台设置）
//VersionTime	string	更新时间
//Description	string	描述
//AppUrl	string	后台更新路径
//MarketPackages	json数据（字符串）	<包名称,下载路径>
//Md5	string	md5
public class AppBean {
    /**
     * Compared as an int against the installed version code. It stays 0 if the reply omits it, and
     * 0 never counts as newer than a positive installed code.
     */
    private int VersionCode;
    /**
     * IsUpdate and IsOut hold flag strings that callers compare against "1" or "2", and
     * MarketPackages holds the market data as one unparsed string.
     */
    private String Version, IsUpdate, IsOut, VersionTime, AppUrl, Description, Md5, MarketPackages;

    public int getVersionCode() {
        return VersionCode;
    }

    public void setVersionCode(int versionCode) {
        VersionCode = versionCode;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public String getIsUpdate() {
        return IsUpdate;
    }

    public void setIsUpdate(String isUpdate) {
        IsUpdate = isUpdate;
    }

    public String getIsOut() {
        return IsOut;
    }

    public void setIsOut(String isOut) {
        IsOut = isOut;
    }

    public String getVersionTime() {
        return VersionTime;
    }

    public void setVersionTime(String versionTime) {
        VersionTime = versionTime;
    }

    public String getAppUrl() {
        return AppUrl;
    }

    public void setAppUrl(String appUrl) {
        AppUrl = appUrl;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getMd5() {
        return Md5;
    }

    public void setMd5(String md5) {
        Md5 = md5;
    }

    /**
     * Passed unchanged to ApplicationUtil.downloadFromMarket when IsUpdate is "2".
     */
    public String getMarketPackages() {
        return MarketPackages;
    }

    public void setMarketPackages(String marketPackages) {
        MarketPackages = marketPackages;
    }

    @Override
    public String toString() {
        // Builds JSON-like text of the fields for logging, leaving out IsOut.
        final StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"VersionCode\":").append(VersionCode);
        sb.append(",\"Version\":\"").append(Version).append('\"');
        sb.append(",\"IsUpdate\":\"").append(IsUpdate).append('\"');
        sb.append(",\"VersionTime\":\"").append(VersionTime).append('\"');
        sb.append(",\"AppUrl\":\"").append(AppUrl).append("\",\"Description\":").append(Description);
        sb.append("\",\"MarketPackages\":").append(MarketPackages).append("\",\"Md5\":").append(Md5).append('\"')
                .append('}');
        return sb.toString();
    }
}
