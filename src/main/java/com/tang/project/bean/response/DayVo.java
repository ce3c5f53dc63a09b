/*
 * Holds one horoscope reading for a day, week or month. It carries star scores for summary, love,
 * money and work, matching text for several of them, and lucky color, direction, number and time.
 * Fields and accessors keep the underscore names, so fastjson's toString output uses keys such as
 * love_star.
 */
package com.tang.project.bean.response;

import com.alibaba.fastjson.JSONObject;

public class DayVo {

    private String day_notice;//表示日期
    private String general_txt;//概述
    private String grxz;//个人性自
    /**
     * Star scores are primitive ints that default to 0 when unset, and nothing here bounds their
     * range.
     */
    private int love_star;//爱情指数
    private String love_txt;//爱情概述
    private String lucky_color;//幸运颜色
    private String lucky_direction;//幸运方向
    /**
     * The lucky number is a String, not an int, so it is carried exactly as received and may hold
     * any text.
     */
    private String lucky_num;//幸运数字
    private String lucky_time;//吉时
    private int money_star;//财富指数
    private String money_txt;//财富概述
    /**
     * Only this text field tells whether the reading covers a week or a month, and no code here
     * interprets it.
     */
    private String time;//表示周或月
    private int summary_star;//综合指数
    private int work_star;//工作指数
    private String work_txt;//工作概述

    public String getDay_notice() {
        return day_notice;
    }

    public void setDay_notice(String day_notice) {
        this.day_notice = day_notice;
    }

    public String getLove_txt() {
        return love_txt;
    }

    public void setLove_txt(String love_txt) {
        this.love_txt = love_txt;
    }

    public int getSummary_star() {
        return summary_star;
    }

    public void setSummary_star(int summary_star) {
        this.summary_star = summary_star;
    }

    public int getMoney_star() {
        return money_star;
    }

    public void setMoney_star(int money_star) {
        this.money_star = money_star;
    }

    public int getLove_star() {
        return love_star;
    }

    public void setLove_star(int love_star) {
        this.love_star = love_star;
    }

    public String getGeneral_txt() {
        return general_txt;
    }

    public void setGeneral_txt(String general_txt) {
        this.general_txt = general_txt;
    }

    public String getGrxz() {
        return grxz;
    }

    public void setGrxz(String grxz) {
        this.grxz = grxz;
    }

    public String getWork_txt() {
        return work_txt;
    }

    public void setWork_txt(String work_txt) {
        this.work_txt = work_txt;
    }

    public String getLucky_direction() {
        return lucky_direction;
    }

    public void setLucky_direction(String lucky_direction) {
        this.lucky_direction = lucky_direction;
    }

    public String getLucky_color() {
        return lucky_color;
    }

    public void setLucky_color(String lucky_color) {
        this.lucky_color = lucky_color;
    }

    public String getLucky_num() {
        return lucky_num;
    }

    public void setLucky_num(String lucky_num) {
        this.lucky_num = lucky_num;
    }

    public String getLucky_time() {
        return lucky_time;
    }

    public void setLucky_time(String lucky_time) {
        this.lucky_time = lucky_time;
    }

    public int getWork_star() {
        return work_star;
    }

    public void setWork_star(int work_star) {
        this.work_star = work_star;
    }

    public String getMoney_txt() {
        return money_txt;
    }

    public void setMoney_txt(String money_txt) {
        this.money_txt = money_txt;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
