/*
 * Returns the video cache folder under external storage, creating the directory first if it does
 * not exist.
 */
package com.pili.pldroid.playerdemo.utils;

import android.os.Environment;

import java.io.File;

public class CreateStaticField {
    public static File getSaveVideoCacheFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "classcard/videoCaches/");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }
}
