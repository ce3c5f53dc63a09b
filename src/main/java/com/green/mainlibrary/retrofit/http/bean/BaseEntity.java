/*
 * Holds a server reply's status code, message and typed data.
 */
package com.green.mainlibrary.retrofit.http.bean;

/**
 * Server answer: status code, message and data.
 */
public class BaseEntity<T> {

    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        // Both 200 and 0 mean success, and a code never set stays 0, so it counts as success too;
        // 500 does not.
        return code == 200 || code == 0;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(T data) {
        this.data = data;
    }
}
