// The host's part: the device's media store, as far as the app uses it: the images table that the
// photo picker reads and that a saved image is entered in, and the scan of the file that Android
// makes of a camera's file:// output for an app targeting SDK 23 and hands to the camera as a
// content:// uri. Robolectric's own refuses the _data column of such an app.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Sets up an empty media store as the device's. */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Enters an image file, as Android's media scanner would, added at dateAdded (seconds). */
    public static Uri scan(File file, long dateAdded) {
        // The greedy pattern strips everything up to the last dot, so "A.Photo.JPG" gives "jpg"
        // and the type "image/jpeg". A name without a dot keeps the whole lowercased name as the
        // type.
        String type = file.getName().toLowerCase().replaceAll(".*\\.", "");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + (type.equals("jpg") ? "jpeg" : type));
        return Host.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** MediaStore.scanFile: enters the file, now, and answers its uri. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            // date_added is counted in seconds, as scan expects, so the millisecond clock is
            // divided by 1000.
            out.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg), System.currentTimeMillis() / 1000));
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The id is the last path segment, which is the row id that insert appended. An unknown id
        // finds no row and ends in FileNotFoundException.
        Cursor cursor = db.query("images", new String[]{"_data"}, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        } finally {
            cursor.close();
        }
    }

    @Override
    public boolean onCreate() {
        // Passing null makes an in-memory database, so each created provider starts with an empty
        // images table.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER, mime_type TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The uri is not looked at: every query reads the single images table.
        return db.query("images", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert answers -1 when the row is refused, and the uri then ends in "-1".
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
