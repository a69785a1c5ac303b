// Stand-in for the Baidu search SDK's ReverseGeoCodeResult (com.baidu.mapapi.search.geocode).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    AddressComponent addressDetail;
    final List<PoiInfo> poiList = new ArrayList<>();

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    public static class AddressComponent {
        public int countryCode;
        public String district;
        public String street;
        public String streetNumber;
    }
}
