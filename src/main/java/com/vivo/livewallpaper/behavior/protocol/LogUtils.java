/*
 * Forwards debug, error, info and warning messages to VLog and returns VLog's int result
 * unchanged. Each level adds TITLE in front of the tag, so all messages from this code share one
 * tag prefix.
 */
package com.vivo.livewallpaper.behavior.protocol;

import vivo.util.VLog;

public class LogUtils {
    /**
     * For example, the tag "BehaviorWallpaperUtilsV2" is logged as
     * "BHV_U20_BehaviorWallpaperUtilsV2".
     */
    public static final String TITLE = "BHV_U20_";

    public static int d(String name, String msg) {
        return VLog.d(TITLE + name, msg);
    }

    public static int d(String name, String msg, Throwable tr) {
        return VLog.d(TITLE + name, msg, tr);
    }

    public static int e(String name, String msg) {
        return VLog.e(TITLE + name, msg);
    }

    public static int e(String name, String msg, Throwable tr) {
        return VLog.e(TITLE + name, msg, tr);
    }

    public static int i(String name, String msg) {
        return VLog.i(TITLE + name, msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        return VLog.i(TITLE + tag, msg, tr);
    }

    public static int w(String name, String msg) {
        return VLog.w(TITLE + name, msg);
    }

    public static int w(String name, String msg, Throwable tr) {
        return VLog.w(TITLE + name, msg, tr);
    }

}
