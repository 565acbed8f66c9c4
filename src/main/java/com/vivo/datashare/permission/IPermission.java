package com.vivo.datashare.permission;

import android.content.Context;

import java.util.ArrayList;

/**
 * T is bound to PermissionRequest so each implementation can work with its own request subtype.
 */
public interface IPermission<T extends PermissionRequest> {

    /**
     * Returns one of the Constants.PERMISSION_* values.
     */
    public int checkPermission(Context context, String callingPackage, String permission);

    /**
     * Checks a single request object instead of a package and permission string.
     */
    public int checkPermission(Context context, T request);

    public void requestPermission(Context context, T request);

    /**
     * Requests several permissions in one call; the list is typed as ArrayList, not List.
     */
    public void requestPermission(Context context, ArrayList<T> requestsList);

    public void requestAllPermission(Context context);

    /**
     * Jump to vivoassist permission setting interface (apply, open or close the permission
     * in the interface); if the application is added/opened, the application can directly
     * obtain the permission in its background, otherwise it will be illegal when calling
     * ReadSportData interfaces(application source code optimization may also cause permission
     * acquisition failure).
     */
    public void jumpToPermissionManager(Context context);
}
