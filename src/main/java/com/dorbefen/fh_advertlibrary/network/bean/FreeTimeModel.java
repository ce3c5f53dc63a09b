/*
 * Ad-free setting from the server as a whole number of seconds, with a toString that shows the
 * value.
 */
package com.dorbefen.fh_advertlibrary.network.bean;

/**
 * 免广告设置：F_AdActiveSecond 为免广告的秒数
 */
public class FreeTimeModel {
    private int F_AdActiveSecond;

    public int getF_AdActiveSecond() {
        return F_AdActiveSecond;
    }

    @Override
    public String toString() {
        return "FreeTimeModel{F_AdActiveSecond=" + F_AdActiveSecond + "}";
    }
}
