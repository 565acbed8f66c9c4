/*
 * Thin wrappers over the imported log class that prepend one fixed prefix to every module tag, so
 * all output shares one tag family; each method returns the log call's int result unchanged.
 */
package com.vivo.livewallpaper.behavior.util;

import vivo.util.VLog;

public final class Logger {

    public static int logDebug(String module, String log) {
        return VLog.d("BHVR_FLOWER_20_" + module, log);
    }

    public static int logInfoWithThrowable(String module, String log, Throwable throwable) {
        return VLog.i("BHVR_FLOWER_20_" + module, log, throwable);
    }

    public static int logInfo(String module, String log) {
        return VLog.i("BHVR_FLOWER_20_" + module, log);
    }

    public static int logWarn(String module, String log) {
        return VLog.w("BHVR_FLOWER_20_" + module, log);
    }

    public static int logError(String module, String log) {
        return VLog.e("BHVR_FLOWER_20_" + module, log);
    }

}
