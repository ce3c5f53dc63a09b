package com.tang.project.bean;

/**
 * A stored record that the ad with this recordID has been watched.
 */
public class AdRecord extends BaseLitePalSupport {

    private String recordID;

    public String getRecordID() {
        return recordID;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }
}
