package com.tang.project.bean;

import java.io.Serializable;

/**
 * One choice of SelectorDialog: the text shown and the type handed back when it is chosen.
 */
public class SelectorInfo implements Serializable {

    private String info;
    private int type;

    public String getInfo() {
        return info;
    }

    public int getType() {
        return type;
    }
}
