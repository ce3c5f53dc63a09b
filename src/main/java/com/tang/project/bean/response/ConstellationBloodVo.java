/*
 * Serializable data holder for a constellation and blood-type joke item. It carries an id, title,
 * intro, two type labels, image and HTML file names, site name, registration time, view count,
 * enabled mark and sort order. Every field has a plain getter and setter, and toString renders the
 * getter values as JSON through fastjson.
 */
package com.tang.project.bean.response;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * Comments: 星座血型笑话
 */
public class ConstellationBloodVo implements Serializable {

    /**
     * The numeric fields F_EnabledMark, F_SortCode and F_ViewNum are primitive long, so an absent
     * value reads as 0 rather than null.
     */
    private long F_EnabledMark;
    private String F_Mark;
    private long F_SortCode;
    private String F_Intr;
    private String F_HtmlFile;
    private String F_Id;
    private String F_Title;
    private String F_ShowImgFile;
    private long F_ViewNum;
    private String F_Type2;
    /**
     * Registration time is kept as the raw string received, and nothing here parses or validates
     * its format.
     */
    private String F_RegTime;
    private String F_WebName;
    private String F_Type1;

    public long getF_EnabledMark() {
        return F_EnabledMark;
    }

    public void setF_EnabledMark(long value) {
        this.F_EnabledMark = value;
    }

    public String getF_Mark() {
        return F_Mark;
    }

    public void setF_Mark(String value) {
        this.F_Mark = value;
    }

    public long getF_SortCode() {
        return F_SortCode;
    }

    public void setF_SortCode(long value) {
        this.F_SortCode = value;
    }

    public String getF_Intr() {
        return F_Intr;
    }

    public void setF_Intr(String value) {
        this.F_Intr = value;
    }

    public String getF_HtmlFile() {
        return F_HtmlFile;
    }

    public void setF_HtmlFile(String value) {
        this.F_HtmlFile = value;
    }

    public String getF_Id() {
        return F_Id;
    }

    public void setF_Id(String value) {
        this.F_Id = value;
    }

    public String getF_Title() {
        return F_Title;
    }

    public void setF_Title(String value) {
        this.F_Title = value;
    }

    public String getF_ShowImgFile() {
        return F_ShowImgFile;
    }

    public void setF_ShowImgFile(String value) {
        this.F_ShowImgFile = value;
    }

    public long getF_ViewNum() {
        return F_ViewNum;
    }

    public void setF_ViewNum(long value) {
        this.F_ViewNum = value;
    }

    public String getF_Type2() {
        return F_Type2;
    }

    public void setF_Type2(String value) {
        this.F_Type2 = value;
    }

    public String getF_RegTime() {
        return F_RegTime;
    }

    public void setF_RegTime(String value) {
        this.F_RegTime = value;
    }

    public String getF_WebName() {
        return F_WebName;
    }

    public void setF_WebName(String value) {
        this.F_WebName = value;
    }

    public String getF_Type1() {
        return F_Type1;
    }

    public void setF_Type1(String value) {
        this.F_Type1 = value;
    }

    /**
     * fastjson builds the JSON from the getters, so a field added without a getter does not appear
     * in this output.
     */
    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
