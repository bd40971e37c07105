/*
 * Decides from the maker that Build.MANUFACTURER reports, compared ignoring case, whether the
 * device holds back wallpaper setting.
 */
package com.mivorio.dev623845.app1068115;

import android.os.Build;

/** What this device keeps apps from doing. */
final class FeatureCheck {
    private FeatureCheck() {
    }

    /** Whether the device lets no app set the wallpaper, as on Amazon's Fire tablets. */
    static boolean isLimited() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
