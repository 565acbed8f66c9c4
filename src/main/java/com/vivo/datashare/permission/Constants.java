package com.vivo.datashare.permission;

public class Constants {

    //-----------------------------------------------------------------------------------------------
    // Permission constants

    /**
     * The request code used to request permission through system interface.
     * Note : the application must implement the method onRequestPermissionResult to
     *        wait for the permission acquired callback.
     */
    public static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Result values for a permission check; 0, 1 and 2 must stay distinct.
     */
    public static final int PERMISSION_DENIED = 0;

    public static final int PERMISSION_GRANTED = 1;

    /**
     * The permission is forbidden in settings, only if user open it can be use
     */
    public static final int PERMISSION_FORBIDEN = 2;

    //-----------------------------------------------------------------------------------------------

    public static final int TYPE_APP = 0;

    /**
     * Same values as AppType; a change here must be made there too.
     */
    public static final int TYPE_QUICK_APP = 1;

    //-----------------------------------------------------------------------------------------------

    public static final String PERMISSION_PACKAGE_NAME = "com.vivo.assistant";

    /**
     * Action string for the permission request intent, sent to the package named above.
     */
    public static final String INTENT_PERMISSION_REQUEST = "com.vivo.motionrecognition.aiscence.security.authorization";

    /**
     * Extra key under which the request is carried in that intent.
     */
    public static final String EXTRA_PERMISSION_REQUEST = "permission_request";

    /**
     * Invoke class name of the vivoassist app in order to realize passive authorization
     */
    public static final String PERMISSION_CLASS_NAME = "com.vivo.assistant.securitypermiss.AbsSecurityPermissionsCompatActivity";

    /**
     * Class name to jump to the permission manager interface
     */
    public static final String AUTHORIZATION_CLASS_NAME = "com.vivo.assistant.securitypermiss.AuthorizationManagementActivity";

}
