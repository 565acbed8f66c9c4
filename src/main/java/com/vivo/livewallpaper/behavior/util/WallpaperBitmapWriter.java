/*
 * Saves a wallpaper bitmap to one fixed file in a shared background directory, and separately
 * sends a broadcast announcing a wallpaper change. saveBitmap creates the directory if it is
 * missing and opens its permissions through setAllPermissions. It then truncates the target file,
 * compresses the bitmap into it and syncs the descriptor before closing. All members are static
 * and no instance state is kept.
 */
package com.vivo.livewallpaper.behavior.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class WallpaperBitmapWriter {
    public static String BACKGROUND_DIR = "/data/bbkcore/background/";
    /**
     * Built from BACKGROUND_DIR once, when the class is initialised, so a later assignment to that
     * non-final field does not move the target file.
     */
    public static final String WALLPAPER_PNG_PATH = BACKGROUND_DIR + "livewallpaper.png";
    private static String TAG = "WriteBitmapUtil";

    /**
     * Directories get execute (search) permission for all users, and every entry becomes readable
     * by all but writable only by its owner. The walk recurses into subdirectories except one
     * named ".dwd", which still gets its own bits changed but whose contents are left untouched.
     */
    private static void setAllPermissions(File targetFile) {
        if (targetFile.isDirectory()) {
            targetFile.setExecutable(true, false);
        }
        targetFile.setReadable(true, false);
        targetFile.setWritable(true, true);
        if (targetFile.isDirectory() && !".dwd".equals(targetFile.getName())) {
            File[] files = targetFile.listFiles();
            // listFiles returns null when the directory cannot be listed; the walk then stops at
            // this level without error.
            if (files == null) return;
            int length = files.length;
            for (int i = 0; i < length; i++) {
                setAllPermissions(files[i]);
            }
        }
    }

    public static void sendChangedBroadcast(Context context) {
        Intent intent;
        // API 24 and later use the custom action and older releases use the platform's
        // wallpaper-changed action; both intents carry the same two extras.
        if (Build.VERSION.SDK_INT >= 24) {
            intent = new Intent("com.vivo.action.livewallpaper.changed");
        } else {
            intent = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
        }
        intent.putExtra("lock", 1);
        intent.putExtra("fromwallpaper", 1);
        try {
            context.sendBroadcast(intent);
            Log.i(TAG, "sendBroadcast success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap to WALLPAPER_PNG_PATH, replacing what was there, and syncs it to disk.
     * Returns false for a null bitmap, a failed compression or any I/O error.
     */
    public static boolean saveBitmap(Bitmap bitmap) {
        ParcelFileDescriptor fdLock = null;
        ParcelFileDescriptor.AutoCloseOutputStream autoCloseOutputStream = null;
        boolean success = false;
        if (bitmap == null) {
            Log.i(TAG, "Error saveLiveWallpaperPre : bmp is null");
            return false;
        }
        Log.i(TAG, "saveLiveWallpaperPre, by bitmap");
        File lockFile = new File(WALLPAPER_PNG_PATH);
        try {
            // Permissions are set only on the immediate parent, and only when this save is the one
            // creating it; an existing directory is left as it is.
            if (!lockFile.getParentFile().exists()) {
                lockFile.getParentFile().mkdirs();
                setAllPermissions(lockFile.getParentFile());
            }
            Log.i(TAG, "saveLiveWallpaperPre, lockFile:" + lockFile);
            fdLock = ParcelFileDescriptor.open(lockFile, ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_READ_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
            if (fdLock != null) {
                // Set after open because MODE_CREATE may have just created the file with default
                // permissions.
                lockFile.setReadable(true, false);
                lockFile.setWritable(true, true);
                autoCloseOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(fdLock);
                boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, autoCloseOutputStream);
                // The sync runs before the closes in finally so the bytes reach storage. If sync
                // throws, the IOException branch leaves success false even though compression
                // succeeded.
                autoCloseOutputStream.getFD().sync();
                success = compressed;
            }
        } catch (FileNotFoundException fne) {
            fne.printStackTrace();
        } catch (IOException io) {
            io.printStackTrace();
        } finally {
            // The stream is closed before its descriptor, and both calls run on every exit path,
            // whether the save succeeded or threw.
            IoUtils.closeQuietly(autoCloseOutputStream);
            IoUtils.closeQuietly(fdLock);
        }
        return success;
    }
}
