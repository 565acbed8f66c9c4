/*
 * Holds the two app type codes, 0 and 1, and checks an int against them.
 */
package com.vivo.datashare.permission;

public class AppType {
    public static final int TYPE_APP = 0;

    public static final int TYPE_QUICK_APP = 1;

    public static boolean isLegalType(int appType) {
        return appType == TYPE_APP || appType == TYPE_QUICK_APP;
    }
}
