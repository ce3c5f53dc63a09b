/*
 * Plain holder of a month and a count within a period; both fields are public and mutable.
 */
package com.tang.project.bean;

public class MensesPeriod {

    public int month;//月份
    public int countInPeriod;

    public MensesPeriod(int month, int countInPeriod) {
        this.month = month;
        this.countInPeriod = countInPeriod;
    }
}
