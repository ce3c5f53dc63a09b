/*
 * Holds a server reply's error code, message and typed data; getInfo returns the message.
 */
package com.green.mainlibrary.retrofit.http.bean;

/**
 * Server answer: status code, message (info) and data.
 */
public class BaseModel<T> {

    private int error_code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        // Success is 200 or 0, and an error_code never set stays 0, so it counts as success too;
        // 404 does not.
        return error_code == 200 || error_code == 0;
    }

    public String getInfo() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(T data) {
        this.data = data;
    }
}
