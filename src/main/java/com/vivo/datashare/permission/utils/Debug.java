package com.vivo.datashare.permission.utils;

/**
 * this class provide tools to control log print.
 */
public class Debug {
    /**
     * Fixed at compile time, so isDebug() always returns true and no runtime switch changes it.
     */
    private static final boolean sIsDebug = true;

    public static boolean isDebug() {
        return sIsDebug;
    }
}
