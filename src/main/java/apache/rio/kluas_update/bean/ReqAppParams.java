package apache.rio.kluas_update.bean;

//参数 参数名 必选 类型 说明
//appname	true	string	field
//channel	true	string	field
//markid	true	string	跟不做统计的渠道端统一标识
//md5	true	string	参数md5校验
//stringEntity	true	string	加密字符串
public class ReqAppParams {
    /**
     * Holds only appname and channel. checkUpdate sends these same two keys in a map instead.
     */
    private String appname;
    private String channel;

    public ReqAppParams() {
    }

    public ReqAppParams(String appname, String channel) {
        this.appname = appname;
        this.channel = channel;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
