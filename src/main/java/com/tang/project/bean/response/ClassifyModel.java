/*
 * Serializable data holder for a classification entry, with an id, icon, type, enabled mark, sort
 * code and package value. Each has a plain getter and setter and no checks.
 */
package com.tang.project.bean.response;

import java.io.Serializable;

public class ClassifyModel implements Serializable {

    private String F_Id;
    private String F_Icon;

    private String F_Type;

    /**
     * Primitive ints default to 0 when no value is set, so an absent value cannot be told apart
     * from an explicit 0.
     */
    private int F_EnabledMark;
    private int F_SortCode;
    /**
     * Declared as Object, so it holds whatever value the deserializer produces, and callers must
     * check its runtime type before casting.
     */
    private Object F_Package;

    public String getF_Id() {
        return F_Id;
    }

    public void setF_Id(String value) {
        this.F_Id = value;
    }

    public String getF_Icon() {
        return F_Icon;
    }

    public void setF_Icon(String value) {
        this.F_Icon = value;
    }

    public String getF_Type() {
        return F_Type;
    }

    public void setF_Type(String value) {
        this.F_Type = value;
    }

    public int getF_EnabledMark() {
        return F_EnabledMark;
    }

    public void setF_EnabledMark(int value) {
        this.F_EnabledMark = value;
    }

    public int getF_SortCode() {
        return F_SortCode;
    }

    public void setF_SortCode(int value) {
        this.F_SortCode = value;
    }

    public Object getF_Package() {
        return F_Package;
    }

    public void setF_Package(Object value) {
        this.F_Package = value;
    }
}
