/*
 * Reads and writes long values in the private SharedPreferences file named widget.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("widget", Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        // apply() saves to disk in the background, but getLong sees the new value immediately.
        getPreferences(context).edit().putLong(key, value).apply();
    }
}
