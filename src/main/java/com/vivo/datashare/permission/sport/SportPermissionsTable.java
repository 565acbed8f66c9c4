package com.vivo.datashare.permission.sport;

import android.net.Uri;

import com.vivo.datashare.permission.PermissionsTable;

/**
 * class corresponding to sport_permission table. it corresponding column refer
 * to PermissionsTable.java
 */
public class SportPermissionsTable extends PermissionsTable {

    /**
     * table name
     */
    public static final String TABLE_NAME = "sport_permission";

    /**
     * content uri
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.vivo.assistant.PermissionProvider/" + TABLE_NAME);

}
