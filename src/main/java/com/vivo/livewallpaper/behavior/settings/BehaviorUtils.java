/*
 * Static helpers for the behavior wallpaper settings, covering unit conversion, the JSON payload
 * sent to the theme service, and reflective calls to platform methods that may be absent. Others
 * handle layout direction and viewport geometry, and check the current wallpaper, the OS version,
 * the set-wallpaper restriction and the desktop type. The methods share no state; each reads what
 * it needs from the passed Context or from the system. Most failures are caught and become a
 * default such as null, false, "12.0" or no effect.
 */
package com.vivo.livewallpaper.behavior.settings;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.os.FtBuild;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONObject;

import com.vivo.livewallpaper.behavior.util.Logger;

public final class BehaviorUtils {
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The result is truncated, so 2.5 dp at density 3.0 gives 7 px, not 8.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Builds the payload that WorkHandler passes to the theme service's setWallpaper. Target, mode
     * and wallpaper id are nested as an object under behaviorWallpaperApplyData, and the payload
     * asks for the lock screen to be applied and AOD not. It returns null if any put throws, and
     * the caller turns a null or empty string into error -3.
     */
    public static String buildWallpaperJson(int targetStep, int modeId,
                                             int wallpaperId, boolean restartEngine) {
        try {
            JSONObject applyData = new JSONObject();
            applyData.put("target", targetStep);
            applyData.put("modeId", modeId);
            applyData.put("wallpaperId", wallpaperId);
            applyData.put("behaviorType", 1);

            JSONObject wallpaperConfig = new JSONObject();
            wallpaperConfig.put("wallpaperPkgName", "com.vivo.livewallpaper.behavior");
            wallpaperConfig.put("wallpaperName", "com.vivo.livewallpaper.behavior.LiveWallpaperService");
            wallpaperConfig.put("isLiveWallpaper", true);
            wallpaperConfig.put("behaviorWallpaper", true);
            wallpaperConfig.put("behaviorWallpaperApplyLock", true);
            wallpaperConfig.put("behaviorWallpaperApplyAod", false);
            wallpaperConfig.put("behaviorWallpaperApplyAodStyleId", -1);
            wallpaperConfig.put("behaviorWallpaperId", wallpaperId);
            wallpaperConfig.put("behaviorWallpaperApplyData", applyData);
            wallpaperConfig.put("behaviorWallpaperRestartEngine", restartEngine);
            wallpaperConfig.put("behaviorType", 1);

            String result = wallpaperConfig.toString();
            Logger.logDebug("BehaviorUtils", "[setWallpaper] " + result);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * From API 29 up it looks up setNightMode(int) on View, below that on VivoBaseView, and calls
     * it with 0 on targetView. If the class or method is missing, or the call throws, the error is
     * logged and the view is left unchanged.
     */
    public static void setNightMode(View targetView) {
        String className = (Build.VERSION.SDK_INT >= 29)
                ? "android.view.View" : "android.view.VivoBaseView";
        Method nightModeMethod = null;
        try {
            Class<?> viewClass = Class.forName(className);
            nightModeMethod = viewClass.getMethod("setNightMode", int.class);
        } catch (Exception e) {
            Logger.logError("BehaviorUtils",
                    "setNightMode , getMethod fail e: " + e.getMessage());
        }
        if (nightModeMethod != null) {
            try {
                nightModeMethod.invoke(targetView, 0);
            } catch (Exception e) {
                Logger.logError("BehaviorUtils",
                        "setNightMode,invoke e: " + e.getMessage());
            }
        }
    }

    /**
     * Uses the default locale's text direction rather than any view's resolved layout direction,
     * so it reports RTL for an Arabic or Hebrew locale whatever a view is set to.
     */
    public static boolean isRtlLayout() {
        int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        return direction == View.LAYOUT_DIRECTION_RTL;
    }

    // 计算屏幕视口
    public static boolean calcScreenViewport(float screenWidth, float screenHeight, RectF outRect) {
        // On a zero or negative width, outRect is left untouched and false is returned, which also
        // keeps the division below from dividing by zero.
        if (screenWidth <= 0.0f) {
            Logger.logWarn("BehaviorUtils",
                    "[calScreenViewport] ERROR1: screenWidth=" + screenWidth
                            + ", screenHeight=" + screenHeight);
            return false;
        }
        Logger.logDebug("BehaviorUtils",
                "[calScreenViewport]" + "screenWidth=" + screenWidth
                        + ", screenHeight=" + screenHeight);
        outRect.left = 0.0f;
        outRect.right = screenWidth;
        outRect.top = 0.0f;
        outRect.bottom = screenHeight;
        // Only screens taller than wide with a height/width ratio below 2.1444445 are changed. For
        // those the rect is stretched to a 2.2 ratio and centred, so its top goes negative and the
        // top and bottom are cropped. Example: 1080x2160 has ratio 2.0, so newHeight is 2376,
        // offset is 108, top becomes -108 and bottom 2268.
        float heightRatio = screenHeight / screenWidth;
        if (heightRatio > 1.0f && heightRatio < 2.1444445f) {
            Logger.logDebug("BehaviorUtils",
                    "[calScreenViewport] reset video render size(cut top and bottom)");
            float newHeight = screenWidth * 2.2f;
            float offset = (newHeight - screenHeight) / 2.0f;
            outRect.top -= offset;
            outRect.bottom = outRect.top + newHeight;
            return true;
        }
        // Square or landscape screens, and tall screens at or above the ratio, keep the
        // full-screen rect and return false.
        Logger.logDebug("BehaviorUtils", "[calScreenViewport] nothing to do, scale and fill");
        return false;
    }

    /**
     * True only when the active live wallpaper's component is exactly this package's
     * LiveWallpaperService; a static wallpaper gives null info and therefore false.
     */
    public static boolean isBehaviorWallpaperSet(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        if (wallpaperManager == null) {
            return false;
        }
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        if (wallpaperInfo != null) {
            ComponentName componentName = wallpaperInfo.getComponent();
            if ("com.vivo.livewallpaper.behavior".equals(componentName.getPackageName())
                    && "com.vivo.livewallpaper.behavior.LiveWallpaperService"
                    .equals(componentName.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The literal default is returned whenever FtBuild.getOsVersion throws an Exception.
     */
    public static String getOsVersion() {
        String result = "12.0";
        try {
            result = FtBuild.getOsVersion();
        } catch (Exception e) {
            Logger.logError("BehaviorUtils", "getOsVersion error: " + e);
        }
        return result;
    }

    /**
     * Below API 28 no check is made and false is returned. Otherwise it calls
     * UserManager.hasUserRestriction("no_set_wallpaper") through ReflectionUnit. A missing method
     * yields a null result, and unboxing that null throws; the catch handles this like any other
     * failure and leaves false.
     */
    public static boolean isDisallowSetWallpaper(Context context) {
        boolean disallowed = false;
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                UserManager userManager = (UserManager)
                        context.getSystemService(Context.USER_SERVICE);
                Method hasRestriction = ReflectionUnit.findMethod(
                        userManager.getClass(), "hasUserRestriction", String.class);
                disallowed = (boolean) ReflectionUnit.invokeMethod(
                        hasRestriction, userManager, "no_set_wallpaper");
                Logger.logDebug("BehaviorUtils",
                        "isDisallowSetWallpaper result= " + disallowed);
            }
        } catch (Exception e) {
            Logger.logError("BehaviorUtils",
                    "isDisallowSetWallpaper error e = " + e.toString());
        }
        return disallowed;
    }

    /**
     * Reads the system setting current_desktop_type and gives 0 when it is unset.
     */
    public static int getDesktopType(Context context) {
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        return Settings.System.getInt(resolver, "current_desktop_type", 0);
    }
}
