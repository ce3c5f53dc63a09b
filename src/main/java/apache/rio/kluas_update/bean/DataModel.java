/*
 * A generic reply wrapper: a status code, a message and a typed payload. Callers test isSuccess
 * before reading data.
 */
package apache.rio.kluas_update.bean;

public class DataModel<T> {
    /**
     * 返回数据的状态码
     */
    private int error_code;
    /**
     * 返回提示信息
     */
    private String msg;
    /**
     * 返回数据data实体
     */
    private T data;

    /**
     * Both 200 and 0 count as success. A code of 500, for example, returns false, and checkUpdate
     * then drops the whole reply.
     */
    public boolean isSuccess() {
        return error_code == 200 || error_code == 0;
    }

    /**
     * Both 401 and 10001 count as unauthorized.
     */
    public boolean isUnauthorized() {
        return error_code == 401 || error_code == 10001;
    }

    public int getCode() {
        return error_code;
    }

    /**
     * Returns this so calls can be chained after setting the code.
     */
    public DataModel<T> setCode(int code) {
        this.error_code = code;
        return this;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * getInfo and setInfo read and write the msg field.
     */
    public String getInfo() {
        return msg;
    }

    public void setInfo(String info) {
        this.msg = info;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"error_code\":").append(error_code);
        sb.append(",\"msg\":\"").append(msg).append('\"');
        sb.append(",\"data\":").append(data).append("\"");
        sb.append('}');
        return sb.toString();
    }
}
