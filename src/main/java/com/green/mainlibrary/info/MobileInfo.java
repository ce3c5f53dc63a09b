package com.green.mainlibrary.info;

/**
 * Plain data holder with no validation. String fields stay null and F_VersionCode stays 0 until a
 * setter runs.
 */
public class MobileInfo {

    // region public string F_UserId
    private String F_UserId;

    public String getF_UserId()
    {
        return F_UserId;
    }

    public void setF_UserId(String value)
    {
        F_UserId = value;
    }
    // endregion

    // region public string F_AppName

    private String F_AppName;

    public String getF_AppName()
    {
        return F_AppName;
    }

    public void setF_AppName(String value)
    {
        F_AppName = value;
    }
    // endregion

    // region public int F_VersionCode

    private int F_VersionCode;

    /**
     * The only numeric field, so an unset value reads as 0 rather than null.
     */
    public int getF_VersionCode()
    {
        return F_VersionCode;
    }

    public void setF_VersionCode(int value)
    {
        F_VersionCode = value;
    }
    // endregion

    // region public string F_Info1

    private String F_Info1;

    public String getF_Info1()
    {
        return F_Info1;
    }

    public void setF_Info1(String value)
    {
        F_Info1 = value;
    }
    // endregion

    // region public string F_Info2

    private String F_Info2;

    public String getF_Info2()
    {
        return F_Info2;
    }

    public void setF_Info2(String value)
    {
        F_Info2 = value;
    }
    // endregion

    // region public string F_Info3

    private String F_Info3;

    public String getF_Info3()
    {
        return F_Info3;
    }

    public void setF_Info3(String value)
    {
        F_Info3 = value;
    }
    // endregion

    // region public string F_Info4

    private String F_Info4;

    public String getF_Info4()
    {
        return F_Info4;
    }

    public void setF_Info4(String value)
    {
        F_Info4 = value;
    }
    // endregion

    // region public string F_SensorX

    private String F_SensorX;

    /**
     * The sensor values are held as strings, and nothing here parses or range-checks them.
     */
    public String getF_SensorX()
    {
        return F_SensorX;
    }

    public void setF_SensorX(String value)
    {
        F_SensorX = value;
    }
    // endregion

    // region public string F_SensorY

    private String F_SensorY;

    public String getF_SensorY()
    {
        return F_SensorY;
    }

    public void setF_SensorY(String value)
    {
        F_SensorY = value;
    }
    // endregion

    // region public string F_SensorZ

    private String F_SensorZ;

    public String getF_SensorZ()
    {
        return F_SensorZ;
    }

    public void setF_SensorZ(String value)
    {
        F_SensorZ = value;
    }
    // endregion

    // region public string F_Description

    private String F_Description;

    public String getF_Description()
    {
        return F_Description;
    }

    public void setF_Description(String value)
    {
        F_Description = value;
    }
    // endregion

    // region public string F_CreateUserId

    private String F_CreateUserId;

    /**
     * A separate field from F_UserId, and neither setter touches the other.
     */
    public String getF_CreateUserId()
    {
        return F_CreateUserId;
    }

    public void setF_CreateUserId(String value)
    {
        F_CreateUserId = value;
    }
    // endregion

    // region public string F_Channel

    private String F_Channel;


    /**
     * Same get/set pair as the fields above, so serializers relying on getter and setter names see
     * F_Channel the same way.
     */
    public String getF_Channel() {
        return F_Channel;
    }

    public void setF_Channel(String f_Channel) {
        F_Channel = f_Channel;
    }

    // endregion
}
