// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map): a plain view, no map renderer runs here.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();
    private boolean zoomControls = true, scaleControl = true;
    private String customStylePath;
    private boolean customStyleEnabled;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls = show;
    }

    public void showScaleControl(boolean show) {
        scaleControl = show;
    }

    public void setMapCustomStylePath(String path) {
        customStylePath = path;
    }

    public void setMapCustomStyleEnable(boolean enable) {
        customStyleEnabled = enable;
    }

    // No renderer runs here: nothing native to free.
    public void onDestroy() {
    }
}
