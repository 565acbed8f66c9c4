package com.vivo.datashare.permission;

/**
 * Permission group constants definitions.
 */
public class PermissionGroup {

    /**
     * The group which allow user to access health data.
     */
    public static class Sport {
        /**
         * The key for the user walking steps of health data.
         * The value is String type.
         */
        public static String KEY_PERMISSION_STEP = "permission_step";

        /**
         * This field and KEY_PERMISSION_STEP are not final, so code can reassign them at run time.
         */
        public static int PERMISSION_GROUP_SPORT = 1;
    }
}
