package com.bbk.theme;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.theme.service.aidl.IThemeService;

import org.json.JSONObject;

/**
 * Stand-in for the theme app's service (package com.bbk.theme, action com.bbk.theme.aidl), a host
 * that the tests and the start register for binding. setWallpaper applies what it is given: it
 * sets the named live wallpaper component through WallpaperManager (the theme app holds
 * SET_WALLPAPER_COMPONENT) and sends the wallpaper-changed broadcast.
 */
public class ThemeAidlService extends Service {

    private final IThemeService.Stub binder = new IThemeService.Stub() {
        @Override
        public void setWallpaper(String json) throws RemoteException {
            try {
                JSONObject config = new JSONObject(json);
                ComponentName component = new ComponentName(config.getString("wallpaperPkgName"),
                        config.getString("wallpaperName"));
                WallpaperManager.getInstance(ThemeAidlService.this).setWallpaperComponent(component);
            } catch (Exception e) {
                throw new RemoteException("setWallpaper failed: " + e);
            }
            sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
