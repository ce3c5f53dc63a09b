package com.tang.project.bean.request;

/**
 * The installed version code, for the update status.
 */
public class PackageUpdateRequestBean extends BaseRequestBean {

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
