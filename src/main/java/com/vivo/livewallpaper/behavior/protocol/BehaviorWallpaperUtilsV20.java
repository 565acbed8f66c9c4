package com.vivo.livewallpaper.behavior.protocol;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class BehaviorWallpaperUtilsV20 {
    private static final String TAG = "BehaviorWallpaperUtilsV2";

    public static final String KEY_PREPARE_APPLY_PARAM = "prepare_apply_param";
    public static final String KEY_GET_CURRENT_STATE = "get_current_state";
    public static final String KEY_SET_TARGET = "set_target";
    public static final String KEY_WALLPAPER_INFO = "wallpaper_info";
    public static final String KEY_SET = "set";

    public static final String RES_PACKAGE_NAME = "com.vivo.livewallpaper.behavior.resources";

    private static final String ARRAY_TYPE = "array";
    /**
     * Guards only the creation of the singleton in getInstance.
     */
    private static Object mLock = new Object();
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile BehaviorWallpaperUtilsV20 mInstance = null;
    /**
     * True from a successful startListener until stopListener or destroy, so the observer is
     * registered at most once.
     */
    private boolean mIsListening = false;
    private Context mAppContext = null;
    private String mCallPkgName;
    private Callback mCallback;
    /**
     * Shared 4096-byte buffer for readWallpaperInfo. Because a read that fills it is rejected, a
     * wallpaper_info.json must be under 4096 bytes to be used.
     */
    private byte[] readWallpaperInfoBuffer = new byte[4096];

    public static final String CALL = "call";
    /**
     * Name of the column read from the first row of every provider reply in call.
     */
    public static String COLUMNNAME = "SPCOLUMNNAME";

    /**
     * Package contexts keyed by package name, so createPackageContext runs once per package; init
     * and destroy empty it.
     */
    private HashMap<String, Context> mPkgContextMap = new HashMap<>();
    /**
     * The Handler is built on the Looper of the thread that first calls getInstance, so onChange
     * runs on that thread. The observer reads no state itself, so the callback must call
     * getCurrentState to learn what changed.
     */
    private ContentObserver mGlobeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            if (mCallback != null) {
                mCallback.onBehaviorWallpaperStateChanged();
            }
        }
    };

    public static BehaviorWallpaperUtilsV20 getInstance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new BehaviorWallpaperUtilsV20();
                }
            }
        }

        return mInstance;
    }

    /**
     * Only the first call with a non-null context takes effect. Later calls are ignored until
     * destroy resets mAppContext to null.
     */
    public void init(Context context) {
        LogUtils.d(TAG, "[init]:");

        if (mAppContext != null) {
            LogUtils.i(TAG, "[init]: app context is not null, don't need to init");
            return;
        }

        if (context == null) {
            return;
        }

        mAppContext = context;
        mCallPkgName = mAppContext.getPackageName();

        // Drops contexts cached under an earlier context, so packages are resolved again against
        // the new one.
        mPkgContextMap.clear();
    }

    /**
     * Reverses init and startListener. Afterwards init can store a new context.
     */
    public void destroy() {
        LogUtils.d(TAG, "[destroy]:");

        if (mAppContext == null) {
            return;
        }

        if (mIsListening) {
            mAppContext.getContentResolver().unregisterContentObserver(mGlobeObserver);
        }

        mAppContext = null;
        mIsListening = false;
        mCallback = null;
        mPkgContextMap.clear();
    }

    /**
     * Holds a single callback, so a new call replaces the previous one, and null stops
     * notifications.
     */
    public void setListener(Callback callback) {
        LogUtils.d(TAG, "[addListener]:");
        mCallback = callback;
    }

    /**
     * Needs init first. It returns false without a context and returns true when the observer is
     * already registered.
     */
    public boolean startListener() {
        LogUtils.d(TAG, "[startListener]");

        if (mAppContext == null) {
            LogUtils.e(TAG, "[startListener] context is null");
            return false;
        }

        //防止下重复注册
        if (mIsListening) {
            LogUtils.i(TAG, "[startListener] context is null");
            return true;
        }

        // The true argument also delivers changes for URIs below the notify setting's URI.
        mAppContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("behavior_livewallpaper_state_notify"),
                true,
                mGlobeObserver);
        mIsListening = true;
        return true;
    }

    /**
     * Unregisters only when registered and always clears the flag, so a later startListener
     * registers again.
     */
    public void stopListener() {
        LogUtils.d(TAG, "[stopListener]:");

        if (mAppContext == null) {
            LogUtils.e(TAG, "[stopListener] context is null");
        }

        if (mIsListening) {
            mAppContext.getContentResolver().unregisterContentObserver(mGlobeObserver);
        }

        mIsListening = false;
    }

    /**
     * Builds a list of preinstalled ids from the string array resource named itemName + "_config"
     * in the resources package. Each entry must start with itemName + "_", and the rest is parsed
     * as an int. For example, itemName "clock" looks up array "clock_config", and its entry
     * "clock_12" yields 12.
     */
    public ArrayList<Integer> getPreInstallInners(int kind, String itemName) {
        LogUtils.d(TAG, "[getPreInstallInners]");

        long startTime = SystemClock.elapsedRealtime();

        String innerPrefixName = itemName + "_";
        ArrayList<Integer> innerList = new ArrayList<Integer>(32);
        Context dstContext = getContextFromPackageName(mAppContext, RES_PACKAGE_NAME);
        String[] innerItems = getInnersArrayFromRes(dstContext, RES_PACKAGE_NAME, innerPrefixName);

        // A missing package or array gives an empty list rather than null.
        if (innerItems == null) {
            LogUtils.e(TAG, "[getPreInstallInners] itemNames is null");
            return innerList;
        }

        try {
            for (int j = 0; j < innerItems.length; j++) {
                // A failing entry ends the loop, but ids parsed before it stay in the returned
                // list.
                innerList.add(Integer.parseInt(innerItems[j].substring(innerPrefixName.length())));
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "[getPreInstallInners] get pre-install inner items, but get id failed");
        }

        long time = SystemClock.elapsedRealtime() - startTime;
        LogUtils.d(TAG, "[getPreInstallItems] T=" + time);

        return innerList;
    }

    /**
     * Tries the asset files first: custom/<index>/ in the resources package, then the wallpaper's
     * own package. The provider is asked only when neither source gives a parsed bean. Null means
     * no context, an empty reply, or JSON that Gson cannot parse.
     */
    public BehaviorWallpaperInfoBean getWallpaperInfo(String authority, String packageName, int index) {
        LogUtils.d(TAG, "[getWallpaperInfo]:");

        if (mAppContext == null) {
            LogUtils.e(TAG, "[getWallpaperInfo] context is null");
            return null;
        }

        // 如果可以从Assets读到，则优先用
        BehaviorWallpaperInfoBean info = readWallpaperInfo(packageName, index);
        if (info != null) {
            return info;
        }

        // 否则通过 provider 查询
        String infoStr = call(authority, KEY_WALLPAPER_INFO, null);
        if (TextUtils.isEmpty(infoStr)) {
            return null;
        }

        return getWallpaperInfoBeanFromJsonString(infoStr);
    }

    /**
     * Sends the caller package, behavior type, wallpaper id and both flags as JSON under
     * KEY_PREPARE_APPLY_PARAM and returns the provider's reply unchanged. A JSON failure or a
     * missing context is logged and gives null.
     */
    public String prepareApplyParam(String authority, int behaviorType, int wallpaperId, boolean enableAod, boolean supportRestartEngine) {
        LogUtils.d(TAG, "[prepareApplyParam]:");
        String result;

        if (mAppContext != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("callPkgName", mAppContext.getPackageName());
                object.put("behaviorType", behaviorType);
                object.put("wallpaperId", wallpaperId);
                object.put("applyAod", enableAod);
                object.put("supportRestartEngine", supportRestartEngine);

                return call(authority, KEY_PREPARE_APPLY_PARAM, object.toString());
            } catch (Exception e) {
                result = e.getMessage() + "";
            }
        } else {
            result = "[prepareApplyParam] context is null";
        }

        LogUtils.e(TAG, result);
        return null;
    }

    /**
     * param is stored under the "param" key. The method reports success only if the provider
     * replies exactly "true"; any other reply, null or exception gives false.
     */
    public boolean set(String authority, Object param) {
        LogUtils.d(TAG, "[set]:");

        if (mAppContext == null) {
            LogUtils.e(TAG, "[set] context is null");
            return false;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("callPkgName", mAppContext.getPackageName());
            object.put("param", param);
            String str = call(authority, KEY_SET, object.toString());
            if ("true".equals(str)) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage() + "");
        }

        return false;
    }

    /**
     * behaviorType is fixed at 1, and modeId and target are sent as modeId and modeValue. Success
     * again requires the reply "true".
     */
    public boolean setTarget(String authority, int modeId, int target) {
        LogUtils.d(TAG, "[setTarget]:");

        if (mAppContext == null) {
            LogUtils.e(TAG, "[setTarget] context is null!" + mCallPkgName);
            return false;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("callPkgName", mAppContext.getPackageName());
            object.put("behaviorType", 1);
            object.put("modeId", modeId);
            object.put("modeValue", target);
            String str = call(authority, KEY_SET_TARGET, object.toString());
            if ("true".equals(str)) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage() + "");
        }

        return false;
    }

    /**
     * Returns null before reading settings when no live wallpaper is set. userData is used only on
     * the provider path.
     */
    public BehaviorStateBean getCurrentState(boolean allowCommonOnly, HashMap<String, Object> userData) {
        LogUtils.d(TAG, "[getCurrentState]START: call name is " + mCallPkgName);

        if (mAppContext == null) {
            LogUtils.e(TAG, "[getCurrentState] context is null");
            return null;
        }

        String wallpaperName = getCurrentLiveWallpaperName(mAppContext);
        if (TextUtils.isEmpty(wallpaperName)) {
            LogUtils.i(TAG, "[getCurrentState]fail to get live wallpaper name");
            return null;
        }

        // 先从 settings 中获取 state，优先级如下：
        // 1. 完整的 behavior state 直接返回；
        // 2. 仅有 common state 且允许时返回；
        // 3. 都不满足通过 getCurrentStateFromProvider 处理
        String stateStr = Settings.System.getString(mAppContext.getContentResolver(),
                "behavior_livewallpaper_state");
        if (TextUtils.isEmpty(stateStr)) {
            LogUtils.i(TAG, "[getCurrentState]fail to get behavior live wallpaper state string");
        } else {
            LogUtils.i(TAG, "[getCurrentState] state is :" + stateStr);

            BehaviorStateBean currentState = getStateBeanFromJsonString(stateStr);
            if (currentState == null) {
                LogUtils.i(TAG, "[getCurrentState]fail to get behavior live wallpaper state bean");
            } else if (!wallpaperName.equals(currentState.common.pkgName)) {
                LogUtils.i(TAG, "[getCurrentState]fail to check current behavior live wallpaper state: "
                        + "current wallpaper is " + wallpaperName +
                        ", state is " + currentState.common.pkgName);
            } else if (!currentState.onlyCommon) {
                return currentState;
            } else if (allowCommonOnly) {
                LogUtils.i(TAG, "[getCurrentState] only common");
                return currentState;
            }
        }

        // Reached when the setting is empty, unparsable, for another package, or common-only
        // without allowCommonOnly.
        return getCurrentStateFromProvider(wallpaperName, userData);
    }

    /**
     * Resolves the provider authority from the "behavior_wallpaper" meta-data of the wallpaper's
     * package, and only for package names containing the behavior wallpaper prefix. It sends the
     * caller package plus every userData entry as JSON and parses the reply into a state bean.
     */
    public BehaviorStateBean getCurrentStateFromProvider(String wallpaperName, HashMap<String, Object> userData) {
        Context context = mAppContext;
        String authority = null;
        try {
            //only behavior wallpaper call
            if (wallpaperName.contains("com.vivo.livewallpaper.behavior")) {
                ApplicationInfo wallpapercAppInfo  = context.getPackageManager().getApplicationInfo(wallpaperName, PackageManager.GET_META_DATA);
                if (wallpapercAppInfo.metaData.containsKey("behavior_wallpaper")) {
                    authority = wallpapercAppInfo.metaData.getString("behavior_wallpaper");
                } else {
                    LogUtils.i(TAG, "[getCurrentStateFromProvider]fail to get behavior live wallpaper authorities");
                    return null;
                }
            } else {
                LogUtils.i(TAG, "[getCurrentStateFromProvider] " + wallpaperName + " is not behavior wallpaper");
                return null;
            }
        } catch (Exception e) {}

        LogUtils.i(TAG, "[getCurrentStateFromProvider] pkgName is " + wallpaperName + ", authorities is " + authority);
        if (authority == null) {
            return null;
        }

        String stateStr = null;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("callPkgName", mAppContext.getPackageName());
            if (userData != null) {
                Iterator it = userData.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    // userData keys become top-level JSON keys, so a "callPkgName" key replaces
                    // the caller's package written above.
                    jsonObject.put(key, userData.get(key));
                }
            }
            stateStr = call(authority, KEY_GET_CURRENT_STATE, jsonObject.toString());
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage() + "");
        }

        if (TextUtils.isEmpty(stateStr)) {
            LogUtils.i(TAG, "[getCurrentStateFromProvider]fail to get behavior live wallpaper state string -2");
            return null;
        }

        BehaviorStateBean state = getStateBeanFromJsonString(stateStr);
        if (state == null) {
            LogUtils.i(TAG, "[getCurrentStateFromProvider]fail to get behavior live wallpaper state bean -2");
            return null;
        }

        LogUtils.d(TAG, "[getCurrentStateFromProvider]END");
        return state;
    }

    /**
     * Public entry point to doReadAssetsJsonStr, with the caller supplying the buffer that bounds
     * the file size.
     */
    public String readAssetsJsonStr(String packageName, String path, byte[] buf) {
        LogUtils.d(TAG, "[readAssetsJsonStr]:");
        return doReadAssetsJsonStr(packageName, path, buf);
    }

    // Internal

    private String call(String authority, String method, String arg) {
        if (mAppContext == null) {
            LogUtils.e(TAG, "[call] context is null");
            return null;
        }

        String result = null;
        Cursor cursor = null;

        try {
            Uri uri = Uri.parse("content://" + authority + '/' + CALL);
            if (null != arg) {
                cursor = mAppContext.getContentResolver().query(uri, null, method, new String[] {arg}, null);
            } else {
                cursor = mAppContext.getContentResolver().query(uri, null, method, null, null);
            }

            // Only the first row is read, and any further rows are ignored.
            if (null != cursor && cursor.moveToNext()) {
                result = cursor.getString(cursor.getColumnIndex(COLUMNNAME));
                LogUtils.i(TAG, "[call]" + result);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Call fail:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Reads an asset of another package with a single read into buf and decodes it as UTF-8. A
     * missing context, package or file gives null.
     */
    private String doReadAssetsJsonStr(String packageName, String path, byte[] buf) {
        if (mAppContext == null) {
            LogUtils.e(TAG, "[doReadAssetsJsonStr] context is null");
            return null;
        }

        Context dstContext = getContextFromPackageName(mAppContext, packageName);
        if (dstContext == null) {
            LogUtils.i(TAG, "[doReadAssetsJsonStr] fail to get package context");
            return null;
        }

        String result = null;
        InputStream is = null;

        try {
            AssetManager as = dstContext.getAssets();
            is = as.open(path);
            int len = is.read(buf);

            // A read that fills the whole buffer may have been cut short, so the file is rejected
            // rather than returned truncated.
            if (len >= buf.length) {
                LogUtils.i(TAG, "[doReadAssetsJsonStr] fail to get package context");
                return null;
            }

            result = new String(buf, 0, len, "utf-8");
        } catch (Exception e) {
            LogUtils.i(TAG, "[doReadAssetsJsonStr]" + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {}
            }
        }

        return result;
    }

    /**
     * Returns the cached context when present; otherwise it creates one with
     * CONTEXT_IGNORE_SECURITY and CONTEXT_INCLUDE_CODE and caches it. A failure such as an unknown
     * package caches nothing, so a later call tries again.
     */
    private Context getContextFromPackageName(Context context, String packageName) {
        if (packageName == null) {
            return null;
        }

        // 按包名缓存创建的 Context，只需创建一次

        try {
            Context packageContext = mPkgContextMap.get(packageName);
            if (packageContext != null) {
                return packageContext;
            }

            packageContext = context.createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);

            if (packageContext != null) {
                mPkgContextMap.put(packageName, packageContext);
                return packageContext;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, " getContextFromPackageName fail: " + e);
        }

        return null;
    }

    private static String[] getInnersArrayFromRes(Context context, String packageName, String prefix) {
        if (context == null || packageName == null) {
            return null;
        }

        String[] result = null;

        try {
            String stringId = prefix + "config";
            LogUtils.d(TAG, "key is " + stringId);
            // getIdentifier returns 0 for an unknown name, and getStringArray(0) then throws,
            // which the catch turns into null.
            int arrayId = context.getResources().getIdentifier(stringId, ARRAY_TYPE, packageName);
            result = context.getResources().getStringArray(arrayId);
        } catch (Exception e) {
            LogUtils.e(TAG, " getInnersArrayFromRes fail: " + e);
            return null;
        }

        LogUtils.d(TAG, "getInnersArrayFromRes: items size: " + result.length);
        return result;
    }

    /**
     * Gives the package of the current live wallpaper component, or "" when a static wallpaper is
     * set and getWallpaperInfo returns null.
     */
    private String getCurrentLiveWallpaperName(Context context) {
        WallpaperManager wm = WallpaperManager.getInstance(context);
        if (wm == null) {
            return "";
        }

        WallpaperInfo info = wm.getWallpaperInfo();
        if (info == null) {
            return "";
        }

        ComponentName cn = info.getComponent();
        if (cn == null) {
            return "";
        }

        return cn.getPackageName();
    }

    /**
     * A fresh Gson per call. Malformed JSON is logged and gives null instead of an exception.
     */
    private BehaviorStateBean getStateBeanFromJsonString(String stateStr) {
        Gson gson = new Gson();
        BehaviorStateBean behaviorStateBean = null;

        try {
            behaviorStateBean = gson.fromJson(stateStr, BehaviorStateBean.class);
        } catch (Exception e) {
            LogUtils.w("BehaviorState", "get behavior state bean fail");
        }

        return behaviorStateBean;
    }

    private BehaviorWallpaperInfoBean getWallpaperInfoBeanFromJsonString(String infoStr) {
        Gson gson = new Gson();
        BehaviorWallpaperInfoBean infoBean = null;

        try {
            infoBean = gson.fromJson(infoStr, BehaviorWallpaperInfoBean.class);
        } catch (Exception e) {
            LogUtils.w(TAG, "fail to get behavior wallpaper info");
        }

        return infoBean;
    }

    /**
     * For id 3, it first reads "custom/3/wallpaper_info.json" in the resources package, then falls
     * back to "wallpaper_info.json" at the asset root of pkgName. If the first file reads but
     * fails to parse, the method returns null without trying the fallback.
     */
    private BehaviorWallpaperInfoBean readWallpaperInfo(String pkgName, int id) {
        // 首先，从统一的资源包中获取wallpaper_info.json，其在最高优
        // 读不到时，再从壁纸自身的包中获取
        String path = "custom/" + id + "/wallpaper_info.json";
        String str = doReadAssetsJsonStr(RES_PACKAGE_NAME, path, readWallpaperInfoBuffer);
        if (str == null) {
            str = doReadAssetsJsonStr(pkgName, "wallpaper_info.json", readWallpaperInfoBuffer);
        }

        String errorStr;

        if (str != null) {
            errorStr = "[readWallpaperInfo] fail to parse json bean";
            try {
                Gson gson = new Gson();
                return gson.fromJson(str, BehaviorWallpaperInfoBean.class);
            } catch (Exception e) {}
        } else {
            errorStr = "[readWallpaperInfo] fail to read json str";
        }

        LogUtils.i(TAG, errorStr);
        return null;
    }

    /**
     * Called from the observer's Handler thread with no payload, on every change to the notify
     * setting.
     */
    public interface Callback {
        void onBehaviorWallpaperStateChanged();
    }
}
