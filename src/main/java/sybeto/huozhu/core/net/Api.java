/*
 * Holds the backend's base address and small request helpers.
 */
package sybeto.huozhu.core.net;

import android.content.Context;

public class Api {
    /**
     * The backend; set -Dsybeto.api=http://host:port/ to point elsewhere. Ends with "/".
     */
    public static final String BaseUrl = System.getProperty("sybeto.api", "http://localhost:8089/");

    public static String getAppVer(Context context) {
        try {
            // Returns "" if the package info cannot be read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVoucherUrl() {
        return BaseUrl + "voucherList";
    }
}
