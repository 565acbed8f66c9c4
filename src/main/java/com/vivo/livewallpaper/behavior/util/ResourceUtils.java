/*
 * Installs built-in wallpaper videos from a separate resource package into app data.
 * scanInnerResources reads that package's video_config string array and turns entries such as
 * "video_3" into ids such as "3". It copies the asset for each positive numeric id through
 * copyFlowerFile, then sets permissions recursively on the data root with makeFilesAccessible.
 * Failures are logged rather than thrown, and getResContext and getVideoArrayFromRes return null
 * instead.
 */
package com.vivo.livewallpaper.behavior.util;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.livewallpaper.behavior.WallpaperApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class ResourceUtils {

    public static String videoPrefix = "video_";
    private static String videoArrayInRes = "video_config";
    /**
     * 默认内置的video array。
     */
    private static String[] defaultVideoNames = {"video_1", "video_2", "video_3", "video_4", "video_5", "video_6", "video_7", "video_8"};


    /**
     * 获取资源包上下文
     */
    public static Context getResContext(Context context, String pkgName) {
        Context resContext = null;
        try {
            // Including the package's code lets its resources and assets be read; any failure,
            // such as the package not being installed, leaves null.
            resContext = context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
        } catch (Exception e) {
            Logger.logError("ResUtils", " getResContext fail: " + e);
        }
        return resContext;
    }

    public static void scanInnerResources() {
        Context appContext = WallpaperApplication.getAppContext();
        Context resContext = getResContext(appContext, "com.vivo.livewallpaper.behavior.resources");

        try {
            String[] innerResourceItems = getInnerResourceItems(appContext);
            // With no entries there is nothing to copy, and the permission pass is skipped too.
            if (innerResourceItems == null || innerResourceItems.length == 0) {
                return;
            }
            Logger.logDebug("ResUtils", "getInnerResourceItems: " + Arrays.toString(innerResourceItems));

            for (String resId : innerResourceItems) {
                // An empty string passes this check, but parseInt then fails, resIdInt stays -1
                // and the entry is skipped; digit strings too large for int are skipped the same
                // way.
                if (TextUtils.isDigitsOnly(resId)) {
                    int resIdInt = -1;
                    try {
                        resIdInt = Integer.parseInt(resId);
                    } catch (Exception e) {
                        Logger.logError("ResUtils", "scanInnerFiles, but get id failed");
                    }
                    if (resIdInt > 0) {
                        // The app id is always 1 here, so every video lands in the 1 subdirectory.
                        copyFlowerFile(resContext, 1, resIdInt);
                    }
                } else {
                    Logger.logError("ResUtils", "scanInnerFiles, but not digital");
                }
            }

            File root = new File("/data/bbkcore/behaviorwallpaper/");
            // This runs after all copies, so newly created directories and files get the same
            // permissions.
            makeFilesAccessible(root);
        } catch (Exception e) {
            Logger.logError("ResUtils", "scanInnerFiles, error");
        }
    }

    public static void copyFlowerFile(Context context, int appID, int resId) {
        long startCopy = SystemClock.elapsedRealtime();
        try {
            String dataRootRes = "behavior";
            String dataRoot = "/data/bbkcore/behaviorwallpaper";

            // For appID 1 and resId 3 this reads the asset behavior/1/3/behavior/video.mp4 and
            // writes video_3.mp4 into the 1 subdirectory of the data root.
            String iconToRes = dataRootRes + "/" + appID + "/" + resId + "/behavior/";
            String iconTo = dataRoot + "/" + appID + "/";


            File dir = new File(iconTo);
            if (dir.exists() || !dir.mkdirs()) {
                Logger.logWarn("ResUtils", "[copyFlowerFile] dir.exists()=" + dir.exists());
            }

            long copystart = SystemClock.elapsedRealtime();
            String videoFilePath = iconTo + "video_" + resId + ".mp4";
            File videoFile = new File(videoFilePath);
            // An existing file is never overwritten; a copy that fails is deleted, so the next scan
            // copies it again.
            if (!videoFile.exists()) {
                try (InputStream inputStream = context.getAssets().open(iconToRes + "video.mp4");
                     FileOutputStream fileOutputStream = new FileOutputStream(videoFilePath)) {
                    byte[] bytes = new byte[8 * 1024];

                    int length;
                    // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
                    while ((length = inputStream.read(bytes)) > 0) {
                        fileOutputStream.write(bytes, 0, length);
                    }
                } catch (IOException e) {
                    videoFile.delete();
                    throw e;
                }
            }
            // The copy time is logged even when the file already existed and nothing was copied.
            long endCopy = SystemClock.elapsedRealtime();
            Logger.logDebug("ResUtils", "[copyFlowerFile] " + resId + ": video copyTime =" + (endCopy - copystart));
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logError("ResUtils", "[copyFlowerFile]" + resId + " error.");
        }

        long end = SystemClock.elapsedRealtime();
        Logger.logDebug("ResUtils", "[copyFlowerFile] " + resId + ": T=" + (end - startCopy));
    }

    public static void makeFilesAccessible(File root) {
        // Everyone may read and traverse each entry, while the two setWritable calls leave write
        // permission to the owner only.
        root.setExecutable(true, false);
        root.setReadable(true, false);
        root.setWritable(false, false);
        root.setWritable(true, true);

        // A directory named .dwd gets these permissions itself, but its contents are not visited.
        if (root.isDirectory() && !".dwd".equals(root.getName())) {
            File[] files = root.listFiles();
            if (files != null) {

                for (File file : files) {
                    makeFilesAccessible(file);
                }
            }
        }
    }

    /**
     * 获取本地资源
     */
    public static String[] getInnerResourceItems(Context context) {
        Logger.logDebug("ResUtils", "[getInnerResourceItems]");

        long start = SystemClock.elapsedRealtime();

        String innerRootDir = "com.vivo.livewallpaper.behavior.resources";
        Context resContext = ResourceUtils.getResContext(context, innerRootDir);
        String[] items = getVideoArrayFromRes(resContext, innerRootDir);
        if (items == null) {
            Logger.logError("ResUtils", "[getInnerResourceItems] itemNames is null");
            return null;
        }


        String[] output = new String[items.length];
        for (int i = 0; i < output.length; i++) {
            // Each item must be at least as long as the prefix; a shorter one throws here, and in
            // scanInnerResources that ends the whole scan.
            output[i] = items[i].substring(ResourceUtils.videoPrefix.length());
        }

        long end = SystemClock.elapsedRealtime();
        Logger.logDebug("ResUtils", "[getInnerResourceItems] T=" + (end - start));

        return output;
    }

    private static String[] getVideoArrayFromRes(Context context, String pkgName) {
        // getResContext returns null when it fails, so a missing package ends the lookup here.
        if (context == null) {
            return null;
        }

        try {
            // A missing array yields id 0, getStringArray then throws, and the catch returns null.
            int stringArrayID = context.getResources().getIdentifier(videoArrayInRes, "array", pkgName);
            String[] items = context.getResources().getStringArray(stringArrayID);

            Logger.logDebug("ResUtils", "getVideoArrayFromRes: items size: " + items.length);

            return items;
        } catch (Exception e) {
            Logger.logError("ResUtils", " getVideoArrayFromRes fail: " + e);
        }
        return null;
    }

}
