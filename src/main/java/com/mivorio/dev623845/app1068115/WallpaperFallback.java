/*
 * Both flags are fixed at false. open starts ACTION_SET_WALLPAPER from the given activity, letting
 * the system pick the wallpaper app, and takes no result back.
 */
package com.mivorio.dev623845.app1068115;

import android.app.Activity;
import android.content.Intent;

/** The app ships no wallpaper screen of its own; the fallback is the system's wallpaper picker. */
final class WallpaperFallback {
    private WallpaperFallback() {
    }

    /** Whether builds before API 9 use the chooser too: no, they have no wallpaper screen to choose. */
    static boolean useChooser() {
        return false;
    }

    /** Whether a fallback wallpaper screen is shipped to take over from the chooser: no. */
    static boolean isAvailable() {
        return false;
    }

    static void open(Activity activity) {
        // startActivity throws ActivityNotFoundException if no app handles the action.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
