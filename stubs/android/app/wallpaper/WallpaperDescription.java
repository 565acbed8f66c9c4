package android.app.wallpaper;

/**
 * Stand-in for the Android 16 class android.app.wallpaper.WallpaperDescription. Robolectric
 * 4.18.1's WallpaperManager shadow names it in its signatures, and SDK 35's runtime lacks it, so
 * without it WallpaperManager cannot load under Robolectric. Nothing in the app uses it.
 */
public final class WallpaperDescription {
}
