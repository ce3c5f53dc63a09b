/*
 * A generic wrapper that Gson fills from the server's reply. isSuccess compares status with 200
 * and nothing else, and toString turns the whole wrapper back into JSON with Gson.
 */
package com.tang.project.bean;

import com.google.gson.Gson;

/**
 * The business server's answer envelope: status, message and the (decrypted) data.
 */
public class BaseEntity<T> {

    public static final int SUCCESS_CODE = 200;
    public static final int ERROR_CODE = 401;

    private int status;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status == SUCCESS_CODE;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
