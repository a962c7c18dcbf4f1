package com.pili.pldroid.playerdemo.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Screen facts the players size their surface by.
 */
public class ScreenUtils {

    /**
     * Height in pixels of the system navigation bar (导航栏), 0 when the system declares none.
     */
    public static int getDaoHangLanHeight(Activity activity) {
        Resources resources = activity.getResources();
        // Looked up by name among the platform's own dimensions; a missing name gives id 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * True when the activity is shown in landscape (横屏).
     */
    public static boolean isScreenChange(Activity activity) {
        // Any other orientation, including undefined, counts as not landscape.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
