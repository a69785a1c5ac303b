// Stand-in for the Baidu geocoding server (com.baidu.mapapi.search.geocode): answers from the table in
// com.baidu.StandInPlaces, on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.StandInPlaces;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) {
        listener = l;
    }

    // Later searches answer no one.
    public void destroy() {
        listener = null;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult r = new ReverseGeoCodeResult();
        double lat = option.location.latitude, lng = option.location.longitude;
        StandInPlaces.Place p = StandInPlaces.nearest(lat, lng);
        r.addressDetail = new ReverseGeoCodeResult.AddressComponent();
        if (!StandInPlaces.inChina(lat, lng)) {
            r.addressDetail.countryCode = 1; // abroad: an address outside China
        } else if (p == null) {
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            r.status = 1;
        } else {
            r.addressDetail.district = p.district;
            r.addressDetail.street = p.street;
            r.addressDetail.streetNumber = p.streetNumber;
            // The place's POI is listed when it lies within the search radius.
            if (p.poi != null && p.distanceKm(lat, lng) * 1000 <= option.radius) r.poiList.add(new PoiInfo(p.poi));
        }
        final OnGetGeoCoderResultListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.onGetReverseGeoCodeResult(r);
            }
        });
        return true;
    }
}
