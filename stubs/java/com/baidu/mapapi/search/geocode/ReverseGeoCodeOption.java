// Stand-in for the Baidu search SDK's ReverseGeoCodeOption (com.baidu.mapapi.search.geocode).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    LatLng location;
    int radius = 1000;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }

    public ReverseGeoCodeOption radius(int metres) {
        radius = metres;
        return this;
    }
}
