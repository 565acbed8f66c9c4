/*
 * Static wrappers, one per log level, some with an optional Throwable, so SDK code passes a short
 * tag and all its output shares one tag prefix.
 */
package com.vivo.playersdk.common;

import android.util.Log;

/**
 * The SDK's logging wrapper: every tag gets the prefix "PlaySDK_" and goes to android.util.Log.
 */
public final class LogEx {
    private static final String PREFIX = "PlaySDK_";

    /**
     * Not instantiable; only the static methods are used.
     */
    private LogEx() {
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(PREFIX + tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
    }
}
