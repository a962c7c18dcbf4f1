/*
 * Runs the app's file viewers end to end in Robolectric against a local file server. Each test
 * serves generated files (a PDF, PNGs of known widths or a silent WAV), opens a viewer through a
 * bridge call, a handler message or a directly started fragment, and checks what it shows, saves
 * or plays. Host supplies the server, the activity stack, the bridge calls and waitFor; the local
 * waitFor turns that polling into an assertion carrying Host.describe(). setUp starts the server
 * and launches before each test, and tearDown stops and clears it. shown() flattens the visible
 * text of a view tree and imageWidth() tells images apart by pixel width, so most checks are
 * string or number compares.
 */
package eldania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.excoord.little.littleant_eldania.R;
import com.photoselector.image.ImageSlideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import eldania.activity.MainActivity;
import eldania.base.BaseFragment;
import eldania.bean.HandOut;
import eldania.fragment.AudioBroseFragment;
import eldania.fragment.MDPlayerFragment;
import eldania.fragment.NotesPhotoFragment;
import eldania.fragment.PDFViewFragment;
import eldania.fragment.WebViewFragment;
import eldania.inf.JSInterface;
import eldania.utils.EXAudioPlayer;
import eldania.utils.ResUtils;
import host.Host;
import host.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        Host.launch();
    }

    @After
    public void tearDown() {
        // Clearing the field after stop leaves no reference to the stopped server once the test
        // ends.
        Host.server.stop();
        Host.server = null;
    }

    private static File file(String suffix, byte[] bytes) throws IOException {
        return Files.write(File.createTempFile("viewer", suffix).toPath(), bytes).toFile();
    }

    /** A real PDF of two empty pages. */
    private static File pdf() throws IOException {
        // Four objects: the catalog, a page tree with two kids, and the two 200 by 200 pages it
        // lists, numbered 1 to 4 in array order.
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>", "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 5\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // Each xref entry is the byte offset of its object, taken before the object is
            // appended. The first offset is 9, the length of the header line, giving 0000000009
            // 00000 n. Offsets match bytes because ISO-8859-1 below writes one byte per char.
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // startxref must point at the xref table, which begins right after the last object.
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size 5 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return file(".pdf", out.toString().getBytes("ISO-8859-1"));
    }

    /** A PNG width x 20 pixels in one colour (its width tells the images apart). */
    private static File png(File file, int width, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, 20, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, 20);
        ImageIO.write(image, "png", file);
        return file;
    }

    private static void waitFor(Callable<Boolean> condition) {
        assertTrue(Host.describe(), Host.waitFor(condition));
    }

    /** Waits for a toast after the first count ones and gives its text. */
    private static String toastAfter(final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts toasts rather than reading the latest one alone, so an older toast with
                // the same text cannot satisfy the wait.
                return ShadowToast.shownToastCount() > count;
            }
        });
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** The visible texts under view, a space before each. */
    private static String shown(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(' ').append(((TextView) view).getText());
            }
            // Children of a hidden view are never visited, so a hidden group hides all the text
            // under it.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Test
    public void showPdfDownloadsIntoLittleAntOnceThenOpensWhatIsThere() throws Exception {
        File pdf = pdf();
        String url = Host.server.addFile("docs/lesson.pdf", pdf);
        Host.bridge("showPdf", url);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.topFragment() instanceof PDFViewFragment;
            }
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog, shown and gone
        File saved = new File(LocalClassApp.getSaveFolder(), "lesson.pdf");
        // The download must land byte for byte in the save folder under the URL's file name.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(" 查看文档 lesson.pdf 共 2 页", shown(Host.topFragment().getView()));
        Host.top().onBackPressed();
        Host.settle();
        assertTrue(Host.topFragment() instanceof WebViewFragment);
        assertNull(Host.top().getFragmentManager().findFragmentById(R.id.pdf_container));

        // served nowhere: only the copy in little_ant can open
        Host.callHandler("{\"method\":\"showPdf\",\"pdfUrl\":\"" + url.replace("/docs/", "/gone/") + "\"}");
        // Asserted with no wait: with the copy already saved, the viewer is expected to open at
        // once, found by the file name alone.
        assertEquals(" 查看文档 lesson.pdf 共 2 页", shown(Host.topFragment().getView()));
    }

    @Test
    public void showPdfOpensAPdfWhoseNameIsInCapitals() throws Exception {
        Host.bridge("showPdf", Host.server.addFile("docs/LESSON.PDF", pdf()));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.topFragment() instanceof PDFViewFragment;
            }
        });
        assertEquals(" 查看文档 LESSON.PDF 共 2 页", shown(Host.topFragment().getView()));
        // The name's case is kept when the file is saved.
        assertTrue(new File(LocalClassApp.getSaveFolder(), "LESSON.PDF").exists());
    }

    @Test
    public void showPdfRefusesOtherFilesEmptyFilesAndFailedDownloads() throws Exception {
        String sorry = ResUtils.getString(R.string.sorry_failed_to_load);
        int toasts = ShadowToast.shownToastCount();
        // The .txt holds real PDF bytes, so the refusal must come from the name, not the content.
        Host.bridge("showPdf", Host.server.addFile("docs/notes.txt", pdf()));
        // toasts++ passes the current count and then raises it, so each later toastAfter waits for
        // a newer toast. With n toasts at the start, the waits are for more than n, n+1, n+2 and
        // n+3.
        assertEquals("文件格式错误!", toastAfter(toasts++));
        assertFalse(new File(LocalClassApp.getSaveFolder(), "notes.txt").exists());

        Host.bridge("showPdf", Host.server.addFile("docs/empty.pdf", file(".pdf", new byte[0])));
        assertEquals(sorry, toastAfter(toasts++));
        assertFalse(new File(LocalClassApp.getSaveFolder(), "empty.pdf").exists());

        // The served path does not exist, so the download is expected to fail with the same
        // message as the empty file.
        Host.bridge("showPdf", Host.server.addFile("docs/missing.pdf", new File("/nonexistent.pdf")));
        assertEquals(sorry, toastAfter(toasts++));

        File empty = new File(LocalClassApp.getSaveFolder(), "blank.pdf");
        // A zero-byte PDF already in the save folder, opened directly, must be refused and
        // deleted, after which the web page is back on top.
        empty.createNewFile();
        ((MainActivity) Host.top()).webViewFragment.startFragment(new JSInterface.ContentPDFViewFragment(empty.getPath()));
        assertEquals("文件内容不能为空!", toastAfter(toasts++));
        assertFalse(empty.exists());
        Host.settle();
        assertTrue(Host.topFragment() instanceof WebViewFragment);
    }

    /** The page the pager shows. */
    private static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager lays pages side by side and scrolls to the current one. The current page
            // is therefore the child whose left edge equals the scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    /** Waits until the shown page's image is loaded and gives its width. */
    private static int imageWidth(final View root, final int pagerId) {
        final int[] width = new int[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View image = page((ViewPager) root.findViewById(pagerId)).findViewById(com.lantavel.view.R.id.touchimage);
                Drawable drawable = ((ImageView) image).getDrawable();
                // Width is recorded on every poll, as 0 when there is no drawable. The wait ends
                // only when the image view is visible and holds a bitmap.
                width[0] = drawable == null ? 0 : drawable.getIntrinsicWidth();
                return image.getVisibility() == View.VISIBLE && drawable instanceof BitmapDrawable;
            }
        });
        return width[0];
    }

    @Test
    public void watchFilesShowsTheImageWithItsCounterAndTheLongPressSavesIt() throws Exception {
        // Installed before the save, so the MediaStore query at the end has a provider to answer
        // it.
        MediaStoreProvider.install();
        File image = png(File.createTempFile("board", ".png"), 40, Color.RED);
        String url = Host.server.addFile("images/board.png", image);
        Host.callHandler("{\"method\":\"watchFiles\",\"data\":\"" + url + "\",\"fileId\":\"1\",\"userId\":\"2\"}");
        assertTrue(Host.topFragment() instanceof NotesPhotoFragment);
        View root = Host.topFragment().getView();
        assertEquals(40, imageWidth(root, R.id.viewPager_notes));
        assertEquals(" 1/1", shown(root));

        View decor = Host.top().getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // A down with no up, held past the long-press timeout by advancing the clock, so the
        // long-press menu opens.
        Host.top().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, decor.getWidth() / 2, decor.getHeight() / 2, 0));
        advance(ViewConfiguration.getLongPressTimeout() + 100);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(" 保存图片", shown(menu.getWindow().getDecorView()));
        int toasts = ShadowToast.shownToastCount();
        shadowOf(menu).clickOnItem(0);
        assertEquals(ResUtils.getString(R.string.save_success), toastAfter(toasts));
        File[] saved = LocalClassApp.getSaveImagesFolder().listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(saved[0].toPath()));
        // The saved file is expected to be registered in the image media store under its absolute
        // path.
        Cursor media = Host.app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        assertTrue(media.moveToFirst());
        assertEquals(saved[0].getAbsolutePath(), media.getString(0));

        // saved again, the viewer closed before the download's answer
        RoboMenuItem save = new RoboMenuItem(R.id.menu_download);
        save.setIntent(new Intent().putExtra("url", url));
        Host.topFragment().onContextItemSelected(save);
        // Back is pressed right after the save is requested, and the pop is forced through, so the
        // viewer is gone before the download answers. The toast and the second file must still
        // come.
        Host.top().onBackPressed();
        ((MainActivity) Host.top()).getSupportFragmentManager().executePendingTransactions();
        assertTrue(Host.topFragment() instanceof WebViewFragment);
        assertEquals(ResUtils.getString(R.string.save_success), toastAfter(toasts + 1));
        assertEquals(2, LocalClassApp.getSaveImagesFolder().listFiles().length);
    }

    private static HandOut handOut(String path, HandOut.Note... notes) {
        HandOut handOut = new HandOut();
        handOut.setPath(path);
        handOut.setNotes(Arrays.asList(notes));
        return handOut;
    }

    private static HandOut.Note note(int type, String path) {
        HandOut.Note note = new HandOut.Note();
        note.setType(type);
        note.setPath(path);
        return note;
    }

    @Test
    public void handoutModeShowsEachHandoutWithItsNoteBadges() throws Exception {
        String[] urls = new String[5];
        for (int i = 0; i < 5; i++) {
            // Widths 30, 40, 50, 60 and 70 px for urls 0 to 4, so each image is known by its
            // width.
            urls[i] = Host.server.addFile("handout/" + i + ".png", png(File.createTempFile("handout", ".png"), 30 + 10 * i, Color.BLUE));
        }
        // Handout 1 (40 px) carries two notes: a type 1 note on urls[3] (60 px) and a type 0 note
        // on urls[4]. Handouts 0 and 2 have none.
        List<HandOut> handouts = Arrays.asList(handOut(urls[0]), handOut(urls[1], note(1, urls[3]), note(0, urls[4])), handOut(urls[2]));
        ((MainActivity) Host.top()).webViewFragment.startFragment(new NotesPhotoFragment(handouts, handouts.get(1), true));
        Host.settle();
        View root = Host.topFragment().getView();
        ViewPager pager = (ViewPager) root.findViewById(R.id.viewPager_notes);
        TextView counter = (TextView) root.findViewById(R.id.count_notes);
        // Opened at handouts.get(1), the pager is expected on the second of three pages: 40 px and
        // 2/3, with that page's note labels shown.
        assertEquals(40, imageWidth(root, R.id.viewPager_notes));
        assertEquals(" 当前疑问 空白笔记", shown(page(pager)));
        assertEquals("2/3", counter.getText().toString());
        pager.setCurrentItem(2, false);
        assertEquals(50, imageWidth(root, R.id.viewPager_notes));
        // Handout 2 has no notes, so its page shows no text.
        assertEquals("", shown(page(pager)));
        assertEquals("3/3", counter.getText().toString());

        pager.setCurrentItem(1, false);
        Host.settle();
        // The red badge is expected to open the type 1 note, the 60 px image, alone in its own
        // viewer, hence 1/1.
        page(pager).findViewById(R.id.redImage).performClick();
        Host.settle();
        assertEquals(60, imageWidth(Host.topFragment().getView(), R.id.viewPager_notes));
        assertEquals(" 当前疑问 1/1", shown(Host.topFragment().getView()));
    }

    @Test
    public void imageSlideActivityOpensAtTheTappedPhotoAndCountsAlong() throws Exception {
        ArrayList<String> datas = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            // Written into the save images folder at widths 30, 40 and 50 px, so opening at
            // datas.get(1) must show 40 px and 2/3.
            datas.add(png(new File(LocalClassApp.getSaveImagesFolder(), i + ".png"), 30 + 10 * i, Color.GREEN).getPath());
        }
        Intent intent = new Intent(Host.top(), ImageSlideActivity.class);
        intent.putStringArrayListExtra("datas", datas);
        intent.putExtra("currentData", datas.get(1));
        ImageSlideActivity activity = Robolectric.buildActivity(ImageSlideActivity.class, intent).setup().get();
        Host.stack.add(activity);
        View root = activity.getWindow().getDecorView();
        assertEquals(40, imageWidth(root, com.photoselector.R.id.viewflow));
        assertEquals(" 2/3", shown(root));
        ((ViewPager) root.findViewById(com.photoselector.R.id.viewflow)).setCurrentItem(2, false);
        assertEquals(50, imageWidth(root, com.photoselector.R.id.viewflow));
        assertEquals(" 3/3", shown(root));
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int icon(ImageView view) {
        // The resource id the shadowed drawable was created from, so icons compare as ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A two-minute sound on the server, registered with the media player. */
    private static String sound() throws Exception {
        File sound = File.createTempFile("lesson", ".wav");
        // At 8000 Hz, 8-bit mono, a second takes 8000 bytes, so 8000 times 120 bytes is two
        // minutes of sound.
        byte[] pcm = new byte[8000 * 120];
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 8, 1, true, false), pcm.length),
                AudioFileFormat.Type.WAVE, sound);
        String url = Host.server.addFile("audio/lesson.wav", sound);
        // Robolectric's media player does not decode the file. This entry gives the URL a 120000
        // ms duration and a 300 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(120000, 300));
        return url;
    }

    @Test
    public void playMP3PlaysPausesResumesSeeksCompletesAndStopsOnBack() throws Exception {
        String url = sound();
        Host.callHandler("{\"method\":\"playMP3\",\"url\":\"" + url + "\"}");
        assertTrue(Host.topFragment() instanceof AudioBroseFragment);
        final View root = Host.topFragment().getView();
        ImageView button = (ImageView) root.findViewById(R.id.btn_start_or_stop);
        final SeekBar bar = (SeekBar) root.findViewById(R.id.sb);
        EXAudioPlayer player = EXAudioPlayer.getInstance();
        // 300 ms of preparation plus 30 s of play gives 00:30 of 02:00. Since 30 s is a quarter of
        // 120 s, the expected progress is 25.
        advance(30300);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(root).equals(" 播放音频 00:30 02:00") && bar.getProgress() == 25;
            }
        });
        assertEquals(R.drawable.pldroidplayer_icon_review_stop, icon(button));

        button.performClick();
        assertEquals(R.drawable.pldroidplayer_icon_review_play, icon(button));
        int at = player.getCurrentPosition();
        advance(10000);
        // While paused, the position must not move over 10 s of clock.
        assertEquals(at, player.getCurrentPosition());
        button.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.pldroidplayer_icon_review_stop, icon(button));

        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Dropped at 75, the player is expected to seek to three quarters of 120 s, which is 90 s,
        // shown as 01:30 once the dialog shown during the seek closes.
        bar.setProgress(75);
        drag.onStopTrackingTouch(bar);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(root).equals(" 播放音频 01:30 02:00") && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The remaining 30 s runs to the end, so playback completes and the button returns to the
        // play icon.
        advance(30000);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.pldroidplayer_icon_review_play, icon(button));

        button.performClick(); // plays again from the start
        advance(1000);
        assertTrue(player.isPlaying());
        button.performClick();
        at = player.getCurrentPosition();
        button.performClick(); // and after a pause goes on where it was
        assertTrue(player.isPlaying());
        assertEquals(at, player.getCurrentPosition());
        root.findViewById(R.id.im_back).performClick();
        Host.settle();
        assertTrue(Host.topFragment() instanceof WebViewFragment);
        assertFalse(player.isPlaying());
    }

    /** Opens the viewer over the page of an activity of its own. */
    private static ActivityController<MainActivity> open(BaseFragment viewer) {
        // A fresh MainActivity per viewer; the one second of advance lets the fragment start and
        // load.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        app.get().webViewFragment.startFragment(viewer);
        advance(1000);
        return app;
    }

    private static Fragment content(ActivityController<MainActivity> app) {
        return app.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void viewersComeBackWhenTheSystemRecreatesTheActivity() throws Exception {
        File pdf = pdf();
        String image = Host.server.addFile("images/r.png", png(File.createTempFile("again", ".png"), 40, Color.RED));
        List<HandOut> handouts = Arrays.asList(handOut(image), handOut(image, note(1, image)));
        BaseFragment[] viewers = {new JSInterface.ContentPDFViewFragment(pdf.getPath()), new AudioBroseFragment(sound(), "播放音频"),
                new NotesPhotoFragment.TitledNotesPhotoFragment(Arrays.asList(image), image, "当前疑问"),
                new NotesPhotoFragment(handouts, handouts.get(1), true), new MDPlayerFragment(sound(), "播放视频"),
                new JSInterface.CloudFileFragment("http://127.0.0.1:1/cloud/5")};
        String[] shows = {" 查看文档 " + pdf.getName() + " 共 2 页", " 播放音频", " 当前疑问 1/1", " 2/2", " 播放视频", ""};
        for (int i = 0; i < viewers.length; i++) {
            // writeBundle throws if an argument cannot be parcelled, and the fragment's state must
            // be parcelable to survive recreation.
            Parcel.obtain().writeBundle(viewers[i].getArguments());
            ActivityController<MainActivity> app = open(viewers[i]);
            // recreate() destroys the activity and builds a new one from its saved state, as the
            // system does on a configuration change.
            app.recreate();
            advance(1000);
            app.get().onBackPressed();
            advance(1000);
            // The restored viewer must be the same class and still show its text. shows[i] is the
            // text for viewers[i], and the empty entry matches any view.
            assertEquals(viewers[i].getClass(), content(app).getClass());
            assertTrue(shown(content(app).getView()), shown(content(app).getView()).contains(shows[i]));
            // A viewer that is a WebViewFragment is checked by the URL it loaded instead.
            if (content(app) instanceof WebViewFragment) {
                assertEquals("http://127.0.0.1:1/cloud/5", shadowOf(((WebViewFragment) content(app)).mWeb).getLastLoadedUrl());
            }
            // Each activity is torn down before the next viewer gets a fresh one.
            app.pause().stop().destroy();
        }
    }
}
