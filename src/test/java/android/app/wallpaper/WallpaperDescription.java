package android.app.wallpaper;

/**
 * Host fix, not app code: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class,
 * which the SDK 35 android-all jar lacks, so WallpaperManager can't load without it.
 */
public final class WallpaperDescription {
}
