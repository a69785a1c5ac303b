package sybeto.huozhu.core.utils;

import android.content.Context;
import android.location.LocationManager;

public class AppUtils {
    /**
     * Whether the system's location service is on (GPS or network provider).
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
