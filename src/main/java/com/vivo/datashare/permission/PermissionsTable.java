package com.vivo.datashare.permission;

import android.provider.BaseColumns;

/**
 * The permission table information strctures, contains constants for minimum supported content
 * provider columns.
 */
public class PermissionsTable implements BaseColumns {

    /**
     * Content provider authority; queries on this table go through the package named in
     * Constants.PERMISSION_PACKAGE_NAME.
     */
    public static final String AUTHORITY = "com.vivo.assistant.PermissionProvider";

    /**
     * Sorts by COL_REQUEST_TIME ascending, so the earliest request comes first; the literal must
     * track that column name.
     */
    public static final String DEFAULT_SORT_ORDER = "request_time ASC";

    /**
     * The record id to identify the permission record in the table, identified
     * by package name and permission key.
     */
    public static final String COL_APP_ID = "app_id";

    /**
     * The display name of the application.
     */
    public static final String COL_APP_NAME = "permission_app_display_name";

    /**
     * The permission key (which is defined in PermissionGroup.class) which the
     * permission to request.
     */
    public static final String COL_PERMISSION_KEY = "permission_key";

    /**
     * The description of permission, usually the permission description, remind
     * to user.
     */
    public static final String COL_PERMISSION_DESCRIPTION = "permission_description";

    /**
     * Indicate the permission is belong to which group which to be requested.
     */
    public static final String COL_PERMISSION_GROUP = "permission_group";

    /**
     * The status of the permission is set by Vivo root application for
     * freezing to access within a time.
     */
    public static final String COL_PERMISSION_STATUS = "permission_status";

    /**
     * Column names below are provider schema names and must match the provider exactly.
     */
    public static final String COL_PERMISSION_NAME = "permission_name";

    public static final String COL_REQUEST_TIME = "request_time";

    public static final String COL_APP_ICON = "permission_app_icon";

    /**
     * Holds an AppType value, 0 or 1.
     */
    public static final String COL_TYPE_APP = "app_type";
}
