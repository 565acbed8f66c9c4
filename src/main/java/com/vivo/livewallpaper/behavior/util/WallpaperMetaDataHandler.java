/*
 * Keeps one shared list of behaviours, each holding wallpaper items, and persists it as JSON in a
 * preference store. The list is built from two sources: items bundled in a resources package
 * (system items) and numbered folders under a per-user data directory (downloaded items). On first
 * use the constructor loads the stored JSON and runs isNeedScan to decide whether the list still
 * matches the bundled items. If it does not match, or nothing is stored, the list is rebuilt by
 * scanning. Otherwise it is kept and the user folders are rescanned later on the main thread.
 * Changes to the list go through addItem under metaLock, and each added item is saved immediately.
 */
package com.vivo.livewallpaper.behavior.util;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.livewallpaper.behavior.WallpaperApplication;
import com.vivo.livewallpaper.behavior.bean.WallpaperMetaDataBean;
import com.vivo.livewallpaper.behavior.bean.WallpaperMetaDataBean.DataBean;
import com.vivo.livewallpaper.behavior.settings.prefs.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class WallpaperMetaDataHandler {
  /**
   * Written into every behaviour's supportVersion when it is created and again by
   * resetSupportVersion on each load, so stored values are replaced.
   */
  private static int defaultSupportVersion = 1000;
  private static String BEHAVIOR_DIR = "/data/bbkcore/bbkthemeres/behavior/";
  private static String DESCRIPTION_FILE = "/description.xml";
  /**
   * Ids found by the most recent scanSystemItems call. scanBehaviorDir skips these ids so a user
   * folder with a bundled id is not added as a downloaded item. The field is null until the first
   * system scan runs.
   */
  private ArrayList<Integer> systemResIds;

  private static Object instanceLock = new Object();
  private static WallpaperMetaDataHandler instance = null;

  private Context appContext;
  private Context resourceContext;
  private WallpaperMetaDataBean metaData;
  /**
   * Guards metaData in addItem, getMetaDataStr and scanRunnable. addItem is called while
   * scanRunnable already holds this lock, which works because Java monitors are reentrant.
   */
  private Object metaLock = new Object();
  /**
   * Stays 0 when the reflective getUserId call fails in the constructor.
   */
  public int userId = 0;
  private Handler handler = null;

  /**
   * Linear search that returns the first item with a matching innerId, or null when there is none.
   */
  private static DataBean.ListBean findListItem(DataBean behavior, int innerId) {
    for (int i = 0; i < behavior.getList().size(); i++) {
      if (behavior.getList().get(i).getInnerId() == innerId) {
        return behavior.getList().get(i);
      }
    }
    return null;
  }

  private DataBean findBehavior(int behaviorType) {
    for (int i = 0; i < metaData.getData().size(); i++) {
      if (metaData.getData().get(i).getBehaviorType() == behaviorType) {
        return metaData.getData().get(i);
      }
    }
    return null;
  }

  /**
   * Always sets behaviour type 1 and an empty item list, whatever name or action is passed in.
   */
  private static DataBean createBehavior(String name, String settingAction) {
    DataBean data = new DataBean();
    data.setBehaviorType(1);
    data.setName(name);
    data.setSettingAction(settingAction);
    data.setSupportVersion(defaultSupportVersion);
    data.setList(new ArrayList<>());
    return data;
  }

  /**
   * The first call runs the constructor while holding instanceLock, including its disk and
   * preference reads and its file copying. Concurrent first callers wait for it and then share the
   * same object.
   */
  public static WallpaperMetaDataHandler getInstance() {
    synchronized (instanceLock) {
      if (instance == null) {
        instance = new WallpaperMetaDataHandler();
      }
    }
    return instance;
  }

  /**
   * For example, type 1 and uid 0 give "/data/bbkcore/bbkthemeres/behavior/0/1/".
   */
  private static String getBehaviorPath(int type, int uid) {
    return getUserDir(uid) + type + "/";
  }

  /**
   * The behaviour type is fixed at 1. For example, id 7 gives "/assets/behavior/1/7/" when isAsset
   * is true, and "/data/bbkcore/bbkthemeres/behavior/0/1/7/" for uid 0 otherwise. A null isAsset
   * throws NullPointerException when it is unboxed.
   */
  public static String getItemPath(int id, int uid, Boolean isAsset) {
    if (isAsset) {
      return "/assets/behavior/1/" + id + "/";
    } else {
      return getBehaviorPath(1, uid) + id + "/";
    }
  }

  /**
   * The directory path below uses the userId field.
   */
  private void addItem(int type, int innerId, boolean isSystemRes) {
    Logger.logDebug("WallpaperMetaDateHandlerUtil", "addWallpaperItem behaviorType = " + type
        + " innerId = " + innerId + " mMetaData = " + metaData);
    synchronized (metaLock) {
      DataBean behavior = findBehavior(type);
      if (behavior == null) {
        Logger.logDebug("WallpaperMetaDateHandlerUtil", "addWallpaperItem but find behavior failed");
        behavior = createBehavior("flower",
            "com.vivo.livewallpaper.behavior.settings.BehaviorProvider");
        metaData.getData().add(behavior);
      }

      // A duplicate innerId is a no-op and triggers no save, so repeated scans do not grow the
      // list.
      if (findListItem(behavior, innerId) != null) {
        Logger.logDebug("WallpaperMetaDateHandlerUtil", "addWallpaperItem but it is already exist");
        return;
      }

      DataBean.ListBean item = null;
      // System items carry no description file, so version, edition and resId are filled with -1.
      if (isSystemRes) {
        item = new DataBean.ListBean();
        item.setInnerId(innerId);
        item.setSystemRes(true);
        item.setBehaviorVersion(-1);
        item.setEdition(-1);
        item.setResId(-1);
        item.setResName("flower");
      } else {
        // For example, type 1, userId 0 and innerId 12 read
        // "/data/bbkcore/bbkthemeres/behavior/0/1/12/description.xml".
        WallpaperXmlParser.ItemInfo info = WallpaperXmlParser.parseItemFile(getBehaviorPath(type,
            userId) + innerId + DESCRIPTION_FILE);
        if (info != null) {
          // A description whose innerid or behaviortype disagrees with the folder leaves item
          // null, so nothing is added or saved.
          if ((innerId != info.innerId) || (type != info.behaviorType)) {
            Logger.logDebug("WallpaperMetaDateHandlerUtil",
                "innerid or behaviortype is't consistent");
          } else {
            item = new DataBean.ListBean();
            item.setInnerId(innerId);
            item.setSystemRes(false);
            item.setBehaviorVersion(info.behaviorVersion);
            item.setEdition(info.edition);
            item.setResId(info.uid);
            item.setResName(info.resName);
          }
        }
      }

      if (item != null) {
        behavior.getList().add(item);
        saveMetaData();
      }
    }
  }

  /**
   * Compares, by position, the stored first behaviour's items with the bundled item names. It
   * returns true when the stored list must be rebuilt. For example, bundled ["1","2"] against
   * stored [system 1, system 2, user 30] returns false, because the trailing item is a downloaded
   * one. Bundled ["1","2","3"] against stored [system 1, system 2] returns true.
   */
  private boolean isNeedScan(String metaDataStr) {
    Logger.logDebug("WallpaperMetaDateHandlerUtil",
        "[compareInnerWallpaper]: jsonStr: " + metaDataStr);
    Gson gson = new Gson();
    try {
      WallpaperMetaDataBean metaData = gson.fromJson(metaDataStr, WallpaperMetaDataBean.class);
      List<DataBean> dataLists = metaData.getData();
      String[] innerResourceItems = ResourceUtils.getInnerResourceItems(appContext);
      if (innerResourceItems == null) {
        // 当前未解析到数据,不需要重新查找
        return false;
      }
      if (dataLists == null) {
        return true;
      }
      Logger.logDebug("WallpaperMetaDateHandlerUtil",
          "[compareInnerWallpaper] getInnerResourceItems" + Arrays.toString(innerResourceItems));
      // Only the first behaviour is checked. A stored empty data list makes get(0) throw, which
      // the outer catch turns into false.
      List<DataBean.ListBean> listBeanLists = dataLists.get(0).getList();
      int i = 0;
      for (; i < innerResourceItems.length && i < listBeanLists.size(); i++) {
        // Non-numeric names are skipped but still use up a position, so the following names are
        // compared against the stored items at their own indexes.
        if (TextUtils.isDigitsOnly(innerResourceItems[i])) {
          int itemId = -1;
          try {
            // A number too large for an int fails to parse and leaves itemId at -1 for the
            // comparison below.
            itemId = Integer.parseInt(innerResourceItems[i]);
          } catch (Exception e) {
            Logger.logWarn("WallpaperMetaDateHandlerUtil",
                "[compareInnerWallpaper] getInnerResourceItems, but get id failed");
          }
          if (!listBeanLists.get(i).isSystemRes() || itemId != listBeanLists.get(i).getInnerId()) {
            return true;
          }
        } else {
          Logger.logWarn("WallpaperMetaDateHandlerUtil",
              "[compareInnerWallpaper] getInnerResourceItems, but not digital");
        }
      }
      // Once all bundled names are used up, an exactly consumed list or a following non-system
      // item means no change. A further system item means the bundled set shrank. Bundled names
      // left over after the stored list ends also fall through to true.
      if (! (i < innerResourceItems.length)) {
        if (! (i < listBeanLists.size())) {
          return false;
        }
        if (!listBeanLists.get(i).isSystemRes()) {
          return false;
        }
      }
      return true;
    } catch (Exception e) {
      Logger.logWarn("WallpaperMetaDateHandlerUtil", "[compareInnerWallpaper] get matedata bean fail");
    }
    return false;
  }

  private static String getUserDir(int userId) {
    return BEHAVIOR_DIR + userId + "/";
  }

  private void scanBehaviorDir(int type) {
    String path = getBehaviorPath(type, userId);
    File behaviorDir = new File(path);
    // A missing directory, or a plain file at this path, adds nothing. Non-directory entries
    // inside it are ignored.
    if (behaviorDir.isDirectory()) {
      File[] dataFolders = behaviorDir.listFiles();
      if (dataFolders != null) {
        Logger.logDebug("WallpaperMetaDateHandlerUtil",
            "mScanBehaviorItemRunnable, file length = " + dataFolders.length);
        for (int i = 0; i < dataFolders.length; i++) {
          if (dataFolders[i].isDirectory()) {
            if (TextUtils.isDigitsOnly(dataFolders[i].getName())) {
              // A digit-only name too long for an int falls back to id 1.
              int innerId = 1;
              try {
                innerId = Integer.parseInt(dataFolders[i].getName());
              } catch (Exception e) {
                Logger.logWarn("WallpaperMetaDateHandlerUtil",
                    "scan wallpaper directory, but get id failed");
              }
              if (systemResIds == null || !systemResIds.contains(innerId)) {
                addItem(type, innerId, false);
              }
            } else {
              Logger.logWarn("WallpaperMetaDateHandlerUtil",
                  "scan wallpaper directory, but not digital");
            }
          }
        }
      }
    }
  }

  private void scanInnerFiles() {
    // For each behaviour, every bundled item with a positive id is copied out of the resources
    // package, and then the output directory's permissions are opened. A null or empty bundled
    // list returns from the whole method rather than skipping one behaviour. An exception inside
    // one behaviour's loop is logged and the next behaviour continues.
    resourceContext = ResourceUtils.getResContext(appContext, "com.vivo.livewallpaper.behavior.resources");
    for (int j = 0; j < metaData.getData().size(); j++) {
      int behaviorType = metaData.getData().get(j).getBehaviorType();
      try {
        String[] listItems = ResourceUtils.getInnerResourceItems(appContext);
        if (listItems == null || listItems.length == 0) {
          return;
        }

        Logger.logDebug("WallpaperMetaDateHandlerUtil",
            "getInnerResourceItems: " + Arrays.toString(listItems));
        for (String listItem : listItems) {
          if (TextUtils.isDigitsOnly(listItem)) {
            int innerId = -1;
            try {
              innerId = Integer.parseInt(listItem);
            } catch (Exception e) {
              Logger.logError("WallpaperMetaDateHandlerUtil", "scanInnerFiles, but get id failed");
            }
            if (innerId > 0) {
              ResourceUtils.copyFlowerFile(resourceContext, behaviorType, innerId);
            }
          } else {
            Logger.logError("WallpaperMetaDateHandlerUtil", "scanInnerFiles, but not digital");
          }
        }
        ResourceUtils.makeFilesAccessible(new File("/data/bbkcore/behaviorwallpaper/"));
      } catch (Exception e) {
        Logger.logError("WallpaperMetaDateHandlerUtil", "scanInnerFiles, error");
      }
    }
  }

  private void scanSystemItems(int type) {
    try {
      // Replaced on every call, so with several behaviour types it ends up holding only the ids of
      // the last type scanned. It stays empty when no bundled items exist, and then
      // scanBehaviorDir skips no folders.
      systemResIds = new ArrayList<>();
      String[] innerItems = ResourceUtils.getInnerResourceItems(appContext);
      if (innerItems == null || innerItems.length == 0) {
        return;
      }

      Logger.logDebug("WallpaperMetaDateHandlerUtil",
          "getInnerResourceItems: " + Arrays.toString(innerItems));
      for (String innerItem : innerItems) {
        if (TextUtils.isDigitsOnly(innerItem)) {
          int innerId = -1;
          try {
            innerId = Integer.parseInt(innerItem);
          } catch (Exception e) {
            Logger.logWarn("WallpaperMetaDateHandlerUtil",
                "scan wallpaper directory, but get id failed");
          }
          if (innerId > 0) {
            systemResIds.add(innerId);
            addItem(type, innerId, true);
          }
        } else {
          Logger.logWarn("WallpaperMetaDateHandlerUtil",
              "scan wallpaper directory, but not digital");
        }
      }
    } catch (Exception e) {
      Logger.logError("WallpaperMetaDateHandlerUtil", " error");
    }
  }

  private void resetSupportVersion() {
    for (int i = 0; i < metaData.getData().size(); i++) {
      metaData.getData().get(i).setSupportVersion(defaultSupportVersion);
    }
  }

  /**
   * Assigns the field before scanning because scanAllItems and addItem read metaData rather than
   * the return value. The empty list is saved first, then saved again after each item is added.
   */
  private WallpaperMetaDataBean createDefaultMetaData() {
    WallpaperMetaDataBean meta = new WallpaperMetaDataBean();
    meta.setData(new ArrayList<DataBean>());
    meta.getData()
        .add(createBehavior("flower",
            "com.vivo.livewallpaper.behavior.BEHAVIOR_WALLPAPER_SETTINGS"));
    metaData = meta;
    saveMetaData();
    scanAllItems();
    return meta;
  }

  private void saveMetaData() {
    String metaDataStr = new Gson().toJson(metaData);
    PreferenceStore.putString(appContext, "wallpaper_info",
        "wallpaper_metadata", metaDataStr);
  }

  private void scanAllItems() {
    long time = SystemClock.elapsedRealtime();
    // System items are added before user folders for each type. This fills systemResIds before
    // scanBehaviorDir needs it, and it puts bundled items first in bundled order, which is the
    // layout isNeedScan compares against on the next start.
    for (int j = 0; j < metaData.getData().size(); j++) {
      int behaviorType = metaData.getData().get(j).getBehaviorType();
      scanSystemItems(behaviorType);
      scanBehaviorDir(behaviorType);
    }
    Logger.logDebug("WallpaperMetaDateHandlerUtil",
        "[scanInnerItem] T=" + (SystemClock.elapsedRealtime() - time));
  }

  /**
   * The constructor has three outcomes. With nothing stored, it builds the list from scratch. When
   * isNeedScan reports a mismatch, it discards the stored list and rebuilds. When the stored list
   * still matches, it keeps that list and posts a rescan of the user folders.
   */
  private WallpaperMetaDataHandler() {
    Logger.logDebug("WallpaperMetaDateHandlerUtil", "[WallpaperMetaDateHandlerUtil]");
    appContext = WallpaperApplication.getAppContext();
    try {
      userId = (int) ReflectUtils.invokeMethod(appContext, "getUserId");
    } catch (Exception e) {
      Logger.logError("WallpaperMetaDateHandlerUtil", "e:" + e);
    }
    handler = new Handler(appContext.getMainLooper());
    String metaDataStr = PreferenceStore
        .getString(appContext, "wallpaper_info",
            "wallpaper_metadata", "");
    if (metaDataStr == null || metaDataStr
        .equals("")) {
      metaData = createDefaultMetaData();
    } else {
      boolean result = isNeedScan(metaDataStr);
      Logger.logDebug("WallpaperMetaDateHandlerUtil",
          "[WallpaperMetaDateHandlerUtil]: isNeedScan: " + result);
      if (!result) {
        Gson gson = new Gson();
        try {
          metaData = gson.fromJson(metaDataStr, WallpaperMetaDataBean.class);
        } catch (Exception e) {
          Logger.logWarn("WallpaperMetaDateHandlerUtil", "get mateData bean fail");
          metaData = createDefaultMetaData();
        }
        // Covers a parse that yields no object or no data list without throwing.
        if (metaData == null || metaData.getData() == null) {
          metaData = createDefaultMetaData();
        }
        resetSupportVersion();
        saveMetaData();
        // The stored list may predate folders downloaded since, so the user folders are rescanned.
        handler.post(scanRunnable);
      } else {
        metaData = createDefaultMetaData();
      }
    }
    // Runs in every branch, so bundled files are copied on each construction.
    scanInnerFiles();
  }

  public final String getMetaDataStr() {
    Gson gson = new Gson();
    synchronized (metaLock) {
      Logger.logDebug("WallpaperMetaDateHandlerUtil",
          "getBehaviorMetaDataStr mMetaDate = " + metaData);
      // Serialising inside metaLock keeps the JSON from reflecting an addItem that is partway
      // through.
      return gson.toJson(metaData);
    }
  }

  public final synchronized String rebuildMetaData() {
    // Drops any pending scanRunnable so that it cannot scan into the list about to be replaced.
    handler.removeCallbacksAndMessages(null);
    metaData = new WallpaperMetaDataBean();
    metaData.setData(new ArrayList<DataBean>());
    metaData.getData().add(
        createBehavior("flower",
            "com.vivo.livewallpaper.behavior.BEHAVIOR_WALLPAPER_SETTINGS"));
    saveMetaData();
    long time = SystemClock.elapsedRealtime();
    // Every behaviour's system items are added before any user folder is scanned, so the list
    // keeps its bundled-first order.
    for (int i = 0; i < metaData.getData().size(); i++) {
      scanSystemItems(metaData.getData().get(i).getBehaviorType());
    }
    Logger.logDebug("WallpaperMetaDateHandlerUtil",
        "[scanInnerItem] T=" + (SystemClock.elapsedRealtime() - time));
    for (int i = 0; i < metaData.getData().size(); i++) {
      scanBehaviorDir(metaData.getData().get(i).getBehaviorType());
    }
    return new Gson().toJson(metaData);
  }

  /**
   * Posted by the constructor to the main looper, so it runs after construction returns. addItem
   * persists any folder it finds.
   */
  private Runnable scanRunnable = new Runnable() {
    @Override
    public void run() {
      synchronized (metaLock) {
        for (int j = 0; j < metaData.getData().size(); j++) {
          int behaviorType = metaData.getData().get(j).getBehaviorType();
          scanBehaviorDir(behaviorType);
        }
      }
    }
  };
}
