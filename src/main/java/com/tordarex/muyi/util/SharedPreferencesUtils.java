/*
 * Reads and writes boolean, string and int settings in one private preferences file named "muyi",
 * reached through AppUtils.getContext.
 */
package com.tordarex.muyi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的读写，保存在应用自己的 SharedPreferences 中
 */
public final class SharedPreferencesUtils {
    private static final String NAME = "muyi";

    private static SharedPreferences preferences() {
        // Needs AppUtils.getContext to be available, and the preferences are fetched again on
        // every call.
        return AppUtils.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // a write already sees the new value.
        preferences().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }
}
