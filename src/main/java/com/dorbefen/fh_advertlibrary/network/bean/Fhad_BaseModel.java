/*
 * Server reply of a code, a message and data; a code of 0 or 200 counts as success.
 */
package com.dorbefen.fh_advertlibrary.network.bean;

public class Fhad_BaseModel<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 0 || code == 200;
    }

    public T getData() {
        return data;
    }
}
