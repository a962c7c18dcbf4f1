package com.pili.pldroid.playerdemo.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Shows or hides the status bar of the player's activity.
 */
public class StatuBarUtil {

    /**
     * Hiding puts the window in full screen; showing clears it again. Nothing happens without an
     * activity (a fragment already detached).
     */
    public static void setIsShowStatusBar(boolean isShow, Activity activity) {
        // A detached fragment has no activity; the call is then ignored.
        if (activity == null) {
            return;
        }
        if (isShow) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
