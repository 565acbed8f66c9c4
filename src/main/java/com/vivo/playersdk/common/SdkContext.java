package com.vivo.playersdk.common;

import android.content.Context;

/**
 * Keeps the SDK-wide application context, set by PlaySDKConfig.init.
 */
public final class SdkContext {
    private static Context sContext;

    private SdkContext() {
    }

    public static void init(Context context) {
        // Only the application context is kept, so a passed Activity is not held.
        sContext = context.getApplicationContext();
    }
}
