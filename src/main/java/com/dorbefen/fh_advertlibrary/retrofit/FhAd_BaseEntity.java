/*
 * Reply wrapper for the Retrofit ad calls; a code of 0 or 200 counts as success.
 */
package com.dorbefen.fh_advertlibrary.retrofit;

public class FhAd_BaseEntity<T> {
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
