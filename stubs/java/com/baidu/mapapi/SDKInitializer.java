// Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi): nothing to load here, it only marks the SDK ready.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
