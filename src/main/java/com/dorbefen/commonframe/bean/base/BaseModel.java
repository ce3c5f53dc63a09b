package com.dorbefen.commonframe.bean.base;

/**
 * Server answer: status code, message and the data of type T.
 */
public class BaseModel<T> {

    private int error_code;

    private String msg;

    private T data;

    public boolean isSuccess() {
        // Both 200 and 0 count as success. Any other code is a failure, and its text is in msg.
        return error_code == 200 || error_code == 0;
    }

    public String getInfo() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
