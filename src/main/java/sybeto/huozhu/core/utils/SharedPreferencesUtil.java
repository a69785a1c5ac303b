/*
 * Saves and reads values in one private preferences file. saveData picks the typed setter from the
 * value's class, and getData picks the typed getter from the default's class.
 */
package sybeto.huozhu.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file shared by the host and its plug-ins; the value's type picks the getter.
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "sybeto_huozhu";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Integer, Boolean, Float and Long have typed setters. Anything else, such as a Double
        // 1.5, is stored as its string "1.5".
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes in the background, and reads right after it already see the new value.
        editor.apply();
    }

    public static Object getData(Context context, String key, Object defValue) {
        SharedPreferences sp = prefs(context);
        // The default must have the type the value was saved with. Otherwise SharedPreferences
        // throws a ClassCastException when reading.
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        }
        // Any other default type is read as a String, and a null default returns null when the key
        // is missing.
        return sp.getString(key, defValue == null ? null : defValue.toString());
    }
}
