/*
 * Adds a date string to the user request; BaseRequestBean.toString sends it along with the
 * inherited fields.
 */
package com.tang.project.bean.request;

/**
 * The almanac of one date.
 */
public class AlmanacRequestBean extends UserRequestBean {

    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
