/*
 * Serves the flower live wallpaper's settings both as a content provider and as static helpers
 * that other code calls directly. The static setters check a value, store it through
 * PreferenceStore (passing the same name as both arguments) and, when asked, post change callbacks
 * to registered listeners on each listener's own Handler. onCreate maps URI codes and fills in
 * defaults. After that, query answers with a one-column MatrixCursor, onQuery and onInsert route
 * known fields and keys to the helpers, and everything else goes to BaseSettingsProvider. Unset
 * values read back as -1000 until initData writes their defaults.
 */
package com.vivo.livewallpaper.behavior.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.livewallpaper.behavior.analytics.DataAnalyticsManager;
import com.vivo.livewallpaper.behavior.data.FlowerDataAdapter;
import com.vivo.livewallpaper.behavior.protocolimpl.BehaviorProtocol;
import com.vivo.livewallpaper.behavior.protocolimpl.BehaviorState;
import com.vivo.livewallpaper.behavior.settings.base.BaseSettingsProvider;
import com.vivo.livewallpaper.behavior.settings.prefs.PreferenceStore;
import com.vivo.livewallpaper.behavior.state.BehaviorStateHelper;
import com.vivo.livewallpaper.behavior.util.DateUtil;
import com.vivo.livewallpaper.behavior.util.Logger;
import com.vivo.livewallpaper.behavior.util.ResourceUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BehaviorProvider extends BaseSettingsProvider {
    private static final String TAG = "BehaviorProvider";

    /**
     * Listeners told about target changes, guarded by targetLock. Unregistering reassigns this
     * field to a new list, so it is only read or replaced while holding the lock.
     */
    private static ArrayList<TargetListener> targetListeners = new ArrayList<>(16);
    private static final Object targetLock = new Object();

    /**
     * Listeners told about selected-wallpaper changes, guarded by wallpaperLock in the same way
     * that targetListeners is guarded by targetLock.
     */
    private static ArrayList<WallpaperListener> wallpaperListeners = new ArrayList<>(16);
    private static final Object wallpaperLock = new Object();

    private static final String[] EMPTY_ARRAY = new String[0];
    /**
     * The last wallpaper_info XML built by onQuery. It starts as a skeleton with empty image lists
     * and is replaced on every wallpaper_info query.
     */
    private static String wallpaperInfo =
            "<wallpaper_info>\n" +
                    " <name>flower</name>\n" +
                    " <settings_activity>com.vivo.livewallpaper.behavior.settings.BehaviorSettingsActivity</settings_activity>\n" +
                    "<preview_image_list>\n" +
                    "</preview_image_list>\n" +
                    "<desk_image_list>\n" +
                    "</desk_image_list>\n" +
                    "</wallpaper_info>\n";
    /**
     * Opening of the rebuilt XML, up to an unclosed preview_image_list tag. onQuery appends the
     * preview items right after it and then writes every closing tag, so this prefix must stay
     * open.
     */
    private static String wallpaperInfoHeader =
            "<wallpaper_info>\n" +
                    " <name>flower</name>\n" +
                    " <weight>0</weight>\n" +
                    " <settings_activity>com.vivo.livewallpaper.behavior.settings.BehaviorSettingsActivity</settings_activity>\n" +
                    "<preview_image_list res_package=\"com.vivo.livewallpaper.behavior.resources\">\n";


    /**
     * Callback for target changes. setTarget posts onTargetChanged through the handler, so the
     * callback runs on that Handler's thread and the handler must be non-null once registered.
     * Unregistering removes every pending callback and message from that Handler, not only the
     * ones this class posted.
     */
    public static abstract class TargetListener {
        public TargetListener(Handler handler) {
            this.handler = handler;
        }

        Handler handler = null;

        public abstract void onTargetChanged();
    }


    /**
     * Callback for selected-wallpaper changes. It follows the same Handler rules as
     * TargetListener: setSelectedWallpaper posts through the handler, and unregistering clears the
     * handler's queue.
     */
    public static abstract class WallpaperListener {
        public WallpaperListener(Handler handler) {
            this.handler = handler;
        }

        Handler handler = null;

        public abstract void onWallpaperChanged();
    }

    /**
     * Mode id 2 is the only flower mode. getDefaultMode, setApply, prepareApplyParam and the
     * selected_mode query use the same value.
     */
    public static boolean isFlowerMode(int modeId) {
        return 2 == modeId;
    }

    public static int getDefaultMode() {
        return 2;
    }

    /**
     * Saves an analytics apply record unless the request repeats the stored state. Example: stored
     * wallpaper 5 and target 6000, request wallpaper 5, mode 2, target 6000. That is a re-apply,
     * recorded only while the behavior wallpaper is not set. A different wallpaper, a different
     * target, or any mode other than 2 is recorded every time.
     */
    public static void recordUserApply(Context context, int oldInnerWallpaper, final int newSelInnerId, final int newModeId, final int oldTarget, final int newTarget) {
        Logger.logDebug(TAG, "recordUserApply() newSelInnerId: " + newSelInnerId
                        + ", newModeId: " + newModeId + ", newTarget: " + newTarget);
        if (oldInnerWallpaper == newSelInnerId
                && 2 == newModeId
                && oldTarget == newTarget) {
            if (!BehaviorUtils.isBehaviorWallpaperSet(context)) {
                saveApplyRecord(context, DateUtil.getCurrentDate(), newSelInnerId, newTarget);
            }
        } else {
            saveApplyRecord(context, DateUtil.getCurrentDate(), newSelInnerId, newTarget);
        }
    }

    /**
     * Records at most once per calendar day. It compares today's date with the date that
     * saveRecordDate keeps in the da_record preferences, so any record already saved today,
     * including one from recordUserApply, suppresses this one.
     */
    public static void recordDaily(Context context, final int selectedInnerId, final int target) {
        Logger.logDebug(TAG, "recordDaily():" + selectedInnerId);

        SharedPreferences sp = context.getSharedPreferences("da_record", Context.MODE_PRIVATE);

        String date = sp.getString("date", "");
        if (!DateUtil.getCurrentDate().equals(date)) {
            saveApplyRecord(context, DateUtil.getCurrentDate(), selectedInnerId, target);
        }
    }

    /**
     * Reports first and then stamps the date. recordDaily relies on that stamp to skip further
     * records on the same day.
     */
    private static void saveApplyRecord(final Context context, final String date,
                                        final int selInnerId, final int target) {
        DataAnalyticsManager.recordStatus(selInnerId, target);
        saveRecordDate(context, date);
    }


    /**
     * commit writes synchronously, so the date is on disk before the next recordDaily reads it.
     */
    private static void saveRecordDate(final Context context, final String date) {
        SharedPreferences sp = context.getSharedPreferences("da_record", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("date", date);
        editor.commit();
    }


    /**
     * Ignores null and identity duplicates, so an object registered twice is still notified once
     * per change.
     */
    public static void registerTargetChangedListener(final TargetListener targetListener) {
        synchronized (targetLock) {
            if (null == targetListener) {
                return;
            }
            for (int i = 0; i < targetListeners.size(); i++) {
                if (targetListeners.get(i) == targetListener) {
                    return;
                }
            }

            targetListeners.add(targetListener);
            Logger.logDebug(TAG, "[registerTargetChangedListener] size:" + targetListeners.size());
        }
    }

    /**
     * Rebuilds the list without the listener, matched by identity. It also empties that listener's
     * Handler of every pending callback and message, including an onTargetChanged already posted.
     * Null, or a listener that was never registered, leaves the list as it was.
     */
    public static void unregisterTargetChangedListener(final TargetListener targetListener) {
        synchronized (targetLock) {
            if (null == targetListener) {
                return;
            }

            ArrayList<TargetListener> newListeners = new ArrayList<>(16);
            for (int i = 0; i < targetListeners.size(); i++) {
                if (targetListeners.get(i) == targetListener) {
                    TargetListener oldListener = targetListeners.get(i);
                    if (oldListener != null && oldListener.handler != null) {
                        oldListener.handler.removeCallbacksAndMessages(null);
                    }
                } else {
                    newListeners.add(targetListeners.get(i));
                }
            }

            targetListeners.clear();
            targetListeners = newListeners;

            Logger.logDebug(TAG, "[unregisterTargetChangedListener] size:" + targetListeners.size());
        }
    }

    /**
     * Same null and duplicate rules as registerTargetChangedListener, applied to the wallpaper
     * list.
     */
    public static void registerWallpaperChangedListener(final WallpaperListener wallpaperListener) {
        synchronized (wallpaperLock) {
            if (null == wallpaperListener) {
                return;
            }
            for (int i = 0; i < wallpaperListeners.size(); i++) {
                if (wallpaperListeners.get(i) == wallpaperListener) {
                    return;
                }
            }

            wallpaperListeners.add(wallpaperListener);
            Logger.logDebug(TAG, "[registerWallpaperChangedListener] size:" + wallpaperListeners.size());
        }
    }

    /**
     * Mirrors unregisterTargetChangedListener. The removed listener's Handler loses all queued
     * work, including a pending onWallpaperChanged.
     */
    public static void unregisterWallpaperChangedListener(final WallpaperListener wallpaperListener) {
        synchronized (wallpaperLock) {
            if (null == wallpaperListener) {
                return;
            }

            ArrayList<WallpaperListener> newListeners = new ArrayList<>(16);
            for (int i = 0; i < wallpaperListeners.size(); i++) {
                if (wallpaperListeners.get(i) == wallpaperListener) {
                    WallpaperListener oldListener = wallpaperListeners.get(i);
                    if (oldListener != null && oldListener.handler != null) {
                        oldListener.handler.removeCallbacksAndMessages(null);
                    }
                } else {
                    newListeners.add(wallpaperListeners.get(i));
                }
            }

            wallpaperListeners.clear();
            wallpaperListeners = newListeners;

            Logger.logDebug(TAG, "[unregisterWallpaperChangedListener] size:" + wallpaperListeners.size());
        }
    }


    /**
     * Accepts only 4000, 6000, 8000 or 10000. Any other value is logged and returns false with
     * nothing written. After a successful write, valueChanged true posts onTargetChanged to each
     * listener. The posted runnables run later on their Handlers, never inside targetLock. Returns
     * false if the store reports the write failed.
     */
    public static boolean setTarget(Context context, int target, boolean valueChanged) {
        boolean isValid = target == 4000
            || target == 6000
            || target == 8000
            || target == 10000;
        if (!isValid) {
            Logger.logError(TAG, "[setTarget] Failed to set target value: " + target);
            return false;
        }

        if (PreferenceStore.putInt(context, "target", "target", target)) {
            Logger.logDebug(TAG, "[setTarget]:" + target);
            if (valueChanged) {
                Logger.logDebug(TAG, "[notifyTargetChange] value:" + target);
                synchronized (targetLock) {
                    for (int i = 0; i < targetListeners.size(); i++) {
                        final TargetListener targetListener = targetListeners.get(i);
                        targetListener.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                targetListener.onTargetChanged();
                            }
                        });
                    }
                }
            }

            return true;
        }

        return false;
    }

    /**
     * -1000 means the target was never stored; initData replaces it with 4000.
     */
    public static int getTarget(Context context) {
        return PreferenceStore.getInt(context, "target", "target", -1000);
    }

    /**
     * Reloads the flower data first, so ids added since the last load can be found. Example:
     * innerId 7 missing from the reloaded data returns false, and nothing is stored or notified. A
     * successful write with valueChanged true posts onWallpaperChanged to every wallpaper
     * listener.
     */
    public static boolean setSelectedWallpaper(Context context, int innerId, boolean valueChanged) {
        FlowerDataAdapter.getInstance().reloadFromDefault();
        boolean hasItem = FlowerDataAdapter.getInstance().hasItem(innerId);
        // id 0 is always accepted
        if (innerId != 0 && !hasItem) {
            Logger.logError(TAG, "[setSelectedWallpaper] Failed to set flower id: " + innerId);
            return false;
        }

        boolean returnFlag = PreferenceStore.putInt(context, "selected_wallpaper", "selected_wallpaper", innerId);
        if (returnFlag) {
            Logger.logDebug(TAG, "[setSelectedWallpaper]:" + innerId);
            if (valueChanged) {
                Logger.logDebug(TAG, "[notifyWallpaperChange] value:" + innerId);
                synchronized (wallpaperLock) {
                    for (int i = 0; i < wallpaperListeners.size(); i++) {
                        final WallpaperListener wallpaperListener = wallpaperListeners.get(i);
                        wallpaperListener.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                wallpaperListener.onWallpaperChanged();
                            }
                        });
                    }
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * -1000 means never stored; initData replaces it with -1.
     */
    public static int getSelectedWallpaper(Context context) {
        return PreferenceStore.getInt(context, "selected_wallpaper", "selected_wallpaper", -1000);
    }

    /**
     * Unlike setSelectedWallpaper, id 0 gets no exemption, and a successful write notifies no
     * listener.
     */
    public static boolean setSelectedSubWallpaper(Context context, int subId) {
        FlowerDataAdapter.getInstance().reloadFromDefault();
        boolean hasItem = FlowerDataAdapter.getInstance().hasItem(subId);
        if (!hasItem) {
            Logger.logError(TAG, "[setSelectedSubWallpaper] Failed to set flower id: " + subId);
            return false;
        }
        return PreferenceStore.putInt(context, "selected_sub_wallpaper", "selected_sub_wallpaper", subId);
    }

    public static int getSelectedSubWallpaper(Context context) {
        return PreferenceStore.getInt(context, "selected_sub_wallpaper", "selected_sub_wallpaper", -1000);

    }


    /**
     * Reads the stored flag, which is false when the key is absent.
     */
    public static boolean hasShowPopMessage(Context context) {
        return PreferenceStore.getBoolean(context, "has_show_pop_message", "has_show_pop_message", false);
    }

    /**
     * Only ever stores true, so hasShowPopMessage and isPopMessageShown agree on values written
     * here.
     */
    public static void setPopMessageShown(Context context) {
        PreferenceStore.putBoolean(context, "has_show_pop_message", "has_show_pop_message", true);
    }

    /**
     * Tests only that the key exists, whatever value it holds.
     */
    public static boolean isPopMessageShown(Context context) {
        return PreferenceStore.hasKey(context, "has_show_pop_message", "has_show_pop_message");
    }


    /**
     * Fills in defaults for values never stored, detected by the -1000 fallback. Selected preview,
     * wallpaper and sub wallpaper become -1, and target becomes 4000, the smallest value setTarget
     * accepts. Values already stored are left alone, so repeated calls change nothing. The END log
     * prints the values read at the start, not the defaults just written.
     */
    public static void initData(Context context) {
        int preview = PreferenceStore.getInt(context, "selected_preview", "selected_preview",  -1000);
        int wallpaper = PreferenceStore.getInt(context, "selected_wallpaper", "selected_wallpaper",  -1000);
        int target = PreferenceStore.getInt(context, "target", "target",  -1000);
        int sub = PreferenceStore.getInt(context, "selected_sub_wallpaper", "selected_sub_wallpaper",  -1000);
        Logger.logDebug(TAG, "[initData]START:" +", selectedPreview:" + preview + ", selectedWallpaper:" + wallpaper + ", target:" + target);

        if (preview == -1000){
            Logger.logDebug(TAG, "[initData] HIT2");
            PreferenceStore.putInt(context, "selected_preview", "selected_preview", -1);
        }

        if (wallpaper == -1000){
            Logger.logDebug(TAG, "[initData] HIT2");
            PreferenceStore.putInt(context, "selected_wallpaper", "selected_wallpaper", -1);
        }

        if (target == -1000){
            Logger.logDebug(TAG, "[initData] HIT3");
            PreferenceStore.putInt(context, "target", "target", 4000);
        }

        if (sub == -1000){
            Logger.logDebug(TAG, "[initData] HIT4");
            PreferenceStore.putInt(context, "selected_sub_wallpaper", "selected_sub_wallpaper", -1);
        }

        Logger.logDebug(TAG, "[initData]END:" +", selectedPreview:" + preview + ", selectedWallpaper:" + wallpaper + ", target:" + target);
    }

    // UriMatcher used for content URI matching
    UriMatcher uriMatcher;

    /**
     * The authority under which onCreate registers every URI code that query matches.
     */
    @Override
    public final String getAuthority() {
        return "com.vivo.livewallpaper.behavior.settings.BehaviorProvider";
    }

    /**
     * Reports no MIME type for any URI and only logs the request.
     */
    @Override
    public String getType(Uri uri) {
        Logger.logDebug(TAG, "[getType]: " + uri.toString());
        return null;
    }

    /**
     * Must set uriMatcher before query runs, since query matches against it. It registers codes 1
     * to 4 and 1001, writes the defaults, scans the inner resources, obtains the BehaviorState and
     * BehaviorProtocol singletons, reloads the flower data, and then resets the current state.
     */
    @Override
    public boolean onCreate() {
        Logger.logDebug(TAG, "[onCreate] HIT");
        super.onCreate();

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(getAuthority(), "add_wallpaper_item", 1);
        uriMatcher.addURI(getAuthority(), "delete_wallpaper_item", 2);

        uriMatcher.addURI(getAuthority(), "update_wallpaper_item", 3);
        uriMatcher.addURI(getAuthority(), "prepare_apply_param", 4);

        uriMatcher.addURI(getAuthority(), "call", 1001);

        initData(getContext());

        ResourceUtils.scanInnerResources();

        BehaviorState.getInstance();
        BehaviorProtocol.getInstance();

        //update flower dynamic
        FlowerDataAdapter.getInstance().reloadFromDefault();

        BehaviorState.getInstance().resetCurrentState();

        return false;
    }

    /**
     * @param context pass in
     * @param table   table name, passed on to the base provider
     * @param field   key
     * @param arg     value get
     * @return value for the key
     */
    @Override
    public final Object onQuery(Context context, String table, String field, Object arg) {
        long start = SystemClock.elapsedRealtime();

        Object obj;
        // selected_wallpaper_and_applied returns the stored id only while the behavior wallpaper
        // is set, and -1 otherwise. selected_mode always returns 2. Any other field besides
        // wallpaper_info falls through to BaseSettingsProvider.
        if ("selected_wallpaper_and_applied".equals(field)) {
            obj = BehaviorUtils.isBehaviorWallpaperSet(context) ? getSelectedWallpaper(context) : -1;
        } else if ("wallpaper_info".equals(field)) {

            // Rebuilds the XML from freshly reloaded flower items. Each non-null item adds one
            // preview entry and one desk entry keyed by innerId. One fixed preview_anim entry and
            // one desk_icon entry, both from assets, follow the lists. With no items the two lists
            // are empty, but the fixed entries are still written.
            long startTime = System.currentTimeMillis();
            FlowerDataAdapter.getInstance().reloadFromDefault();

            ArrayList<FlowerDataAdapter.FlowerItem> flowerItems = FlowerDataAdapter.getInstance().getItems();

            String previewStr = "";
            String previewAnimStr = "";
            String desktopStr = "";
            String desktopIconStr = "";

            for (int i = 0; i < flowerItems.size(); i++) {
                FlowerDataAdapter.FlowerItem flowerItem = flowerItems.get(i);
                if (flowerItem != null) {
                    FlowerDataAdapter.PathInfo previewInfo = FlowerDataAdapter.convertPathForWallpaperInfo(flowerItem.systemRes, flowerItem.previewEndPath);
                    FlowerDataAdapter.PathInfo desktopInfo = FlowerDataAdapter.convertPathForWallpaperInfo(flowerItem.systemRes, flowerItem.deskAnimDir);


                    previewStr += "\t<item id=\"" + flowerItem.innerId + "\" type=\"" + previewInfo.type
                            + "\" filePath=\"" + previewInfo.path + "\" hashCode=\"xxx1\"></item>\n";
                    desktopStr += "\t<item id=\"" + flowerItem.innerId + "\" type=\"" + previewInfo.type
                            + "\" filePath=\"" +desktopInfo.path + "\" imageCount=\"90\" hashCode=\"xxx1\"></item> \n";
                }
            }

            previewAnimStr += "\t<item id=\"" + 1 + "\" type=\"assets\""
                    + " filePath=\"preview_anim/image\" imageCount=\"91\" hashCode=\"xxx1\"></item>   \n";
            desktopIconStr += "\t<item id=\"" + 1 + "\" type=\"assets\""
                    + " filePath=\"desk_image/desk_icon.png\" hashCode=\"xxx1\"></item>   \n";

            // Overwrites the static field, so after the first wallpaper_info query the initial
            // skeleton is gone.
            wallpaperInfo = wallpaperInfoHeader;
            wallpaperInfo += previewStr;
            wallpaperInfo += "</preview_image_list>\n";
            wallpaperInfo += "<preview_anim>\n";
            wallpaperInfo += previewAnimStr;
            wallpaperInfo += "</preview_anim>\n";
            wallpaperInfo += "<desk_image_list res_package=\"com.vivo.livewallpaper.behavior.resources\">\n";
            wallpaperInfo += desktopStr;
            wallpaperInfo += "</desk_image_list>\n";
            wallpaperInfo += "<desk_icon>\n";
            wallpaperInfo += desktopIconStr;
            wallpaperInfo += "</desk_icon>\n";
            wallpaperInfo += "</wallpaper_info>\n";
            long endTime = System.currentTimeMillis();
            long deltaTime = endTime - startTime;
            Logger.logDebug(TAG, "WallpaperInfo cal time:" + deltaTime);

            Logger.logDebug(TAG, "WallpaperInfo:" + wallpaperInfo);
            obj = wallpaperInfo;
        } else if ("selected_mode".equals(field)) {
            obj = 2;
        } else {
            obj = super.onQuery(context, table, field, arg);
        }

        Logger.logDebug(TAG, "[onQuery] END:K=" + field + ", V=" + obj + ", T=" + (SystemClock.elapsedRealtime() - start));

        return obj;
    }

    /**
     * Applies a JSON request such as {"target":6000,"modeId":2,"wallpaperId":5}. Each key that is
     * present is handled; an absent target keeps the stored one, and an absent modeId means 2. The
     * target is stored without notifying listeners. A wallpaperId notifies wallpaper listeners and
     * runs recordUserApply. BehaviorState.apply runs last. Malformed JSON or a non-integer value
     * logs and returns false, but anything stored before that point stays stored.
     */
    private static boolean setApply(Context context, String json) {
        try {
            Logger.logDebug(TAG, "[setApply]:START:" + json);
            int selectedInnerId = BehaviorProvider.getSelectedWallpaper(context);
            // Read before the JSON is parsed, so recordUserApply compares the request against the
            // values stored before this call changed them.
            int lastTarget = BehaviorProvider.getTarget(context); // 获取最新的
            int target = lastTarget;
            int selectedModeId = 2; // 默认花

            JSONObject params = new JSONObject(json);
            // 对JSON解析
            if (params.has("target")) {
                target = params.getInt("target");
                Logger.logDebug(TAG, "[setApply]:target=" + target);
                BehaviorProvider.setTarget(context, target, false);
            }

            if (params.has("modeId")) {
                selectedModeId = params.getInt("modeId");
                Logger.logDebug(TAG, "[setApply]:modeId=" + selectedModeId);
            }

            if (params.has("wallpaperId")) {
                int newSelectedWallpaper = params.getInt("wallpaperId");
                Logger.logDebug(TAG, "[setApply]:wallpaperId=" + newSelectedWallpaper);
                BehaviorProvider.setSelectedWallpaper(context, newSelectedWallpaper, true);

                // apply个性化日志埋点
                recordUserApply(context, selectedInnerId, newSelectedWallpaper, selectedModeId, lastTarget, target);
            }

            BehaviorState.getInstance().apply();
            Logger.logDebug(TAG, "[setApply]:END");
            return true;
        } catch (Exception e) {
            Logger.logError(TAG, "[setApply]: " + e.getMessage());
        }
        return false;
    }

    /**
     * Does the same parsing and storing as setApply, then replies with a wallpaper JSON that
     * BehaviorUtils.buildWallpaperJson builds from the final target, mode and wallpaper id. The
     * reply is {} when parsing fails or the builder returns empty text. Without a wallpaperId, the
     * reply carries the id read from storage at the start.
     */
    private String prepareApplyParam(String param) {
        boolean success = true;

        Logger.logDebug(TAG, "[prepareApplyParam]:START:" + param);

        int selectedInnerId = BehaviorProvider.getSelectedWallpaper(getContext());
        int lastTarget = BehaviorProvider.getTarget(getContext()); // 获取最新的
        int target = lastTarget;
        int selectedModeId = 2; // 默认花
        try {
            Logger.logDebug(TAG, "[prepareApplyParam]:START:" + param);

            JSONObject params = new JSONObject(param);
            // 对JSON解析
            if (params.has("target")) {
                target = params.getInt("target");
                Logger.logDebug(TAG, "[prepareApplyParam]:target=" + target);
                BehaviorProvider.setTarget(getContext(), target, false);
            }

            if (params.has("modeId")) {
                selectedModeId = params.getInt("modeId");
                Logger.logDebug(TAG, "[prepareApplyParam]:modeId=" + selectedModeId);
            }

            if (params.has("wallpaperId")) {
                int newSelectedWallpaper = params.getInt("wallpaperId");
                Logger.logDebug(TAG, "[prepareApplyParam]:wallpaperId=" + newSelectedWallpaper);
                BehaviorProvider.setSelectedWallpaper(getContext(), newSelectedWallpaper, true);

                // apply个性化日志埋点
                recordUserApply(getContext(), selectedInnerId, newSelectedWallpaper, selectedModeId, lastTarget, target);
                // Makes the reply name the requested wallpaper id rather than the one read before
                // the request.
                selectedInnerId = newSelectedWallpaper;
            }

            BehaviorState.getInstance().apply();
            Logger.logDebug(TAG, "[prepareApplyParam]:END");
        } catch (Exception e) {
            success = false;
        }
        if (!success) {
            return "{}";
        }
        String prepareApplyParam = BehaviorUtils.buildWallpaperJson(target, selectedModeId, selectedInnerId, false);
        if (TextUtils.isEmpty(prepareApplyParam)) {
            prepareApplyParam = "{}";
        }
        return prepareApplyParam;
    }

    /**
     * Dispatches on the matched URI code and wraps any non-null result in a single-row cursor
     * under VALUE_COLUMN. A null result returns a null cursor. Unmatched URIs are handed to
     * BaseSettingsProvider.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Object value = null;

        switch (uriMatcher.match(uri)) {
            // Codes 1 to 3 share one path. selection must be JSON with integer behaviorType and
            // behaviorId. success becomes true only when both parse; otherwise it stays null and
            // the caller gets a null cursor. Flower data reloads only when both values are
            // positive, while observers of the URI are notified in every case.
            case 1, 2, 3 -> {
                Boolean success = null;
                int behaviorType = 0, behaviorId = 0;
                if (selection != null) {
                    try {
                        // get record information From JSON object
                        JSONObject jsonObject = new JSONObject(selection);
                        behaviorType = jsonObject.getInt("behaviorType");
                        behaviorId = jsonObject.getInt("behaviorId");
                        success = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // reload flower data
                if (behaviorType > 0 && behaviorId > 0) {
                    FlowerDataAdapter.getInstance().reloadFromDefault();
                }

                getContext().getContentResolver().notifyChange(uri, null);
                value = success;
            }

            // Uses the selection text as the JSON parameters for prepareApplyParam, whose reply
            // string is always non-null.
            case 4 -> {
                value = prepareApplyParam(selection);
            }

            // selection carries the operation name and the first selectionArgs element carries its
            // argument. value starts as an empty string, so unknown names and a failed set still
            // return a cursor holding empty text.
            case 1001 -> {
                String arg =  selection; // key
                String param = null; // value
                if (selectionArgs != null && selectionArgs.length > 0){
                    param = selectionArgs[0];
                }

                Logger.logDebug(TAG, "[onCall]START: key=" + arg + ", param=" + param);
                BehaviorProtocol instance = BehaviorProtocol.getInstance();
                value = "";
                switch (arg) {
                    case "wallpaper_info" ->
                            value = instance.getWallpaperInfo(instance.appContext);

                    case "set_target" ->
                            value = BehaviorProtocol.setTarget(instance.appContext, param);

                    // The client's generic set sends the set_target arguments under "param".
                    case "set" -> {
                        try {
                            value = BehaviorProtocol.setTarget(instance.appContext,
                                    new JSONObject(param).optString("param"));
                        } catch (Exception e) {
                            Logger.logError(TAG, "[onCall] set: " + e.getMessage());
                        }
                    }

                    // A null state JSON leaves the empty string as the reply.
                    case "get_current_state" -> {
                        String state = BehaviorStateHelper.getStateJson();
                        if (state != null) {
                            value = state;
                        }
                        Logger.logDebug("BehaviorProtocol", "[getCurrentState]:" + value);
                    }

                    case "prepare_apply_param" ->
                            value = BehaviorProtocol.prepareApplyParam(instance.appContext, param);

                    default -> {
                    }
                }

                Logger.logDebug(TAG, "[onCall]END: " + value);
            }
            default -> {
                return super.query(uri, projection, selection, selectionArgs, sortOrder); //BaseSettingsProvider
            }
        }

        if (null != value) {
            String[] columns = new String[]{VALUE_COLUMN};
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{value});
            return cursor;
        } else {
            return null;
        }

    }

    /**
     * Handles each key in the ContentValues on its own. Numeric values are parsed from their
     * string form, so a non-numeric value throws out of the loop and the remaining keys are not
     * processed. Unknown keys are logged and ignored.
     */
    @Override
    public final void onInsert(Context context, String table, ContentValues contentValues) {
        for (String key : contentValues.keySet()) {
            Object obj = contentValues.get(key);
            Logger.logDebug(TAG, "[onInsert]:K=" + key + ", V=" + obj);

            // A target insert notifies target listeners, reports the step with the current
            // wallpaper id, and then tells BehaviorState that the mode changed.
            if ("target".equals(key)) {
                int value = Integer.parseInt(String.valueOf(obj));
                BehaviorProvider.setTarget(getContext(), value, true);
                DataAnalyticsManager.reportStep(getSelectedWallpaper(context), 2, value);
                BehaviorState.getInstance().modeChanged();
            } else if ("selected_wallpaper".equals(key)) {
                int innerId = Integer.parseInt(String.valueOf(obj));
                BehaviorProvider.setSelectedWallpaper(getContext(), innerId, true);
            } else if ("selected_sub_wallpaper".equals(key)) {
                int innerId = Integer.parseInt(String.valueOf(obj));
                BehaviorProvider.setSelectedSubWallpaper(getContext(), innerId);
            } else if("apply".equals(key)){
                // Passes the value's string form to setApply as JSON. A parse failure there is
                // logged and does not stop the loop.
                BehaviorProvider.setApply(getContext(), String.valueOf(obj));
            }else if("selected_preview".equals(key)){
                // Checked like setSelectedWallpaper, reloading first and letting id 0 through, but
                // stored directly with no listener notified.
                int previewId = Integer.parseInt(String.valueOf(obj));
                FlowerDataAdapter.getInstance().reloadFromDefault();
                boolean hasItem = FlowerDataAdapter.getInstance().hasItem(previewId);
                // id 0 is always accepted
                if (previewId == 0) {
                    hasItem = true;
                }
                if (!hasItem) {
                    Logger.logError(TAG, "[setSelectedPreview] Failed to set flower id: " + previewId);
                } else if (PreferenceStore.putInt(getContext(), "selected_preview", "selected_preview", previewId)) {
                    Logger.logDebug(TAG, "[setSelectedPreview]:" + previewId);
                }

            }else if ("step".equals(key)) {
                // Negative steps are clamped before storing; for example, -5 is stored as 0.
                int step = Integer.parseInt(String.valueOf(obj));
                if (step < 0) {
                    step = 0;
                }
                if (PreferenceStore.putInt(getContext(), "step", "step", step)) {
                    Logger.logDebug(TAG, "[setTarget]:" + step);
                }
            } else {
                Logger.logError(TAG, "not support: K=" + key + ", V=" + obj);
            }
        }
    }


}
