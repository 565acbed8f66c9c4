package com.vivo.livewallpaper.behavior;

import android.service.wallpaper.WallpaperService;

/**
 * Stand-in for the step wallpaper's renderer (named by BehaviorUtils, not part of this code): a
 * plain live wallpaper service with the default engine, declared in the manifest so that it can be
 * set.
 */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }
}
