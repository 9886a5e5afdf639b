package android.app.wallpaper;

/** Lets Robolectric 4.18.1's WallpaperManager shadow load on SDK 35 (the class is API 36's); a host fix, not app code. */
public final class WallpaperDescription {}
