// Stand-in for the JPush push service (cn.jpush.android.api): this install's registration id, made once and kept.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY = "registration_id";

    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!sp.contains(KEY)) {
            sp.edit().putString(KEY, UUID.randomUUID().toString().replace("-", "").substring(0, 19)).apply();
        }
    }

    // "" before init: the real service has no id before it registers.
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
    }
}
