package com.vivo.livewallpaper.behavior.data;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import com.android.theme.behavior.BehaviorInfoProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

/**
 * Installs the two host stand-ins of the wallpaper list: the resources package (built with aapt
 * from stubs/com/vivo/livewallpaper/behavior/resources) and the theme app's provider.
 */
public final class HostStandIns {
    public static final String RES_PKG = "com.vivo.livewallpaper.behavior.resources";
    private static final String RES_SRC = "stubs/com/vivo/livewallpaper/behavior/resources/";

    public static void installResourcesPackage(Context context) throws Exception {
        File apk = new File("target/behavior-resources.apk");
        {
            // Needs aapt on the PATH and framework-res.apk at this fixed path. -f overwrites the
            // apk on each call.
            Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", RES_SRC + "AndroidManifest.xml",
                    "-S", RES_SRC + "res", "-A", RES_SRC + "assets",
                    "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                    .inheritIO().start();
            // Failing here keeps a stale or missing apk from being installed.
            if (aapt.waitFor() != 0) {
                throw new IllegalStateException("aapt failed for " + RES_PKG);
            }
        }
        PackageInfo info = new PackageInfo();
        info.packageName = RES_PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = RES_PKG;
        // Both source dirs point at the built apk, which is where the package's resources and
        // assets are read from.
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Deletes the item folders and video copies the tests make (or an earlier run left), then the
     * parent folders that are left empty.
     */
    public static void clearData() {
        BehaviorInfoProvider.deleteTree(new File(BehaviorInfoProvider.ITEM_ROOT + "0/1"));
        BehaviorInfoProvider.deleteTree(new File("/data/bbkcore/behaviorwallpaper/1"));
        // Deepest first: File.delete removes only empty folders, so a parent goes only once its
        // children are gone, and one that still holds other files stays.
        for (String dir : new String[]{BehaviorInfoProvider.ITEM_ROOT + "0", BehaviorInfoProvider.ITEM_ROOT,
                "/data/bbkcore/bbkthemeres", "/data/bbkcore/behaviorwallpaper", "/data/bbkcore", "/data"}) {
            new File(dir).delete();
        }
    }

    /**
     * The topmost of /data and /data/bbkcore that is missing now, for deleteMade after the test.
     */
    public static File missingDataRoot() {
        File data = new File("/data");
        // Gives /data when it is missing, else /data/bbkcore when that is missing, else null,
        // which deleteMade ignores.
        return !data.exists() ? data : new File(data, "bbkcore").exists() ? null : new File(data, "bbkcore");
    }

    public static void deleteMade(File file) {
        if (file != null) {
            BehaviorInfoProvider.deleteTree(file);
        }
    }

    /**
     * Writes a downloaded item's description.xml where WallpaperMetaDataHandler scans for it.
     */
    public static void writeDescription(int folderId, int innerId) throws Exception {
        File dir = new File(BehaviorInfoProvider.ITEM_ROOT + "0/1/" + folderId);
        // The folder id and the inner id in the file may differ; one test relies on that.
        dir.mkdirs();
        Files.write(new File(dir, "description.xml").toPath(), ("<theme><uid>9</uid><innerid>" + innerId
                + "</innerid><behaviortype>1</behaviortype><name>item" + innerId + "</name></theme>").getBytes());
    }

    public static BehaviorInfoProvider registerThemeProvider() {
        ProviderInfo info = new ProviderInfo();
        info.authority = BehaviorInfoProvider.AUTHORITY;
        // Created under AUTHORITY so resolver calls to that authority reach it.
        return Robolectric.buildContentProvider(BehaviorInfoProvider.class).create(info).get();
    }
}
