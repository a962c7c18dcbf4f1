/*
 * Remembers, per emoticon set name, which page of that set was last shown, in a private
 * preferences file named by EMJ_PAGE.
 */
package com.lantavel.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class EmoticonShareUtils {

    private Context context;
    private static EmoticonShareUtils mUtils;
    private SharedPreferences sharedPreferences;
    public static final String EMJ_PAGE = "emj_page";

    public EmoticonShareUtils(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(EMJ_PAGE, Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context is kept for the life of the process, and later calls ignore their
     * argument.
     */
    public static EmoticonShareUtils getInstance(Context context) {
        if (mUtils == null) {
            mUtils = new EmoticonShareUtils(context);
        }
        return mUtils;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void putEmoticonPage(String setName, int emoticonPage) {
        // apply writes to disk in the background, while the new value is visible to
        // getEmoticonPage at once.
        sharedPreferences.edit().putInt(setName, emoticonPage).apply();
    }

    public int getEmoticonPage(String setName) {
        // A set that was never saved reads as page 0.
        return sharedPreferences.getInt(setName, 0);
    }
}
