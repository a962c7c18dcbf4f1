package com.photoselector.domain;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's photos from the media store.
 */
public class PhotoSelectorDomain {

    /**
     * True while the grid shows the recent photos, whose first tile is the camera.
     */
    public static boolean isRecent;

    private ContentResolver resolver;

    public PhotoSelectorDomain(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * The device's images, newest first; entries whose file is gone are left out.
     */
    public List<PhotoModel> getRecent() {
        List<PhotoModel> photos = new ArrayList<PhotoModel>();
        // Only the path and date columns are read; DATE_ADDED descending puts the newest first.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The resolver may return null instead of a cursor; the list is then empty.
        if (cursor == null) {
            return photos;
        }
        try {
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                // Media store rows can outlive their files, so rows without a path or without a
                // file are skipped.
                if (path != null && new File(path).exists()) {
                    photos.add(new PhotoModel(path));
                }
            }
        } finally {
            // Closed in finally so the cursor is released even when reading throws.
            cursor.close();
        }
        return photos;
    }
}
