// Stand-in for the Baidu map SDK's UiSettings (com.baidu.mapapi.map).
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean overlookingGestures = true, compass = true;

    UiSettings() {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }
}
