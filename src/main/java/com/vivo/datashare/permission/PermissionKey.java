/*
 * Maps an integer permission code to its string permission key from PermissionGroup.
 */
package com.vivo.datashare.permission;

public class PermissionKey {

    public static final int KEY_PERMISSION_SPORT_STEP = 1;

    public static final String getPermissionKey(int authorization) {
        switch (authorization) {
            case KEY_PERMISSION_SPORT_STEP:
                return PermissionGroup.Sport.KEY_PERMISSION_STEP;
            // Unknown codes yield null, and callers must handle it.
            default:
                return null;
        }
    }

}
