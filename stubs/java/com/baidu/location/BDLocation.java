// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): a fix and its city.
package com.baidu.location;

public class BDLocation {
    private final double latitude, longitude;
    private final String city, adCode;

    BDLocation(double latitude, double longitude, String city, String adCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.adCode = adCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getAdCode() {
        return adCode;
    }
}
