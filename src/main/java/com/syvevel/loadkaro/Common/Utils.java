package com.syvevel.loadkaro.Common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves values in the "UserInfo" preferences, beside the session keys.
 */
public class Utils {
    private final SharedPreferences preferences;

    public Utils(Context context) {
        preferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    public void savePreferences(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
