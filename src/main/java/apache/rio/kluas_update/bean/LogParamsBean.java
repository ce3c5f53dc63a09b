/*
 * A data holder for one run-log record with six text fields: package, channel, version code, user
 * id, MAC and time. It can be filled through the six-argument constructor or through setters, and
 * toString renders the fields in declaration order.
 */
package apache.rio.kluas_update.bean;

//  F_Package:"",F_Channel:"",F_VersionCode:"",F_UserId:"",F_Mac:"",F_Times:""
//  F_Mac	mac	Text(255)	是
//  F_Times	要更新到的点所用的时间	Date datetime	否
//  F_CodeID	0 更新成功  1 不需要更新  2 更新出错  3 正在更新
public class LogParamsBean {
    /**
     * Every field is a String, including the version code and the time, so callers must turn those
     * into text before setting them.
     */
    private String F_Package;
    private String F_Channel;
    private String F_VersionCode;
    private String F_UserId;
    private String F_Mac;
    private String F_Times;

    /**
     * Leaves all six fields null for filling through setters.
     */
    public LogParamsBean() {
    }

    /**
     * Parameter order matches the field order: package, channel, version code, user id, MAC, time.
     */
    public LogParamsBean(String f_Package, String f_Channel, String f_VersionCode, String f_UserId, String f_Mac, String f_Times) {
        F_Package = f_Package;
        F_Channel = f_Channel;
        F_VersionCode = f_VersionCode;
        F_UserId = f_UserId;
        F_Mac = f_Mac;
        F_Times = f_Times;
    }

    public String getF_Package() {
        return F_Package;
    }

    public void setF_Package(String f_Package) {
        F_Package = f_Package;
    }

    public String getF_Channel() {
        return F_Channel;
    }

    public void setF_Channel(String f_Channel) {
        F_Channel = f_Channel;
    }

    public String getF_VersionCode() {
        return F_VersionCode;
    }

    public void setF_VersionCode(String f_VersionCode) {
        F_VersionCode = f_VersionCode;
    }

    public String getF_UserId() {
        return F_UserId;
    }

    public void setF_UserId(String f_UserId) {
        F_UserId = f_UserId;
    }

    public String getF_Mac() {
        return F_Mac;
    }

    /**
     * Unlike most of the other setters, this one and setF_Times assign through this, which has the
     * same effect here.
     */
    public void setF_Mac(String f_Mac) {
        this.F_Mac = f_Mac;
    }

    public String getF_Times() {
        return F_Times;
    }

    public void setF_Times(String f_Times) {
        this.F_Times = f_Times;
    }

    @Override
    public String toString() {
        // Renders the six fields as JSON-like text in declaration order, for logging.
        final StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"F_Package\":").append(F_Package);
        sb.append("\",\"F_Channel\":\"").append(F_Channel).append('\"');
        sb.append(",\"F_VersionCode\":\"").append(F_VersionCode).append('\"');
        sb.append(",\"F_UserId\":\"").append(F_UserId).append('\"');
        sb.append(",\"F_Mac\":\"").append(F_Mac).append('\"');
        sb.append(",\"F_Times\":").append(F_Times).append("\"");
        sb.append('}');
        return sb.toString();
    }
}
