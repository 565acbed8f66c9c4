package com.vivo.playersdk.common;

import android.content.Context;

/**
 * Looks the SDK's layouts and view ids up by name in the host app's resources, since the SDK
 * carries no R class of its own. 0 means not found.
 */
public class ResourceHelper {
    private final Context context;

    public ResourceHelper(Context context) {
        this.context = context;
    }

    /**
     * Both lookups search the host app's package, so the name must exist among its resources;
     * otherwise 0.
     */
    public int getLayoutId(String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public int getViewId(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
