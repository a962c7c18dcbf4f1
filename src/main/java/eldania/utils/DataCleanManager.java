/*
 * Empties the app's internal cache directory by walking it recursively; the cache directory itself
 * stays.
 */
package eldania.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除应用缓存
 */
public class DataCleanManager {

    /**
     * 清除本应用内部缓存(/data/data/包名/cache)下的所有内容
     */
    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            // listFiles gives null when a directory cannot be listed, and then nothing in it is
            // deleted.
            if (files != null) {
                for (File item : files) {
                    // A subdirectory is emptied first, so that the delete below can remove it.
                    if (item.isDirectory()) {
                        deleteFilesByDirectory(item);
                    }
                    item.delete();
                }
            }
        }
    }
}
