// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map): keeps the map status and reports its moves.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    private final UiSettings uiSettings = new UiSettings();
    private OnMapStatusChangeListener listener;
    // The SDK's default view: Beijing, zoom 12.
    private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12, 0);

    BaiduMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
        listener = l;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    // Fields the update leaves unset keep their current values.
    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus u = update.status;
        status = new MapStatus(u.target != null ? u.target : status.target,
                Float.isNaN(u.zoom) ? status.zoom : u.zoom, Float.isNaN(u.overlook) ? status.overlook : u.overlook);
        final MapStatus now = status;
        // No animation runs: the listener gets just onMapStatusChangeStart and
        // onMapStatusChangeFinish with the final status, never onMapStatusChange, which the Baidu
        // map calls as the view moves.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMapStatusChangeStart(now);
                    listener.onMapStatusChangeFinish(now);
                }
            }
        });
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
