/*
 * Keeps an ordered in-memory list of flower wallpaper items, built from metadata JSON that comes
 * from a WallpaperDataClient store or from WallpaperMetaDataHandler, and resolves the image and
 * video paths those items point to. Each reload clears the list and its id map, then refills both
 * from one JSON string. Only data beans with behavior type 1 and list entries with positive,
 * not-yet-seen inner ids are kept. loadAddedItem adds to the list without clearing it. The methods
 * that read or change the list and map are synchronized on the adapter so the two stay in step.
 * Static helpers turn "/assets/" paths into asset names by dropping that 8-character prefix, and
 * playVideo hands a video to either an EXO or a media player.
 */
package com.vivo.livewallpaper.behavior.data;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.livewallpaper.behavior.WallpaperApplication;
import com.vivo.livewallpaper.behavior.bean.WallpaperMetaDataBean;
import com.vivo.livewallpaper.behavior.util.IoUtils;
import com.vivo.livewallpaper.behavior.util.Logger;
import com.vivo.livewallpaper.behavior.util.ResourceUtils;
import com.vivo.livewallpaper.behavior.util.WallpaperMetaDataHandler;
import com.vivo.livewallpaper.behavior.util.WallpaperMetaHandler;
import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.player.UnitedPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A single shared adapter is created on the first getInstance call, but the constructor is public,
 * so more instances can exist.
 */
public final class FlowerDataAdapter {
    private static FlowerDataAdapter instance = null;

    private Context context;
    /**
     * Context of the resources package; loadBitmap opens "/assets/" images from its assets, not
     * from the app's own.
     */
    private Context resourceContext;

    /**
     * Supplies the cached and snapshot metadata JSON, holds the content observers, and is told
     * when an item is removed.
     */
    private WallpaperDataClient store;
    /**
     * List order is the order items appeared in the JSON; getFirstItemId and getItems depend on
     * it, and every change must also be made to itemsById.
     */
    private ArrayList<FlowerItem> items = new ArrayList<>(16);
    private HashMap<Integer, FlowerItem> itemsById = new HashMap<>();

    public static FlowerDataAdapter getInstance() {
        if (instance == null) {
            instance = new FlowerDataAdapter();
        }
        return instance;
    }

    public FlowerDataAdapter() {
        context = WallpaperApplication.getAppContext();
        resourceContext = ResourceUtils.getResContext(context, "com.vivo.livewallpaper.behavior.resources");
        store = new BehaviorDataThemeClient(context);
    }

    /**
     * Adds every entry of one bean whose inner id is above zero and not already in the map, so the
     * first occurrence of an id wins. For list ids 3, 0, 3, 5 it adds 3 and 5.
     */
    private void addItemsFromBean(WallpaperMetaDataBean.DataBean behavior) {
        for (WallpaperMetaDataBean.DataBean.ListBean item : behavior.getList()) {
            if (item.getInnerId() > 0 && !itemsById.containsKey(item.getInnerId())) {
                FlowerItem flowerItem = new FlowerItem(item.getInnerId(), item.getResName(), item.isSystemRes());
                items.add(flowerItem);
                itemsById.put(item.getInnerId(), flowerItem);
            }
        }
    }

    /**
     * Clears both collections first, so a failed parse leaves no stale items. Any exception while
     * parsing or looping is logged, and items added before it stay. A null JSON string makes
     * fromJson return null, so the getData call throws and the list ends empty.
     */
    private void syncWallpaperList(final String metaJson) {
        items.clear();
        itemsById.clear();
        Logger.logDebug("BehaviorFlowerDataAdapter", "[doSyncWallpaperList]: " + metaJson);
        Gson builder = new Gson();
        try {
            WallpaperMetaDataBean wallpaperMetaDataBean = builder.fromJson(metaJson, WallpaperMetaDataBean.class);
            List<WallpaperMetaDataBean.DataBean> dataBeans = wallpaperMetaDataBean.getData();
            for (WallpaperMetaDataBean.DataBean item : dataBeans) {
                if (item.getBehaviorType() == 1) {
                    addItemsFromBean(item);
                }
            }
        } catch (Exception e) {
            Logger.logWarn("BehaviorFlowerDataAdapter", "get matedata bean fail");
        }
    }

    /**
     * Does not clear the list, so known items keep their place and new ones go at the end. Returns
     * null when no behavior bean has a new id or when parsing fails.
     */
    private FlowerItem syncWallpaperListWhenAdded(final String metaJson) {
        FlowerItem lastItem = null;
        Logger.logDebug("BehaviorFlowerDataAdapter", "[doSyncWallpaperListWhenAdded]: " + metaJson);
        Gson builder = new Gson();
        try {
            WallpaperMetaDataBean wallpaperMetaDataBean = builder.fromJson(metaJson, WallpaperMetaDataBean.class);
            List<WallpaperMetaDataBean.DataBean> dataBeans = wallpaperMetaDataBean.getData();
            for (WallpaperMetaDataBean.DataBean item : dataBeans) {
                if (item.getBehaviorType() == 1) {
                    // each behavior bean yields at most its first new item; the last one found is returned
                    List<WallpaperMetaDataBean.DataBean.ListBean> listBeans = item.getList();
                    for (WallpaperMetaDataBean.DataBean.ListBean listItem : listBeans) {
                        if (listItem.getInnerId() > 0 && !itemsById.containsKey(listItem.getInnerId())) {
                            lastItem = new FlowerItem(listItem.getInnerId(), listItem.getResName(), listItem.isSystemRes());
                            items.add(lastItem);
                            itemsById.put(listItem.getInnerId(), lastItem);
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            Logger.logWarn("BehaviorFlowerDataAdapter", "get matedata bean fail");
        }
        return lastItem;
    }

    /**
     * imagePath must be non-null. "/assets/flower/1.png" gives path "flower/1.png" with type
     * "assets". Any other path is kept as it is, typed "other" when isSys is true and "download"
     * when it is false.
     */
    public static PathInfo convertPathForWallpaperInfo(boolean isSys, String imagePath) {
        PathInfo pathInfo = new PathInfo();
        if (imagePath.startsWith("/assets/")) {
            pathInfo.type = "assets";
            pathInfo.path = imagePath.substring(8);
        } else if (isSys) {
            pathInfo.type = "other";
            pathInfo.path = imagePath;
        } else {
            pathInfo.type = "download";
            pathInfo.path = imagePath;
        }
        Logger.logDebug("BehaviorFlowerDataAdapter", "[convertPathForWallpaperInfo]" + pathInfo.path + ", type=" + pathInfo.type);
        return pathInfo;
    }

    /**
     * Same mapping as convertPathForWallpaperInfo, except that asset paths get the type
     * "res_assets". The log line reuses that method's label.
     */
    public static PathInfo convertResPath(boolean isSys, String imagePath) {
        PathInfo pathInfo = new PathInfo();
        if (imagePath.startsWith("/assets/")) {
            pathInfo.type = "res_assets";
            pathInfo.path = imagePath.substring(8);
        } else if (isSys) {
            pathInfo.type = "other";
            pathInfo.path = imagePath;
        } else {
            pathInfo.type = "download";
            pathInfo.path = imagePath;
        }
        Logger.logDebug("BehaviorFlowerDataAdapter", "[convertPathForWallpaperInfo]" + pathInfo.path + ", type=" + pathInfo.type);
        return pathInfo;
    }

    /**
     * First tries a non-system item for the id and returns it if its baseDir resolves to an
     * existing directory. Otherwise, including when getCanonicalFile throws, it returns a
     * system-resource item with the same id.
     */
    public static FlowerItem buildFlowerItem(int innerId) {
        FlowerItem flowerItem = new FlowerItem(innerId, "unkown", false);
        File root = null;
        try {
            root = new File(flowerItem.baseDir).getCanonicalFile();
            if (root.isDirectory() && root.exists()) {
                Logger.logDebug("BehaviorFlowerDataAdapter", "[buildFlowerItem] download dir :" + root.getAbsolutePath());
                return flowerItem;
            }
        } catch (IOException e) {
        }
        Logger.logDebug("BehaviorFlowerDataAdapter", "[buildFlowerItem] system dir");
        return new FlowerItem(innerId, "unkown", true);
    }

    /**
     * Returns null for an id that is not loaded.
     */
    public synchronized final FlowerItem getItem(int itemId) {
        return itemsById.get(itemId);
    }

    public synchronized final void registerObserver(ContentObserver observer) {
        store.registerObserver(observer);
    }


    /**
     * Returns a new list holding the same FlowerItem objects, so callers may reorder or trim it
     * without touching the adapter, but changes to the items themselves are shared.
     */
    public synchronized final ArrayList<FlowerItem> getItems() {
        ArrayList<FlowerItem> result = new ArrayList<>(items.size() + 16);
        for (int i = 0; i < items.size(); ++i) {
            result.add(items.get(i));
        }
        return result;
    }

    public synchronized final boolean hasItem(int itemId) {
        return itemsById.containsKey(itemId);
    }

    public synchronized final int getItemCount() {
        return items.size();
    }

    /**
     * Rebuilds the list without every entry that has this id, then drops the id from the map and
     * the store. The store is called even when the id was not loaded.
     */
    public synchronized final void removeItem(int innerId) {
        ArrayList<FlowerItem> backup = new ArrayList<>(items.size() + 16);
        for (int i = 0; i < items.size(); ++i) {
            if (innerId != items.get(i).innerId) {
                backup.add(items.get(i));
            }
        }
        items.clear();
        items = backup;
        itemsById.remove(innerId);
        store.removeWallpaperItem(innerId);
    }

    /**
     * Returns -1 when no items are loaded.
     */
    public synchronized final int getFirstItemId() {
        if (items.size() > 0) {
            return items.get(0).innerId;
        } else {
            return -1;
        }
    }

    /**
     * Only unregisters the store's observers; the loaded items stay in memory.
     */
    public synchronized final void clearStore() {
        store.unregisterObservers();
    }

    /**
     * Reads the store's cached metadata and appends what is new; see syncWallpaperListWhenAdded
     * for what is returned.
     */
    public synchronized final FlowerItem loadAddedItem() {
        String json = store.getCachedMetaData();
        return syncWallpaperListWhenAdded(json);
    }

    /**
     * Rebuilds from the store's snapshot metadata instead of its cached copy.
     */
    public synchronized final void reloadFromDefault() {
        String json = store.getMetaDataSnapshot();
        syncWallpaperList(json);
    }

    public synchronized final void reloadFromCurrent() {
        String json = store.getCachedMetaData();
        syncWallpaperList(json);
    }

    /**
     * Rebuilds from metadata that WallpaperMetaDataHandler regenerates, without asking the store.
     */
    public synchronized final void reloadFromPreset() {
        String metaData = WallpaperMetaDataHandler.getInstance().rebuildMetaData();
        syncWallpaperList(metaData);
    }

    /**
     * Returns false only when the media-player asset branch throws; an unsupported player type is
     * logged and still returns true.
     */
    public static boolean playVideo(Context context, UnitedPlayer player, FlowerItem flowerItem) {
        int resType = flowerItem.resType;
        int innerId = flowerItem.innerId;
        String videoPath = flowerItem.videoPath;

        if (player.getPlayerType() == Constants.PlayerType.EXO_PLAYER) { // use exo
            Logger.logDebug("BehaviorFlowerDataAdapter", "[playVideo] EXO_PLAYER:" + videoPath);
            String url = null;
            if (videoPath.startsWith("/assets/")) {
                String path = "/data/bbkcore/behaviorwallpaper/" + resType + "/video_" + innerId + ".mp4";
                Logger.logDebug("BehaviorFlowerDataAdapter", "[playVideo] EXO_PLAYER: path=" + path);
                url = path;
            } else {
                url = videoPath;
            }
            PlayerParams params = new PlayerParams();
            params.setPlayUrl("file://" + url);
            player.openPlay(params);
        } else if (player.getPlayerType() == Constants.PlayerType.MEDIA_PLAYER) { // use mediaplayer
            Logger.logDebug("BehaviorFlowerDataAdapter", "[playVideo] MEDIA_PLAYER:" + videoPath);
            // Only asset videos take the file-descriptor route; other paths are opened by URL as
            // in the EXO branch.
            if (videoPath.startsWith("/assets/")) {
                AssetFileDescriptor fileDescriptor = null;
                try {
                    String assetVideoPath = videoPath.substring(8);
                    Logger.logDebug("BehaviorFlowerDataAdapter", "videoPath2:" + assetVideoPath);
                    // Inner videos are assets of the resources package, as in loadBitmap.
                    AssetManager am = ResourceUtils.getResContext(context, "com.vivo.livewallpaper.behavior.resources").getAssets();
                    // openFd supplies an offset and length into the APK. The descriptor is closed
                    // right after setDataSource and before prepareAsync, or on failure.
                    fileDescriptor = am.openFd(assetVideoPath);
                    player.reset();
                    player.setDataSource(
                            fileDescriptor.getFileDescriptor(),
                            fileDescriptor.getStartOffset(),
                            fileDescriptor.getLength());
                    fileDescriptor.close();
                    player.prepareAsync();
                } catch (Exception e) {
                    // Closes the descriptor if the failure came before the explicit close above.
                    IoUtils.closeQuietly(fileDescriptor);
                    return false;
                }
            } else {
                PlayerParams params = new PlayerParams();
                params.setPlayUrl("file://" + videoPath);
                player.openPlay(params);
            }
        } else {
            Logger.logError("BehaviorFlowerDataAdapter", "[playVideo] UNKOWN_TYPE: not support");
            return true;
        }
        return true;
    }

    /**
     * Returns null for a null or empty path, when the asset cannot be opened, or when decoding
     * fails. Asset images come from resourceContext. Other paths are decoded straight from the
     * file system, where BitmapFactory returns null for a missing or undecodable file.
     */
    public final Bitmap loadBitmap(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            Logger.logError("BehaviorFlowerDataAdapter", "[loadBitmap] path error: " + imagePath);
            return null;
        }
        Logger.logDebug("BehaviorFlowerDataAdapter", "imagePath:" + imagePath);
        if (imagePath.startsWith("/assets/")) {
            Logger.logDebug("BehaviorFlowerDataAdapter", "[loadBitmap] imagePath: " + imagePath.substring(8));
            InputStream is = null;
            Bitmap bitmap = null;
            try {
                is = resourceContext.getAssets().open(imagePath.substring(8));
                bitmap = BitmapFactory.decodeStream(is);
                if (bitmap == null) {
                    Logger.logError("BehaviorFlowerDataAdapter", "decode bitmap error");
                }
            } catch (Exception e) {
                Logger.logDebug("BehaviorFlowerDataAdapter", e.getMessage() + "");
            } finally {
                // The stream is closed whether decoding succeeded or threw, and a failed close is
                // only printed.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        } else {
            return BitmapFactory.decodeFile(imagePath);
        }
    }

    /**
     * Result of the two convert methods: path is either the asset name or the unchanged input, and
     * type names where it lives.
     */
    public static final class PathInfo {
        public String path;
        public String type;
    }

    /**
     * resType is always 1 here. innerPath comes from WallpaperMetaDataHandler using the current
     * user id and the system flag. baseDir appends "behavior" and a separator to it, so all
     * derived paths change with the system flag.
     */
    public static class FlowerItemBase {
        public int innerId;
        public int resType;
        public String resName;
        public boolean systemRes;
        public String baseDir;
        public String innerPath;

        public FlowerItemBase(int id, String name, boolean isSysRes) {
            this.innerId = id;
            this.resType = 1;
            this.resName = name;
            this.systemRes = isSysRes;
            this.innerPath = WallpaperMetaDataHandler.getItemPath(id, WallpaperMetaHandler.getInstance().userId, isSysRes);
            Logger.logDebug("BehaviorFlowerDataAdapter", "[Item]mInnerPath:" + this.innerPath);
            this.baseDir = this.innerPath + "behavior" + File.separator;
        }
    }

    public static final class FlowerItem extends FlowerItemBase {
        public int blurFrameCount = 6;

        /**
         * Sized from blurFrameCount when the object is created, so 6 slots. The constructor fills
         * them with baseDir + "blur_image/0.jpg" through "5.jpg", and changing blurFrameCount
         * later does not resize the array.
         */
        public String[] blurImagePaths = new String[blurFrameCount];
        public String deskAnimDir;
        public String imageFormat;
        public int quality;

        public String iconPath;
        public String previewStartPath;
        public String previewEndPath;
        public String videoPath;

        public FlowerItem(int id, String name, boolean isSysRes) {
            super(id, name, isSysRes);
            for (int i = 0; i < blurFrameCount; i++) {
                this.blurImagePaths[i] = this.baseDir + "blur_image" + File.separator + "" + i + ".jpg";
            }
            // All asset paths below are fixed names under baseDir. Whether the files exist is not
            // checked here.
            this.deskAnimDir = this.baseDir + "desk_anim";
            this.imageFormat = "webp";
            this.quality = 90;

            this.iconPath = this.baseDir + "ic_item.png";
            this.previewStartPath = this.baseDir + "preview_item_start.png";
            this.previewEndPath = this.baseDir + "preview_item_end.png";
            this.videoPath = this.baseDir + "video.mp4";
        }
    }
}
