package com.vivo.datashare.permission;

/**
 * A request for one permission of the assistant app, one record of PermissionsTable: it is sent to
 * Constants.PERMISSION_PACKAGE_NAME as json (see GsonTool) in the Constants.EXTRA_PERMISSION_REQUEST
 * extra of the Constants.INTENT_PERMISSION_REQUEST intent.
 */
public class PermissionRequest {

    /**
     * PermissionsTable.COL_APP_ID, the package of the requesting app.
     */
    public String appId;

    /**
     * With plain public fields, the json keys are these field names, so renaming a field changes
     * what the receiver reads.
     */
    public String appName;

    /**
     * A key of PermissionGroup, e.g. PermissionGroup.Sport.KEY_PERMISSION_STEP.
     */
    public String permissionKey;

    public String permissionDescription;

    public int permissionGroup;

    /**
     * An AppType value, 0 or 1.
     */
    public int appType;

    public long requestTime;
}
