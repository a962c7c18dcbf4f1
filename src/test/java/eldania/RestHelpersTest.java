/*
 * Exercises the remaining helpers under Robolectric with native graphics, so bitmaps are really
 * drawn, compressed and decoded. It covers two ToastUtils, the DialogManager loading dialog,
 * DateUtil formatting and time differences, and ImageUtils scaling, encoding and EXIF-aware
 * reading. It also covers two AudioUtils players, the photo-taking relay, IsClickFastUtils
 * debouncing and OrderRequestParams part order. The audio tests register the raw sound's length,
 * read from its WAV header, with ShadowMediaPlayer before playing. They then advance the main
 * looper to reach the seek and completion callbacks.
 */
package eldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.excoord.little.littleant_eldania.R;
import com.lidroid.xutils.http.RequestParams;
import com.pili.pldroid.playerdemo.utils.IsClickFastUtils;
import com.utils.TakePhotoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import eldania.base.OrderRequestParams;
import eldania.utils.DateUtil;
import eldania.utils.DialogManager;
import eldania.utils.ImageUtils;
import host.Host;

/** The remaining helpers: toasts, loading dialog, dates, images, raw sounds, relays. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestHelpersTest {

    /**
     * A toast's view is either the TextView itself or a layout holding a TextView with id text.
     * Either way, the shown string is returned.
     */
    private static String toastText() {
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) (view instanceof TextView ? view : view.findViewById(R.id.text))).getText().toString();
    }

    @Test
    public void toastsAndLoadingDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two ToastUtils from different packages are checked, and the second one's toast view must
        // be a bare TextView.
        eldania.utils.ToastUtils.getInstance(activity).show("已保存");
        assertEquals("已保存", toastText());
        com.lantavel.utils.ToastUtils.getInstance(activity).show("已发送");
        assertTrue(ShadowToast.getLatestToast().getView() instanceof TextView);
        assertEquals("已发送", toastText());

        View anchor = activity.getWindow().getDecorView();
        // topShow places the toast at the top, and a click on its view cancels it.
        com.lantavel.utils.ToastUtils.getInstance(activity).topShow("在上面", anchor);
        Toast top = ShadowToast.getLatestToast();
        assertEquals("在上面", toastText());
        assertEquals(Gravity.TOP, top.getGravity());
        top.getView().performClick();
        assertTrue(shadowOf(top).isCancelled());

        DialogManager dialogs = DialogManager.getInstance(activity);
        dialogs.showAlertDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The loading dialog's window is shown at 0.4 alpha with its content view visible.
        assertEquals(0.4f, dialog.getWindow().getAttributes().alpha, 0.001f);
        assertTrue(dialog.getWindow().getDecorView().findViewById(android.R.id.content).isShown());
        dialogs.disMissAlertDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogShowsOnTheActivityThatAsks() {
        // The manager is first obtained with an activity that is then destroyed. Asking again with
        // a second activity must build the dialog on that second activity.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        DialogManager.getInstance(first.get());
        first.pause().stop().destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        DialogManager.getInstance(second).showAlertDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's context wraps the activity, so its base context is what gets compared.
        assertSame(second, ((ContextWrapper) dialog.getContext()).getBaseContext());
        DialogManager.getInstance(second).disMissAlertDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dateRules() {
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, so MARCH, day 5, 08:07 formats as 2024/03/05 08:07.
        // Leftover milliseconds are not cleared, but none of these formats show them.
        c.set(2024, Calendar.MARCH, 5, 8, 7, 0);
        assertEquals("2024/03/05 08:07", DateUtil.formatPretty(c.getTime(), true));
        assertEquals("2024/03/05", DateUtil.formatPretty(c.getTime(), false));
        assertEquals("03/05 08:07", DateUtil.formatPrettyNoHasYear(c.getTime()));
        assertEquals("2024/03/05", DateUtil.formatPretty(DateUtil.format2Date("2024/03/05"), false));
        // A string not in year/month/day form parses to null instead of throwing.
        assertNull(DateUtil.format2Date("5 March"));

        // 90061000 ms is 86400000 + 3600000 + 60000 + 1000, which is one day, hour, minute and
        // second. The next line passes the larger value second, showing that argument order does
        // not matter.
        assertEquals("1天1小时1分1秒", DateUtil.getDiffTime(90061000L, 0));
        // Units are dropped only before the first non-zero one, so one hour still shows 0 minutes
        // and 0 seconds.
        assertEquals("1小时0分0秒", DateUtil.getDiffTime(0, 3600000L));
        assertEquals("2分5秒", DateUtil.getDiffTime(0, 125000L));
        // 6999 minus 1000 is 5999 ms, which truncates to 5 seconds.
        assertEquals("5秒", DateUtil.getDiffTime(1000, 6999));
        // A zero difference is the case that shows every unit, all as zero.
        assertEquals("0天0小时0分0秒", DateUtil.getDiffTime(7, 7));

        // Hours appear only when there are any. 3723000 ms is 1 h 2 min 3 s, 65000 ms is 1 min 5
        // s, and 999 ms truncates to 00:00.
        assertEquals("01:02:03", DateUtil.formatTime(3723000L));
        assertEquals("01:05", DateUtil.formatTime(65000L));
        assertEquals("00:00", DateUtil.formatTime(999L));
        assertEquals("01时02分03秒", DateUtil.formatTimeNew(3723000L));
    }

    private static Bitmap picture() {
        // A solid 200 by 100 bitmap, twice as wide as high, so every scaled result keeps a 2:1
        // ratio.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        return bitmap;
    }

    @Test
    public void imageRules() throws Exception {
        Bitmap original = picture();
        // Scaling fits within 50 by 50 and keeps the ratio, so 200x100 becomes 50x25, and the
        // input bitmap is recycled.
        Bitmap scaled = ImageUtils.scaleBitmap(original, 50, 50);
        assertEquals(50, scaled.getWidth());
        assertEquals(25, scaled.getHeight());
        assertTrue(original.isRecycled());
        // A zero width leaves only the height as a bound: height 40 gives width 80.
        scaled = ImageUtils.scaleBitmap(picture(), 0, 40);
        assertEquals(80, scaled.getWidth());
        assertEquals(40, scaled.getHeight());
        assertNull(ImageUtils.scaleBitmap(null, 5, 5));

        byte[] jpeg = ImageUtils.bitmap2Bytes(picture());
        // JPEG data begins with 0xFF 0xD8, and the second byte of a PNG signature is the letter P.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals('P', ImageUtils.bitmap2Bytes(picture(), Bitmap.CompressFormat.PNG, 100)[1]);
        // The bitmap is fitted into 40 by 40 before compressing, so it decodes as 40x20.
        InputStream small = ImageUtils.bitmap2InputStream(picture(), Bitmap.CompressFormat.PNG, 40, 40);
        Bitmap read = BitmapFactory.decodeStream(small);
        assertEquals(40, read.getWidth());
        assertEquals(20, read.getHeight());

        // A photo taken upright (EXIF orientation 6) is read turned, and scaled to fit.
        File file = new File(Host.app().getCacheDir(), "rest-photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(ImageUtils.bitmap2Bytes(picture()));
        out.close();
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // Orientation 6 needs a quarter turn, so 200x100 is read as 100x200, and fitting that into
        // 100 by 100 halves it to 50x100.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        Bitmap photo = ImageUtils.parseBitmap(file.getAbsolutePath(), 100, 100);
        assertEquals(50, photo.getWidth());
        assertEquals(100, photo.getHeight());
    }

    /** The raw sound's length, read from its WAV header, as the device's decoder would give it. */
    private static int beepMillis() throws Exception {
        // In a canonical 44-byte WAV header, offset 28 holds the byte rate and offset 40 the data
        // size. Size times 1000 divided by byte rate is the length in ms.
        byte[] header = new byte[44];
        new DataInputStream(Host.app().getResources().openRawResource(R.raw.rest_beep)).readFully(header);
        ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        return wav.getInt(40) * 1000 / wav.getInt(28);
    }

    @Test
    public void bothAudioUtilsPlayARawSound() throws Exception {
        int millis = beepMillis();
        assertEquals(250, millis);
        // ShadowMediaPlayer plays only sources registered under the exact resource URI the player
        // opens, here with the clip's length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + Host.app().getPackageName() + "/" + R.raw.rest_beep), new ShadowMediaPlayer.MediaInfo(millis, 0));
        final List<String> heard = new ArrayList<String>();

        eldania.utils.AudioUtils eldaniaAudio = eldania.utils.AudioUtils.getInstance();
        eldaniaAudio.startPlay(Host.app(), R.raw.rest_beep, new eldania.utils.AudioUtils.AudioPlayListener() {
            public void onStart() { heard.add("start"); }
            public void onComplete() { heard.add("complete"); }
            public void onSeekComplete() { heard.add("seek"); }
            public void onError() { heard.add("error"); }
        });
        assertTrue(eldaniaAudio.isPlaying());
        assertEquals(millis, eldaniaAudio.getDuration());
        // Idling delivers posted callbacks: start now, and the seek-complete callback after the
        // seek.
        shadowOf(Looper.getMainLooper()).idle();
        eldaniaAudio.seekTo(100);
        shadowOf(Looper.getMainLooper()).idle();
        eldaniaAudio.pause();
        assertFalse(eldaniaAudio.isPlaying());
        eldaniaAudio.continuePlay();
        // After resuming, advancing by the full length plays the clip to its end. Pause and resume
        // add no callbacks to the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        assertEquals("[start, seek, complete]", heard.toString());

        com.lantavel.utils.AudioUtils lantavelAudio = com.lantavel.utils.AudioUtils.getInstance();
        lantavelAudio.startPlay(Host.app(), R.raw.rest_beep, new com.lantavel.utils.AudioUtils.AudioPlayListener() {
            public void onStart() { heard.add("start2"); }
            public void onComplete() { heard.add("complete2"); }
            public void onError() { heard.add("error2"); }
            public void onSeekComplete() { heard.add("seek2"); }
        });
        assertTrue(lantavelAudio.isPlaying());
        // Halfway through, the position must have moved past zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 2));
        assertTrue(lantavelAudio.getCurrentPosition() > 0);
        lantavelAudio.stopPlay();
        assertFalse(lantavelAudio.isPlaying());
        assertEquals(0, lantavelAudio.getDuration());
        // Only start2 comes from the second player, so stopPlay does not report completion or an
        // error.
        assertEquals("[start, seek, complete, start2]", heard.toString());
    }

    @Test
    public void bothAudioUtilsAnswerAfterTheClipEnds() throws Exception {
        int millis = beepMillis();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + Host.app().getPackageName() + "/" + R.raw.rest_beep), new ShadowMediaPlayer.MediaInfo(millis, 0));
        eldania.utils.AudioUtils eldaniaAudio = eldania.utils.AudioUtils.getInstance();
        com.lantavel.utils.AudioUtils lantavelAudio = com.lantavel.utils.AudioUtils.getInstance();
        eldaniaAudio.startPlay(Host.app(), R.raw.rest_beep, null);
        lantavelAudio.startPlay(Host.app(), R.raw.rest_beep, null);
        // Twice the clip length runs both clips to completion, and the null listeners must not
        // stop playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis * 2));
        eldaniaAudio.pause();
        eldaniaAudio.seekTo(10);
        lantavelAudio.pause();
        lantavelAudio.seekTo(10);
        // After completion, pause and seekTo on either player must not throw. Position plus
        // duration must come to 0.
        assertEquals(0, eldaniaAudio.getCurrentPosition() + eldaniaAudio.getDuration());
        assertEquals(0, lantavelAudio.getCurrentPosition() + lantavelAudio.getDuration());
    }

    @Test
    public void relaysAndDebounce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] taken = new int[1];
        // The listener is set through an activity-based instance and fired through an
        // application-based one, so both calls must reach the same listener.
        TakePhotoUtils.getInstance(activity).setOnTakePhotoListener(new TakePhotoUtils.OnTakePhotoListener() {
            @Override
            public void onTakePhoto() {
                taken[0]++;
            }
        });
        TakePhotoUtils.getInstance(Host.app()).takePhoto();
        assertEquals(1, taken[0]);

        // reSet clears the last click time, so the first call is not fast. An immediate second
        // call is fast, and one after 850 ms of real sleep is not.
        IsClickFastUtils.reSet();
        assertFalse(IsClickFastUtils.isFastClick());
        assertTrue(IsClickFastUtils.isFastClick());
        Thread.sleep(850);
        assertFalse(IsClickFastUtils.isFastClick());

        View button = new View(activity);
        button.setId(R.id.iv_more);
        IsClickFastUtils clicks = new IsClickFastUtils();
        clicks.avoidDouleClick(button);
        // Only the Android system clock is advanced here, unlike the real sleep above. The second
        // call, 100 ms after the first, sets the view's id to 0, and the third call puts
        // R.id.iv_more back.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        clicks.avoidDouleClick(button);
        assertEquals(0, button.getId());
        clicks.avoidDouleClick(button);
        assertEquals(R.id.iv_more, button.getId());
    }

    @Test
    public void orderedParamsKeepTheirFilesInOrder() throws Exception {
        File dir = Host.app().getCacheDir();
        String[] names = {"file9", "file1", "file5", "file3", "file7"};
        // The names are not in sorted order, so the check proves the body follows the order of
        // adding rather than the order of the names.
        RequestParams params = new OrderRequestParams();
        for (String name : names) {
            File file = new File(dir, name + ".txt");
            FileOutputStream out = new FileOutputStream(file);
            out.write(name.getBytes("UTF-8"));
            out.close();
            params.addBodyParameter(name, file);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // XyZ is the multipart boundary string.
        params.writeMultipart(body, "XyZ");
        String sent = body.toString("UTF-8");
        int last = -1;
        for (String name : names) {
            // Each part's name header must appear after the previous file's header.
            int at = sent.indexOf("name=\"" + name + "\"");
            assertTrue(name, at > last);
            last = at;
        }
    }
}
