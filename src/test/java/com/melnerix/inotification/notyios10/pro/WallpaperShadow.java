/*
 * Robolectric shadow that replaces WallpaperManager: getInstance builds a shadowed manager, and
 * getDrawable on any of them returns the one static drawable, which reset clears.
 */
package com.melnerix.inotification.notyios10.pro;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

/**
 * The host's wallpaper. Robolectric 4.18.1's own WallpaperManager shadow names a class that SDK 35
 * lacks, so it cannot load there; this one takes its place. A test sets the wallpaper; without
 * one, it can't be read and getDrawable gives null, as the platform does for this app then.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    /**
     * Package-private so tests in this package assign it directly; one value serves every instance
     * until reset runs.
     */
    static Drawable wallpaper;

    @Implementation
    protected static WallpaperManager getInstance(Context context) {
        // Each call builds a new manager.
        return Shadow.newInstanceOf(WallpaperManager.class);
    }

    @Implementation
    protected Drawable getDrawable() {
        return wallpaper;
    }

    @Resetter
    public static void reset() {
        wallpaper = null;
    }
}
