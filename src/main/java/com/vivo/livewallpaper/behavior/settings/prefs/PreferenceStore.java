package com.vivo.livewallpaper.behavior.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to small preference files: the first String argument names the file, the second
 * the key. The files live in device-protected storage, so they can be read and written while the
 * user is still locked (the wallpaper list is built then too).
 */
public final class PreferenceStore {

    private static SharedPreferences open(Context context, String file) {
        return context.createDeviceProtectedStorageContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String file, String key, String defValue) {
        return open(context, file).getString(key, defValue);
    }

    /**
     * Returns true when the value was committed.
     */
    public static boolean putString(Context context, String file, String key, String value) {
        return open(context, file).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String file, String key, int defValue) {
        return open(context, file).getInt(key, defValue);
    }

    /**
     * Returns true when the value was committed.
     */
    public static boolean putInt(Context context, String file, String key, int value) {
        return open(context, file).edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return open(context, file).getBoolean(key, defValue);
    }

    public static boolean hasKey(Context context, String file, String key) {
        return open(context, file).contains(key);
    }
}
