/*
 * Tests the video players under Robolectric, both through the page (the playVideo and showPdf
 * calls on the launched app) and as fragments hosted directly. Each test gets a fresh server with
 * lesson.mp4 registered, and registers that URL's duration with the shadowed media player before
 * anything plays it. The static helpers are shared with ClassCardPlayerTest. A player is built in
 * a fixed order: register media, host the fragment, fire its surface callbacks, then advance the
 * main looper with run, which is the only way time passes. Touches are synthesized as DOWN, MOVE
 * and UP events, and results are read back from views, icons, window flags and system settings.
 */
package com.pili.pldroid.playerdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import eldania.fragment.MDPlayerFragment;
import eldania.fragment.WebViewFragment;
import host.Host;

/** The page's player (playVideo, showPdf of a video) and the player module's own screens. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * The server's address for lesson.mp4, set in setUp; each test registers media info under
     * exactly this string.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        url = Host.server.addFile("lesson.mp4", new File("pom.xml"));
    }

    @After
    public void tearDown() {
        // Host.server is static and shared. Stopping it and then nulling it leaves no stopped
        // server behind for the next test's setUp.
        Host.server.stop();
        Host.server = null;
    }

    /** The media as the device provides it; it reports a 640x360 picture when playback starts. */
    static void media(String path, int duration) {
        // In Robolectric's MediaInfo the second argument is the preparation delay, so with 0 an
        // async prepare completes as soon as the looper runs.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 0);
        // One millisecond into playback, this reads the listener the app set from MediaPlayer's
        // private field and reports a 640x360 picture to it, as a device would once frames arrive.
        info.scheduleEventAtOffset(1, (mp, smp) -> ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(mp,
                "mOnVideoSizeChangedListener").onVideoSizeChanged(mp, 640, 360));
        // The key is the exact path string. A player given any other string, such as a differently
        // encoded URL, finds no info registered for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
    }

    static void run(long ms) {
        // The main looper is paused under Robolectric, so queued and delayed tasks run only here.
        // The shadowed player's position follows the same clock, which is why run(2000) after
        // playback starts shows 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What Android does once the player's surface is on screen. */
    static void surface(SurfaceView view, int width, int height) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Every callback the player registered on the fake holder gets created and then changed
        // with the given size, in the order Android uses, so code that waits for the size runs.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, width, height);
        }
        run(10);
    }

    static void touch(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // MOVEs are sent only when the start and end differ, at quarter steps 20 ms apart. For
        // example, 100,200 to 180,200 moves through x = 120, 140, 160 and 180. A tap gets just
        // DOWN and UP.
        for (int i = 1; i <= 4 && (x0 != x1 || y0 != y1); i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        // The 400 ms afterwards lets anything the gesture posted run, such as hiding a bar or a
        // delayed seek.
        run(400);
    }

    static void tap(View view) {
        // A fixed point in the view's own coordinates, not its centre; the same point twice makes
        // it a tap with no MOVE.
        touch(view, 160, 200, 160, 200);
    }

    static int icon(View view) {
        // Answers the resource id the ImageView's current drawable was created from, so a check
        // compares it with R.drawable ids rather than with bitmaps.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean shown(View root, int id) {
        // Only VISIBLE counts: INVISIBLE and GONE both give false. Only the view's own flag is
        // read, not its parents'.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static boolean fullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    static Activity host(Fragment fragment, Bundle args) {
        // A plain Activity taken through create, start and resume, with nothing of its own in
        // android.R.id.content.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // setPluginContext is called by reflection with the host as the Context before the
        // arguments are set and the fragment is added, so the fragment already has it when its
        // lifecycle runs.
        ReflectionHelpers.callInstanceMethod(fragment, "setPluginContext", ReflectionHelpers.ClassParameter.from(Context.class, host));
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so getView() works as soon as this returns.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    static Bundle args(String videoPath) {
        // Only the path and isShowProgress=true are set; callers add flags such as islooper,
        // isZoom or isARMode.
        Bundle args = new Bundle();
        args.putString("videoPath", videoPath);
        args.putBoolean("isShowProgress", true);
        return args;
    }

    /** A slow slide up the left edge, 1 px a move, from 100 raises the brightness by its share of the 470 px height. */
    static void brightenSlowly(View frame) {
        // The brightness starts at 100, so the expected 151 is an increase of 51.
        Settings.System.putInt(frame.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 95; i++) {
            // 96 events at x=30, 1 ms apart: DOWN at y=335, MOVEs climbing 1 px each to y=241, and
            // the UP at that same y, because min(i, 94) stops the last event from moving further.
            // That is 94 px, a fifth of 470, and a fifth of 255 is 51.
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : i == 95 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 30, 335 - Math.min(i, 94), 0));
        }
        run(400);
        // The last argument allows 1 either way for rounding.
        assertEquals(151, Settings.System.getInt(frame.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0), 1);
    }

    /** Under a decimal-comma locale the zoom bar's middle doubles the picture, and a quick drag to the bottom undoes it. */
    static void zoomInAndBack(Fragment player, String url) {
        Bundle args = args(url);
        args.putBoolean("isZoom", true);
        host(player, args);
        SurfaceView surface = (SurfaceView) player.getView().findViewById(R.id.pldroidplayer_SurfaceView);
        surface(surface, 320, 180);
        // Two seconds of playback so the player has a picture size before the zoom is tried.
        run(2000);
        View zoom = player.getView().findViewById(R.id.pldroidplayer_seekBar_pl);
        // The bar is made visible directly, and the 100 ms after that lets layout give it the size
        // used for x and y.
        zoom.setVisibility(View.VISIBLE);
        run(100);
        // The surface's width before zooming; each zoom check compares against multiples of it.
        int width = surface.getLayoutParams().width;
        float x = zoom.getWidth() / 2f, y = zoom.getHeight() / 2f;
        Locale locale = Locale.getDefault();
        // A decimal-comma locale, so a factor formatted by locale would show 1,0. The finally
        // block restores the old default so later tests are not run under it.
        Locale.setDefault(Locale.GERMANY);
        try {
            // A tap at the bar's middle gives a factor of 1.0 and twice the width. In
            // demoBigShowsTheZoomBarAndSmallHidesIt a tap at its top gives 2.0 and three times the
            // width, so the width is (1 + factor) times the original.
            touch(zoom, x, y, x, y);
            assertEquals("放大1.0倍", text(player.getView(), R.id.pldroidplayer_dialog_pl));
            assertEquals(2 * width, surface.getLayoutParams().width);
            // 2 * y is the bar's full height, so this drag ends at its bottom edge, and the width
            // must return to where it started.
            touch(zoom, x, y, x, 2 * y);
            assertEquals(width, surface.getLayoutParams().width);
        } finally {
            Locale.setDefault(locale);
        }
    }

    private NewPLPlayerFragment pagePlayer() {
        // Looks up the player in the app's video_container on the top activity. The cast fails if
        // another fragment is there, and the result is null if the container is empty.
        return (NewPLPlayerFragment) Host.top().getFragmentManager().findFragmentById(com.excoord.little.littleant_eldania.R.id.video_container);
    }

    /** The page's video: full screen, loading until prepared, then playing with the bar following it; back leaves. */
    private NewPLPlayerFragment playFromPage() {
        media(url, 120000);
        Host.launch();
        Host.callHandler("{\"method\":\"playVideo\",\"videoPath\":\"" + url + "\"}");
        NewPLPlayerFragment player = pagePlayer();
        surface(player.mSurfaceView, 320, 470);
        return player;
    }

    @Test
    public void playVideoFromThePagePlaysFullScreenAndBackLeavesIt() {
        media(url, 120000);
        Activity main = Host.launch();
        Host.callHandler("{\"method\":\"playVideo\",\"videoPath\":\"" + url + "\"}");
        // playVideo puts the player on top of the page and makes the main window full screen.
        assertTrue(Host.topFragment() instanceof MDPlayerFragment);
        assertTrue(fullScreen(main));
        NewPLPlayerFragment player = pagePlayer();
        View view = player.getView();
        assertEquals("播放视频", text(view, R.id.title));
        // Before the surface exists, the loading view shows together with the action bar and the
        // controller.
        assertTrue(shown(view, R.id.pldroidplayer_LoadingView) && shown(view, R.id.actionBar) && shown(view, R.id.pldroidplayer_media_controller));

        surface(player.mSurfaceView, 320, 470);
        assertFalse(shown(view, R.id.pldroidplayer_LoadingView));
        // 30.5 s of 120: the bar's 25 is a quarter, and the time shows 00:30 of 02:00.
        run(30500);
        assertTrue(player.mMediaPlayer.isPlaying());
        assertEquals(25, ((SeekBar) view.findViewById(R.id.pldroidplayer_sb)).getProgress());
        assertEquals("00:30/02:00", text(view, R.id.dateTitle));

        main.onBackPressed();
        Host.settle();
        assertTrue(Host.topFragment() instanceof WebViewFragment);
        assertFalse(fullScreen(main));
        assertFalse(player.isAdded());
        // Leaving the player also releases it: the fragment is removed, its player field is null,
        // and the page is back on top with full screen off.
        assertNull(player.mMediaPlayer);
    }

    @Test
    public void showPdfOfAVideoPlaysItAndAnEmptyPathClosesWithItsMessage() {
        Host.launch();
        // An empty videoPath shows the toast and leaves the page as it was, with no player and no
        // full screen.
        Host.callHandler("{\"method\":\"playVideo\",\"videoPath\":\"\"}");
        assertEquals("文件路径不能为空!", text(ShadowToast.getLatestToast().getView(), com.excoord.little.littleant_eldania.R.id.text));
        assertTrue(Host.topFragment() instanceof WebViewFragment);
        assertFalse(fullScreen(Host.top()));

        // No media info is registered for the .flv address; only the path handed to the player is
        // checked.
        String flv = url.replace(".mp4", ".flv");
        Host.bridge("showPdf", flv);
        assertEquals(flv, pagePlayer().getVideoPath());
    }

    @Test
    public void startButtonPausesAndResumesAndTheBarSeeks() {
        NewPLPlayerFragment player = playFromPage();
        View view = player.getView();
        View start = view.findViewById(R.id.pldroidplayer_btn_start);
        start.performClick();
        assertFalse(player.mMediaPlayer.isPlaying());
        // While paused, the button shows the play icon; while playing, it shows the stop icon.
        assertEquals(R.drawable.pldroidplayer_icon_review_play, icon(start));
        start.performClick();
        assertTrue(player.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.pldroidplayer_icon_review_stop, icon(start));

        SeekBar bar = (SeekBar) view.findViewById(R.id.pldroidplayer_sb);
        // The middle of the track, between the paddings, which is 60 s of 120, with 500 ms of
        // slack.
        float half = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        touch(bar, half, bar.getHeight() / 2f, half, bar.getHeight() / 2f);
        assertEquals(60000, player.mMediaPlayer.getCurrentPosition(), 500);

        View frame = view.findViewById(R.id.pldroidplayer_framelayout);
        // The first tap on the picture hides both bars and the second brings them back.
        tap(frame);
        assertFalse(shown(view, R.id.pldroidplayer_media_controller) || shown(view, R.id.actionBar));
        tap(frame);
        assertTrue(shown(view, R.id.pldroidplayer_media_controller) && shown(view, R.id.actionBar));

        // The logo leaves the player the same way back does.
        view.findViewById(R.id.logo_container).performClick();
        Host.settle();
        assertTrue(Host.topFragment() instanceof WebViewFragment);
        assertFalse(fullScreen(Host.top()));
    }

    @Test
    public void gesturesSeekAndSetVolumeAndBrightness() {
        NewPLPlayerFragment player = playFromPage();
        View view = player.getView();
        View frame = view.findViewById(R.id.pldroidplayer_framelayout);
        long t = SystemClock.uptimeMillis();
        // A horizontal drag of 80 px. During the move the target time shows and the touch view is
        // up, and only the UP seeks and hides it. The 30 s matches 80 px being a quarter of the
        // 320 px width, applied to 120 s.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 180, 200, 0));
        assertEquals("00:30", text(view, R.id.tv_progress_time));
        assertTrue(shown(view, R.id.ll_touch_view));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 180, 200, 0));
        run(10);
        assertEquals(30000, player.mMediaPlayer.getCurrentPosition(), 500);
        assertFalse(shown(view, R.id.ll_touch_view));

        AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Vertical drags of 235 px upwards: at x=300 they raise the music volume, and at x=30 the
        // brightness.
        touch(frame, 300, 335, 300, 100);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);

        int brightness = Settings.System.getInt(Host.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        touch(frame, 30, 335, 30, 100);
        assertTrue(Settings.System.getInt(Host.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0) > brightness);
        brightenSlowly(frame);
    }

    @Test
    public void zoomBarsReadTheirFactorUnderADecimalCommaAndGoBackToZero() {
        media(url, 60000);
        // The same zoom check runs on three player fragments, all reading the 60 s media
        // registered above.
        for (Fragment player : new Fragment[]{new PLPlayerFragment(), new PlayerNewFragment(), new PLClassReviewPlayerFragment()}) {
            zoomInAndBack(player, url);
        }
    }

    @Test
    public void demoBigShowsTheZoomBarAndSmallHidesIt() {
        // The demo activity builds its own PLPlayerFragment; its video path is read back so media
        // info can be registered under it.
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        PLPlayerFragment player = (PLPlayerFragment) demo.getFragmentManager().findFragmentById(R.id.pldroidplayer_video_container);
        media(player.getVideoPath(), 60000);
        surface(player.mSurfaceView, 320, 400);
        View view = player.getView();
        View frame = view.findViewById(R.id.pldroidplayer_framelayout);

        // After the small button, a tap shows the controller but not the zoom bar. The second tap
        // hides the controller again before the big button is tried.
        demo.findViewById(R.id.pldroidplayer_small).performClick();
        tap(frame);
        assertTrue(shown(view, R.id.pldroidplayer_media_controller));
        assertFalse(shown(view, R.id.pldroidplayer_seekBar_pl));
        tap(frame);
        demo.findViewById(R.id.pldroidplayer_big).performClick();
        tap(frame);
        assertTrue(shown(view, R.id.pldroidplayer_seekBar_pl));

        run(100);
        View zoom = view.findViewById(R.id.pldroidplayer_seekBar_pl);
        int width = player.mSurfaceView.getLayoutParams().width;
        // A tap at the bar's top gives a factor of 2.0 and three times the width.
        touch(zoom, zoom.getWidth() / 2f, 0, zoom.getWidth() / 2f, 0);
        assertEquals("放大2.0倍", text(view, R.id.pldroidplayer_dialog_pl));
        assertEquals(3 * width, player.mSurfaceView.getLayoutParams().width);
    }

    @Test
    public void playerNewFragmentPlaysAndItsButtonsReachItsListener() {
        final StringBuilder calls = new StringBuilder();
        PlayerNewFragment player = new PlayerNewFragment();
        player.setOnClickVideoListener(new PlayerNewFragment.OnClickVideoListener() {
            public void onLeftClickVideo() { calls.append("left "); }
            public void onRightClickVideo() { calls.append("right "); }
            public void onScreenClickVideo() { calls.append("screen "); }
        });
        media(url, 60000);
        host(player, args(url));
        View view = player.getView();
        surface(player.mSurfaceView, 320, 180);
        run(2000);
        // Two seconds into a one-minute video, and the stop icon shows that it is playing.
        assertEquals("00:02/01:00", text(view, R.id.dateTitle));
        assertEquals(R.drawable.pldroidplayer_icon_review_stop, icon(view.findViewById(R.id.pldroidplayer_btn_start)));

        view.findViewById(R.id.left_btn_play).performClick();
        view.findViewById(R.id.right_btn_play).performClick();
        View screen = view.findViewById(R.id.screenImage);
        screen.performClick();
        // Each click on the screen button swaps its icon, and every click also reaches the
        // listener.
        assertEquals(R.drawable.pldroidplayer_icon_review_screen_small, icon(screen));
        screen.performClick();
        assertEquals(R.drawable.pldroidplayer_icon_screen_review, icon(screen));
        assertEquals("left right screen screen ", calls.toString());
    }

    @Test
    public void classReviewPlayersPlayAndReachTheirListeners() {
        final StringBuilder calls = new StringBuilder();
        PLClassReviewPlayerFragment review = new PLClassReviewPlayerFragment();
        review.setOnClickVideoListener(new PLClassReviewPlayerFragment.OnClickVideoListener() {
            public void onLeftClickVideo() { calls.append("left "); }
            public void onRightClickVideo() { calls.append("right "); }
            public void onScreenClickVideo(boolean portrait) { calls.append(portrait ? "portrait " : "landscape "); }
        });
        media(url, 60000);
        Activity host = host(review, args(url));
        View view = review.getView();
        surface(review.mSurfaceView, 320, 180);
        // This player is already playing as soon as the surface exists, with no run needed.
        assertTrue(review.mMediaPlayer.isPlaying());
        view.findViewById(R.id.left_btn_play).performClick();
        view.findViewById(R.id.right_btn_play).performClick();
        view.findViewById(R.id.screenLayout).performClick();
        assertTrue(fullScreen(host));
        assertEquals(R.drawable.pldroidplayer_icon_review_screen_small, icon(view.findViewById(R.id.screenImage)));
        view.findViewById(R.id.screenLayout).performClick();
        assertFalse(fullScreen(host));
        // Both clicks report false to onScreenClickVideo, whichever way full screen was switched.
        assertEquals("left right landscape landscape ", calls.toString());

        NewPLClassReviewPlayerFragment touchable = new NewPLClassReviewPlayerFragment();
        host(touchable, args(url));
        view = touchable.getView();
        surface(touchable.mSurfaceView, 320, 470);
        View frame = view.findViewById(R.id.pldroidplayer_framelayout);
        tap(frame);
        // On this player a single tap hides the controller, and the drag below shows it again.
        assertFalse(shown(view, R.id.pldroidplayer_media_controller));
        touch(frame, 100, 200, 180, 200);
        // 15 s is a quarter of 60, as the same 80 px drag gave a quarter of 120 s on the page's
        // player.
        assertEquals(15000, touchable.mMediaPlayer.getCurrentPosition(), 500);
        assertTrue(shown(view, R.id.pldroidplayer_media_controller));
        brightenSlowly(frame);
    }
}
