/*
 * Applies the behavior wallpaper through a bound theme service and reports the result on the main
 * thread. When the service connects, message 2001 carrying applyId goes to backgroundHandler,
 * where WorkHandler builds the JSON and calls setWallpaper. A wallpaper-changed broadcast
 * (honoured only while applying is true) or a failure posts message 2003 with an error code to
 * mainHandler. mainHandler clears applying, reconciles applyId with the provider's stored id and
 * calls the ResultCallback. backgroundHandler must be non-null before onServiceConnected runs,
 * since sendSetWallpaperRequest posts to it directly.
 */
package com.vivo.livewallpaper.behavior.settings;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.theme.service.aidl.IThemeService;
import com.vivo.livewallpaper.behavior.util.Logger;

public final class WallpaperApplier {
    /**
     * Set from the binder on connect and cleared on disconnect; WorkHandler reports -2 when it is
     * null.
     */
    IThemeService wallpaperService = null;
    boolean serviceBound = false;
    IBinder binder = null;

    public interface ResultCallback {
        void onApplyResult(boolean success, int wallpaperId);
    }

    Context appContext;
    ResultCallback listener;

    // 应用标识
    int applyId = 0;
    /**
     * True while an apply is in flight. Broadcasts that arrive while it is false are ignored, and
     * in this class only the main-thread result handler resets it.
     */
    boolean applying = false;

    HandlerThread handlerThread = null;
    Handler backgroundHandler = null;

    int applyCount = 0;
    /**
     * target and modeId are copied into the JSON payload; target starts at -1 and modeId at 2.
     */
    int target = -1;
    int modeId = 2;

    // 广播接收壁纸变更回调
    BroadcastReceiver wallpaperChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("BehaviorWallpaperApply", "[onReceive]: HIT");
            if (intent == null) {
                Logger.logWarn("BehaviorWallpaperApply", "[onReceive]: intent is null!");
                return;
            }
            if (!applying) {
                Logger.logWarn("BehaviorWallpaperApply", "[onReceive]: other request message, ignore!");
                return;
            }
            String action = intent.getAction();
            // Either the platform wallpaper-changed action or the vendor live wallpaper action
            // counts as success, with error code 0; any other action is dropped.
            if ("android.intent.action.WALLPAPER_CHANGED".equals(action)
                    || "com.vivo.action.livewallpaper.changed".equals(action)) {
                Logger.logDebug("BehaviorWallpaperApply", "[onReceive]: livewallpaper is changed OK: " + action);
                postApplyResult(0);
            }
        }
    };

    // ThemeService AIDL连接
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.logDebug("BehaviorWallpaperApply", "[onServiceConnected]service connected");
            binder = service;
            wallpaperService = IThemeService.Stub.asInterface(service);
            serviceBound = true;
            // wallpaperService is assigned before the request is posted, so WorkHandler finds it
            // set unless a disconnect clears it first.
            sendSetWallpaperRequest();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.logDebug("BehaviorWallpaperApply", "[onServiceDisconnected]service disconnected");
            // With serviceBound false, unbindWallpaperService no longer calls unbindService.
            serviceBound = false;
            wallpaperService = null;
        }
    };

    public WallpaperApplier(Context context) {
        appContext = context;
    }

    final void sendSetWallpaperRequest() {
        Message msg = Message.obtain();
        // WorkHandler handles 2001 as the apply request. arg1 carries applyId, although
        // WorkHandler reads owner.applyId directly.
        msg.what = 2001;
        msg.arg1 = applyId;
        backgroundHandler.sendMessage(msg);
    }

    final void postApplyResult(int errorCode) {
        Message msg = Message.obtain();
        // 2003 is the result message: arg1 is 0 for success, -2 when the service is null, and -3
        // when the JSON is empty or setWallpaper throws.
        msg.what = 2003;
        msg.arg1 = errorCode;
        mainHandler.sendMessage(msg);
    }

    final void unbindWallpaperService() {
        Logger.logDebug("BehaviorWallpaperApply", "[unBindService]");
        // Skipping the unbind when the service is not bound avoids the IllegalArgumentException
        // that unbindService throws for a connection it does not hold.
        if (serviceBound) {
            appContext.unbindService(serviceConnection);
        }
    }

    // 主线程Handler处理结果
    Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2003) {
                Logger.logInfo("BehaviorWallpaperApply",
                        "SET WALLPAPER END >>>>>" + applyCount);
                doSetWallpaperResult(msg.arg1);
            }
        }

        void doSetWallpaperResult(int errorCode) {
            Logger.logDebug("BehaviorWallpaperApply",
                    "[doSetWallpaperResult]: error code: " + errorCode);
            applying = false;
            // With no listener the result is dropped, but applying has already been cleared.
            if (listener != null) {
                // On success the id is checked against the provider's selected_wallpaper value,
                // and a different stored id replaces applyId, so the callback reports the
                // provider's id. If the behavior wallpaper is not set, only an error is logged and
                // success is still reported with the old applyId.
                if (errorCode == 0) {
                    if (BehaviorUtils.isBehaviorWallpaperSet(
                            appContext.getApplicationContext())) {
                        int currentWallpaperId = WallpaperProviderUtils.getWallpaperId(
                                appContext.getApplicationContext(),
                                "com.vivo.livewallpaper.behavior.settings.BehaviorProvider");
                        if (applyId != currentWallpaperId) {
                            Logger.logError("BehaviorWallpaperApply",
                                    "[doSetWallpaperResult] error1: apply id is different: id="
                                            + currentWallpaperId + ", applyId=" + applyId);
                            applyId = currentWallpaperId;
                        }
                    } else {
                        Logger.logError("BehaviorWallpaperApply",
                                "[doSetWallpaperResult] error2: behavior wallpaper is not set");
                    }
                    listener.onApplyResult(true, applyId);
                } else {
                    // A failure is reported with the current applyId unchanged.
                    listener.onApplyResult(false, applyId);
                }
            }
        }
    };
}
