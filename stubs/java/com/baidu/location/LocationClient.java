// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location): the fix comes from Android's
// LocationManager (the device), its city and adcode from the nearest place in com.baidu.StandInPlaces.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener l) {
        listeners.add(l);
    }

    // One report per start(), on the main looper.
    public void start() {
        started = true;
        // Only the device's last known GPS or network fix is read here, so no new fix is ever
        // taken, whereas the Baidu client starts locating on its own after start().
        Location fix = lastFix();
        final BDLocation loc;
        if (fix == null) {
            loc = new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null, null);
        } else {
            StandInPlaces.Place p = StandInPlaces.nearest(fix.getLatitude(), fix.getLongitude());
            loc = new BDLocation(fix.getLatitude(), fix.getLongitude(), p == null ? null : p.city, p == null ? null : p.adcode);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                for (BDAbstractLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(loc);
            }
        });
    }

    public void stop() {
        started = false;
    }

    private Location lastFix() {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return l != null ? l : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
