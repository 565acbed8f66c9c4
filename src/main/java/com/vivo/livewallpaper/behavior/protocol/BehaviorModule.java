/*
 * Builds one descriptor per installed behavior-wallpaper package from the meta-data that package
 * declares in its manifest. createModule first fills a process-wide weight table (built-in
 * defaults, then overrides from a JSON asset), then reads the package's application info; the
 * table's weight takes precedence over any declared weight. Only system apps that declare both a
 * wallpaper authority and a behavior type yield a module, and every other case returns null. The
 * preinstalled inner list and the wallpaper info bean are fetched lazily through
 * BehaviorWallpaperUtilsV20 on first request and kept on the instance.
 */
package com.vivo.livewallpaper.behavior.protocol;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BehaviorModule {
    private static final boolean DEBUG = true;
    private static final String TAG = "BehaviorModule";

    /**
     * Static and shared by all modules; filled by initWeightMap and consulted by createModuleInfo
     * to override declared weights.
     */
    private static HashMap<String, Integer> mResWeightMap = new HashMap<>();

    /**
     * 从造型元素APP的AndroidManifest.xml中读取的该造型的定义信息
     */
    private int supportOnline;
    /**
     * Kept as-is when the manifest omits behavior_support_online_res_version.
     */
    private int supportOnlineResVersion = 1000;
    private String preInstallInnersPrefix;
    private String settingAction;
    private String wallpaperCodeName;

    private String pkgName;
    private String authorities;
    private int behaviorType;
    private int weight;

    /**
     * Stays null until getPreInstallInners first runs, then holds the cached result.
     */
    private ArrayList<Integer> preInstallInners; // 预装内置壁纸
    private ArrayList<Integer> unDownloadedInners; // 未下载的内置壁纸
    private ArrayList<Integer> downloadedInners; // 远程下载的壁纸

    /**
     * Null until getWallpaperInfo loads and caches it.
     */
    private BehaviorWallpaperInfoBean info; // 内置壁纸信息
    private String wallpaperName; // 壁纸名称

    protected BehaviorModule() {
    }

    /**
     * Loads the weight table before reading meta-data, because createModuleInfo looks up weights
     * in it. Package names not containing the behavior prefix return null without touching the
     * package manager.
     */
    public static BehaviorModule createModule(Context context, String pkgName) {
        initWeightMap();

        LogUtils.d(TAG, "[createModule] START:" + pkgName);

        BehaviorModule module = null;
        if (pkgName.contains("com.vivo.livewallpaper.behavior")) {
            module = createModuleInfo(context, pkgName);
        }


        LogUtils.d(TAG, "[createModule] END:" + pkgName);


        return module;
    }

    /**
     * @param pkgName 造型元素APP的包名
     * @return 读取造型元素APP声明的信息，非系统应用或缺少必要声明时返回null
     */
    public static BehaviorModule createModuleInfo(Context context, String pkgName) {
        // Null or empty names give no module.
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }

        BehaviorModule info = new BehaviorModule();

        info.pkgName = pkgName;
        info.supportOnline = 0;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // Non-system packages are rejected before any meta-data is read.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) { // only use system
                return null;
            }

            // If the package has no meta-data bundle, this call throws and the catch below turns
            // it into a null result; an unknown package name ends there the same way.
            if (applicationInfo.metaData.containsKey("behavior_wallpaper")) {
                info.authorities = applicationInfo.metaData.getString("behavior_wallpaper");
                if (applicationInfo.metaData.containsKey("behavior_type")) {
                    info.behaviorType = applicationInfo.metaData.getInt("behavior_type");
                } else {
                    return null;
                }
                // Weight precedence is the table entry, then the declared
                // behavior_wallpaper_weight, then 0; for example a package listed in the table
                // with 3 gets 3 even if its manifest declares another weight.
                if (mResWeightMap.containsKey(pkgName)) {
                    info.weight = mResWeightMap.get(pkgName);
                } else if (applicationInfo.metaData.containsKey("behavior_wallpaper_weight")) {
                    info.weight = applicationInfo.metaData.getInt("behavior_wallpaper_weight");
                } else {
                    info.weight = 0;
                }
                // The remaining keys are optional; absent ones leave supportOnline at 0, the
                // resource version at 1000 and the strings null.
                if (applicationInfo.metaData.containsKey("behavior_wallpaper_support")) {
                    info.supportOnline = applicationInfo.metaData.getInt("behavior_wallpaper_support");
                }
                if (applicationInfo.metaData.containsKey("behavior_pre_install_inners_prefix")) {
                    info.preInstallInnersPrefix = applicationInfo.metaData.getString("behavior_pre_install_inners_prefix");
                }
                if (applicationInfo.metaData.containsKey("behavior_support_online_res_version")) {
                    info.supportOnlineResVersion = applicationInfo.metaData.getInt("behavior_support_online_res_version");
                }
                if (applicationInfo.metaData.containsKey("behavior_setting_action")) {
                    info.settingAction = applicationInfo.metaData.getString("behavior_setting_action");
                }
                if (applicationInfo.metaData.containsKey("behavior_wallpaper_code_name")) {
                    info.wallpaperCodeName = applicationInfo.metaData.getString("behavior_wallpaper_code_name");
                }
            } else {
                return null;
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "read author fail:" + e.getMessage());
            return null;
        }

        return info;
    }

    /**
     * Runs its body only while the table is empty, so the defaults and the asset are normally read
     * once per process.
     */
    private static void initWeightMap() {
        if (mResWeightMap.isEmpty()) {
            mResWeightMap.put("com.vivo.livewallpaper.behavior", 1);
            mResWeightMap.put("com.vivo.livewallpaper.behavioriqoo", 2);
            mResWeightMap.put("com.vivo.livewallpaper.behaviorcity", 3);
            mResWeightMap.put("com.vivo.livewallpaper.behaviormountain", 4);
            mResWeightMap.put("com.vivo.livewallpaper.behaviorlight", 5);

            // Overrides come from custom/weight_config.json in the resources package, expected as
            // an array of objects with a string key and an int value; they are put after the
            // defaults, so a matching key replaces the built-in weight.
            byte[] buffer = new byte[4096];
            String weightConfigJsonStr = BehaviorWallpaperUtilsV20.getInstance().readAssetsJsonStr(
                    "com.vivo.livewallpaper.behavior.resources", "custom/weight_config.json", buffer);
            if (weightConfigJsonStr != null) {
                try {
                    JSONArray root = new JSONArray(weightConfigJsonStr);
                    for (int i = 0; i < root.length(); i++) {
                        JSONObject config = root.getJSONObject(i);
                        mResWeightMap.put(config.getString("key"), config.getInt("value"));
                    }
                } catch (Exception e) {
                    LogUtils.i(TAG, "[initWeightMap] fail to parse json");
                }
            }
            for (String key : mResWeightMap.keySet()) {
                LogUtils.i(TAG, "[initWeightMap] key: " + key + ", value=" + mResWeightMap.get(key));
            }
        }
    }

    /**
     * Stores the display name on the given module and reports success unconditionally.
     */
    public static boolean updateWallpaperName(BehaviorModule module, String wallpaperName) {
        module.wallpaperName = wallpaperName;
        return true;
    }

    public String getAuthorities() {
        return authorities;
    }

    public int getBehaviorType() {
        return behaviorType;
    }

    public String getPackageName() {
        return pkgName;
    }

    /**
     * The first call asks the utils for inner ids matching this module's behavior type and
     * declared prefix; later calls return the same list.
     */
    public ArrayList<Integer> getPreInstallInners() {
        if (preInstallInners == null) {
            preInstallInners = BehaviorWallpaperUtilsV20.getInstance().getPreInstallInners(
                    behaviorType, preInstallInnersPrefix);
            LogUtils.d(TAG, "[getPreInstallInners]" + preInstallInnersPrefix +
                    ", [" + TextUtils.join(",", preInstallInners) + "]");
        }
        return preInstallInners;
    }

    public String getSettingAction() {
        return settingAction;
    }

    public int getSupportOnline() {
        return supportOnline;
    }

    public int getSupportOnlineResVersion() {
        return supportOnlineResVersion;
    }

    public String getWallpaperCodeName() {
        return wallpaperCodeName;
    }

    /**
     * Lazy like getPreInstallInners; relies on authorities, pkgName and behaviorType already set
     * by createModuleInfo.
     */
    public BehaviorWallpaperInfoBean getWallpaperInfo() {
        if (info == null) {
            info = BehaviorWallpaperUtilsV20.getInstance().getWallpaperInfo(
                    authorities, pkgName, behaviorType);
            LogUtils.d(TAG, "[getWallpaperInfo]" + pkgName);
        }
        return info;
    }

    public int getWeight() {
        return weight;
    }


}
