package eldania;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.photoselector.R;
import com.photoselector.ui.PhotoSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /** The device's media store: an images table that the picker queries. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER, mime_type TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private static File image(String name, long dateAdded) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Host.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private static String reply() {
        return shadowOf(Host.pageWebView()).getLastLoadedUrl();
    }

    @Test
    public void picturesGoFromTheBridgeToThePageCallback() throws Exception {
        image("old.jpg", 1000);
        image("new.jpg", 2000);
        Host.launch();
        Host.callHandler("{\"method\":\"upLoadFile\",\"callbackId\":\"c1\"}");
        System.out.println(Host.describe());
        ShadowDialog.getLatestDialog().findViewById(com.excoord.little.littleant_eldania.R.id.publish_image).performClick();
        Host.settle();
        System.out.println(Host.describe());
        PhotoSelectorActivity picker = (PhotoSelectorActivity) Host.top();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.images_photo_grid);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        System.out.println("grid " + grid.getChildCount());
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.images_photo_check_layout).performClick();
        picker.findViewById(R.id.images_photo_ok).performClick();
        Host.settle();
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String url = reply();
                return url != null && url.startsWith("javascript:");
            }
        }));
        System.out.println(reply());
    }

    @Test
    public void filesExplore() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "tencent/MicroMsg/Download").mkdirs();
        new FileOutputStream(new File(root, "tencent/MicroMsg/Download/a.pdf")).write(new byte[]{1,2,3});
        new File(root, "tencent/qqfile_recv").mkdirs();
        new FileOutputStream(new File(root, "tencent/qqfile_recv/b.doc")).write(new byte[]{1,2,3});
        new File(root, "little_ant").mkdirs();
        new FileOutputStream(new File(root, "little_ant/c.txt")).write(new byte[]{1,2,3});
        new File(root, "docs").mkdirs();
        new FileOutputStream(new File(root, "docs/d.zip")).write(new byte[]{1,2,3});
        Host.launch();
        Host.callHandler("{\"method\":\"upLoadFile\",\"callbackId\":\"c1\"}");
        ShadowDialog.getLatestDialog().findViewById(com.excoord.little.littleant_eldania.R.id.publish_file).performClick();
        Host.settle();
        System.out.println(Host.describe());
    }
}
