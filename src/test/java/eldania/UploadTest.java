package eldania;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.excoord.little.littleant_eldania.R;
import com.photoselector.image.ImageSlideActivity;
import com.photoselector.domain.PhotoSelectorDomain;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.ui.PhotoSelectorAdapters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import eldania.activity.FileChooseActivity;
import eldania.adapter.FileChooseOtherAdapter;
import eldania.bean.ItemData;
import eldania.fragment.FileChooseFragment;
import host.Host;
import host.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private File root;

    @Before
    public void setUp() throws Exception {
        // The server is started, storage is mounted and the provider is installed before any photo
        // is scanned. The storage root is read only after mounting.
        Host.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreProvider.install();
        root = Environment.getExternalStorageDirectory();
    }

    /** A small JPEG taken by the camera, in the media store as the device has it. */
    private File photo(String name, long dateAdded) throws Exception {
        // Creates an empty file at that path, which the JPEG then overwrites.
        File file = file("DCIM/Camera/" + name, 0);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The cast binds before %, so a date of 1000 gives a red of 1000 % 256 = 232. Photos with
        // different dates get different colours.
        bitmap.eraseColor(Color.rgb((int) dateAdded % 256, 120, 200));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        // The date given here is what the picker orders by, newest first.
        MediaStoreProvider.scan(file, dateAdded);
        return file;
    }

    /** A file of the given size on external storage (sparse when large). */
    private File file(String path, long size) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        // Only the length is set, so a large file needs no data written. A size of 0 gives an
        // empty file.
        raf.setLength(size);
        raf.close();
        return file;
    }

    private static void upLoadFile(int choice) {
        Host.launch();
        Host.callHandler("{\"method\":\"upLoadFile\",\"callbackId\":\"c1\"}");
        // The choice is clicked in the dialog the bridge call opened, found by the choice's view
        // id.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        Host.settle();
    }

    /** The objects handed to the page's callback c1, once the reply has come. */
    private static JSONArray reply() {
        // The reply is the first javascript: URL the page's web view is asked to load.
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String url = shadowOf(Host.pageWebView()).getLastLoadedUrl();
                return url != null && url.startsWith("javascript:");
            }
        }));
        String url = shadowOf(Host.pageWebView()).getLastLoadedUrl();
        String prefix = "javascript:Bridge.cb[\"c1\"](";
        assertTrue(url, url.startsWith(prefix) && url.endsWith(");"));
        // The call looks like javascript:Bridge.cb["c1"]("{..},{..},");. Its first argument is a
        // string of objects, each followed by a comma. Cutting the prefix and the trailing ");"
        // and parsing the rest as an array yields that string.
        String objects = JSON.parseObject("[" + url.substring(prefix.length(), url.length() - 2) + "]", String[].class)[0];
        // The last comma is dropped and brackets are added, so "{a},{b}," becomes [{a},{b}].
        return JSON.parseArray("[" + objects.replaceAll(",$", "") + "]");
    }

    private static void assertUploaded(JSONArray reply, String... names) {
        assertEquals(names.length, reply.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], reply.getJSONObject(i).getString("filename"));
            String path = reply.getJSONObject(i).getString("path");
            assertTrue(path, path.startsWith(Host.server.getUploadUrl().replace("/upload", "/files/upload/")) && path.endsWith("/" + names[i]));
        }
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        String text = ShadowToast.getTextOfLatestToast();
        // Toasts with a custom view have no plain text, so the text is read from the TextView in
        // their layout.
        return text != null ? text : String.valueOf(((TextView) toast.getView().findViewById(com.lantavel.view.R.id.text)).getText());
    }

    private static View tile(PhotoSelectorActivity picker, int position, int id) {
        RecyclerView grid = (RecyclerView) picker.findViewById(com.photoselector.R.id.images_photo_grid);
        // Works only for positions the grid has laid out, since only those have a view holder.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void tick(PhotoSelectorActivity picker, int position) {
        tile(picker, position, com.photoselector.R.id.images_photo_check_layout).performClick();
    }

    private static FileChooseFragment chooser() {
        return (FileChooseFragment) ((FileChooseActivity) Host.top()).getSupportFragmentManager().findFragmentById(R.id.fragment_group);
    }

    /** Opens the chooser's tab by its title in the tab strip; returns the tab's list. */
    private static ListView tab(String title) {
        // The first child of the indicator holds one TextView per tab, matched here by its title.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) Host.top().findViewById(R.id.pager_indicator)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(title)) {
                tabs.getChildAt(i).performClick();
                Host.settle();
                // The list of the page that is current after the click.
                return (ListView) chooser().getCurrentFragment().getView().findViewById(R.id.listview_file_choose);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(names.length() > 0 ? " " : "").append(((ItemData) list.getAdapter().getItem(i)).getName());
        }
        return names.toString();
    }

    /** Taps the row of that name. */
    private static void pick(ListView list, String name) {
        int index = 0;
        while (!((ItemData) list.getAdapter().getItem(index)).getName().equals(name)) {
            index++;
        }
        // The adapter's row view is passed, and its index is used as both position and id.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        Host.settle();
    }

    @Test
    public void picturesGoFromTheBridgeToThePageCallback() throws Exception {
        photo("old.jpg", 1000);
        File newest = photo("new.jpg", 2000);
        upLoadFile(R.id.publish_image);
        PhotoSelectorActivity picker = (PhotoSelectorActivity) Host.top();

        // Position 0 is the camera tile, and the photos follow newest first. Position 2 is
        // old.jpg, second of the two, so the preview reads "2/2".
        tile(picker, 2, com.photoselector.R.id.images_photo_image).performClick();
        Host.settle();
        ImageSlideActivity preview = (ImageSlideActivity) Host.top();
        assertEquals("2/2", ((TextView) preview.findViewById(com.photoselector.R.id.count)).getText().toString());
        preview.finish();
        Host.settle();

        // Ticked newest first, and the reply lists the files in that order.
        tick(picker, 1);
        tick(picker, 2);
        picker.findViewById(com.photoselector.R.id.images_photo_ok).performClick();
        Host.settle();
        JSONArray reply = reply();
        assertUploaded(reply, "new.jpg", "old.jpg");
        // The part of the path after /files/upload/ locates the stored copy in the server's upload
        // folder.
        File stored = new File(Host.server.getUploadFolder(), reply.getJSONObject(0).getString("path").replaceAll(".*/files/upload/", ""));
        assertEquals(newest.length(), stored.length());
        // The progress dialog is gone once the upload has answered.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAlbumWithoutTheCameraShowsItsFirstPhoto() throws Exception {
        photo("a.jpg", 1);
        upLoadFile(R.id.publish_image);
        PhotoSelectorActivity picker = (PhotoSelectorActivity) Host.top();
        // Outside the recent album there is no camera tile, so position 0 is the photo and shows
        // its check box.
        PhotoSelectorDomain.isRecent = false;
        RecyclerView grid = (RecyclerView) picker.findViewById(com.photoselector.R.id.images_photo_grid);
        ((PhotoSelectorAdapters) grid.getAdapter()).update(new PhotoSelectorDomain(picker).getRecent());
        Host.settle();
        assertEquals(View.VISIBLE, tile(picker, 0, com.photoselector.R.id.images_photo_check).getVisibility());
    }

    @Test
    public void theCameraTilesPhotoGoesToThePageCallback() throws Exception {
        File shot = photo("shot.jpg", 1);
        upLoadFile(R.id.publish_image);
        PhotoSelectorActivity picker = (PhotoSelectorActivity) Host.top();
        // With no camera file, tapping the camera tile leaves the picker open and unfinished.
        Host.camera = null;
        tile(picker, 0, com.photoselector.R.id.images_photo_image).performClick();
        Host.settle();
        assertTrue(Host.top() == picker && !picker.isFinishing());

        Host.camera = shot;
        tile(picker, 0, com.photoselector.R.id.images_photo_image).performClick();
        Host.settle();
        // The capture request is the second intent sent outside the app. It must carry an output
        // location.
        Intent camera = Host.outside.get(1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(camera.hasExtra(MediaStore.EXTRA_OUTPUT));
        JSONArray reply = reply();
        // The app picks the captured file's name, so it is read from the reply rather than
        // assumed.
        String name = reply.getJSONObject(0).getString("filename");
        assertEquals(shot.length(), new File(root, "DCIM/Camera/" + name).length());
        assertUploaded(reply, name);
    }

    @Test
    public void filesGoFromTheBridgeThroughTheChoosersTabsToThePageCallback() throws Exception {
        // Besides a.pdf and b.doc, two files must never be listed: the one under the cache folder
        // and notes.xyz, whose extension is not listed. d.zip is found only by browsing into docs.
        file("tencent/MicroMsg/Download/a.pdf", 3);
        file("tencent/MicroMsg/cache/skipped.pdf", 3);
        file("tencent/qqfile_recv/b.doc", 3);
        file("little_ant/c.txt", 3);
        file("little_ant/notes.xyz", 3);
        file("docs/d.zip", 3);
        upLoadFile(R.id.publish_file);

        assertEquals("a.pdf", names(tab("微信")));
        pick(tab("微信"), "a.pdf");
        pick(tab("QQ"), "b.doc");
        assertEquals("c.txt", names(tab("小蚂蚁")));
        pick(tab("小蚂蚁"), "c.txt");
        ListView other = tab("其他");
        // Picking a folder opens it. Back then returns to the folder's parent within the chooser
        // instead of closing the activity.
        pick(other, "docs");
        assertEquals("d.zip", names(other));
        pick(other, "d.zip");
        Host.top().onBackPressed();
        Host.settle();
        assertTrue(Host.top() instanceof FileChooseActivity);
        assertTrue(names(other).contains("docs"));

        chooser().getRightText().performClick();
        Host.settle();
        // The upload follows the order of picking across all tabs.
        assertUploaded(reply(), "a.pdf", "b.doc", "c.txt", "d.zip");
    }

    @Test
    public void theChooserWithoutExtrasTakesFilesAndItsFilterLooksInFolders() throws Exception {
        file("little_ant/a.txt", 3);
        file("little_ant/sub/b.pdf", 3);
        file("little_ant/sub/c.txt", 3);
        Host.launch();
        // With the ".pdf" filter the tab looks inside subfolders. It lists sub/b.pdf and neither
        // .txt file.
        Host.stack.add(Robolectric.buildActivity(FileChooseActivity.class, new Intent().putExtra(FileChooseActivity.FILE_FILTER, ".pdf")).setup().get());
        assertEquals("b.pdf", names(tab("小蚂蚁")));

        FileChooseActivity plain = Robolectric.buildActivity(FileChooseActivity.class).setup().get();
        Host.stack.add(plain);
        pick(tab("小蚂蚁"), "a.txt");
        chooser().getRightText().performClick();
        // Without extras the chooser does not upload. It finishes with result code 1 and the
        // chosen paths in the "file" extra.
        assertEquals(1, shadowOf(plain).getResultCode());
        assertEquals(new File(root, "little_ant/a.txt").getPath(), ((List<?>) shadowOf(plain).getResultIntent().getSerializableExtra("file")).get(0));
    }

    @Test
    public void refusalsAndTheFailedUpload() throws Exception {
        // With no storage mounted the request is refused by a toast, and no choice dialog stays
        // open.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Host.launch();
        Host.callHandler("{\"method\":\"upLoadFile\",\"callbackId\":\"c1\"}");
        assertEquals("没有找到sd卡", toast());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        for (int i = 1; i <= 10; i++) {
            photo("p" + i + ".jpg", i);
        }
        upLoadFile(R.id.publish_image);
        PhotoSelectorActivity picker = (PhotoSelectorActivity) Host.top();
        // Ten photos are ticked. The tenth is refused and the count stays at nine.
        for (int position = 1; position <= 10; position++) {
            tick(picker, position);
        }
        assertEquals("最多只能选择9张图片", toast());
        assertEquals("完成(9/9)", ((TextView) picker.findViewById(com.photoselector.R.id.images_photo_ok)).getText().toString());
        picker.findViewById(com.photoselector.R.id.images_photo_back).performClick();
        Host.settle();

        for (int i = 1; i <= 6; i++) {
            file("little_ant/f" + i + ".txt", 3);
        }
        // Exactly 50 × 1024 × 1024 bytes is already refused as too large.
        file("little_ant/big.pdf", 50L * 1024 * 1024);
        file("little_ant/empty.txt", 0);
        upLoadFile(R.id.publish_file);
        FileChooseFragment chooser = chooser();
        chooser.getRightText().performClick();
        assertEquals("您还没有选择文件", toast());
        ListView list = tab("小蚂蚁");
        pick(list, "empty.txt");
        chooser.getRightText().performClick();
        assertEquals("上传的文件没有内容", toast());
        pick(list, "big.pdf");
        chooser.getRightText().performClick();
        Host.settle();
        assertEquals("big.pdf文件超过50MB，请重新选择", toast());
        assertTrue(Host.top() instanceof FileChooseActivity);
        // With empty.txt and big.pdf picked before, the fifth of these makes seven, and the picks
        // over six are refused.
        for (int i = 1; i <= 5; i++) {
            pick(list, "f" + i + ".txt");
        }
        assertEquals("文件一次最多发送6个", toast());
        pick(list, "big.pdf");
        pick(list, "f5.txt");

        // Nothing answers at this address, so the upload fails. The app returns to the main
        // activity, and the page gets no callback.
        LocalClassApp.UPLOAD_URL_NEW = "http://127.0.0.1:1/upload";
        chooser.getRightText().performClick();
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "上传失败".equals(toast());
            }
        }));
        assertTrue(Host.top() instanceof eldania.activity.MainActivity);
        assertFalse(shadowOf(Host.pageWebView()).getLastLoadedUrl().startsWith("javascript:"));
    }

    @Test
    public void filesListNewestFirstAndVanishedOnesLast() throws Exception {
        File old = file("little_ant/old.txt", 1), fresh = file("little_ant/new.txt", 1);
        // The fresher file sorts first. gone.txt, which does not exist on disk, sorts after both.
        old.setLastModified(1000000000000L);
        fresh.setLastModified(1700000000000L);
        FileChooseOtherAdapter adapter = new FileChooseOtherAdapter();
        adapter.addAll(Arrays.asList(new ItemData(old.getPath(), "old.txt"),
                new ItemData(new File(root, "little_ant/gone.txt").getPath(), "gone.txt"), new ItemData(fresh.getPath(), "new.txt")));
        StringBuilder names = new StringBuilder();
        for (ItemData item : adapter.getData()) {
            names.append(item.getName()).append(' ');
        }
        assertEquals("new.txt old.txt gone.txt ", names.toString());
    }
}
