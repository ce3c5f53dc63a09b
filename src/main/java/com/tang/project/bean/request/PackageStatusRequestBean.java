package com.tang.project.bean.request;

/**
 * The installed version code, for the package status.
 */
public class PackageStatusRequestBean extends BaseRequestBean {

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
