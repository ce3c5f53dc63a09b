// Stand-in for the XLocation library's location bean (not the real library).
package com.carlos.library.location;

public class XLocation {
    private final String longitude;
    private final String latitude;

    public XLocation(String longitude, String latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }
}
