/*
 * Runs on a background looper and handles the two requests WallpaperApplier posts to it. Message
 * 2001 builds the wallpaper JSON from the applier's target, modeId and applyId and passes it to
 * the theme service, posting -2 or -3 through postApplyResult on failure. Message 2002 unbinds the
 * service. Success is never posted here; it arrives through the wallpaper-changed broadcast. Other
 * message codes are ignored.
 */
package com.vivo.livewallpaper.behavior.settings;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.livewallpaper.behavior.util.Logger;

// 处理设置壁纸与解绑服务请求的Handler
final class WorkHandler extends Handler {
    // 持有外部类引用
    final WallpaperApplier owner;

    WorkHandler(WallpaperApplier applier, Looper looper) {
        super(looper);
        owner = applier;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2001: {
                Logger.logDebug("BehaviorWallpaperApply",
                        "[setWallpaperWork]: apply id is" + owner.applyId);
                if (owner.wallpaperService == null) {
                    Logger.logWarn("BehaviorWallpaperApply",
                            "[setWallpaperWork]: null pointer");
                    // The return keeps any call from being made on a null service.
                    owner.postApplyResult(-2);
                    return;
                }
                Logger.logDebug("BehaviorWallpaperApply", "[setWallpaper] ThemeService START");
                owner.appContext.getApplicationContext();
                String wallpaperJson = BehaviorUtils.buildWallpaperJson(
                        owner.target, owner.modeId, owner.applyId, false);
                if (TextUtils.isEmpty(wallpaperJson)) {
                    owner.postApplyResult(-3);
                    return;
                }
                try {
                    // This binder call runs on this handler's thread, not on the main thread.
                    owner.wallpaperService.setWallpaper(wallpaperJson);
                } catch (Exception e) {
                    // A throwing call posts -3, and the END log below still runs.
                    owner.postApplyResult(-3);
                }
                Logger.logDebug("BehaviorWallpaperApply", "[setWallpaper] ThemeService END");
                break;
            }
            case 2002:
                owner.unbindWallpaperService();
                break;
        }
    }
}
