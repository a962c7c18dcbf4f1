package com.pili.pldroid.playerdemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import eldania.fragment.MDPlayerFragment;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer();
    }

    @After
    public void tearDown() {
        Host.server.stop();
        Host.server = null;
    }

    private static void media(String path, int duration) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    private static void surfaceCreated(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Host.settle();
    }

    @Test
    public void playVideoFromPage() {
        String url = Host.server.addFile("a.mp4", new java.io.File("pom.xml"));
        media(url, 120000);
        Host.launch();
        Host.callHandler("{\"method\":\"playVideo\",\"videoPath\":\"" + url + "\"}");
        System.out.println(Host.describe());
        Activity top = Host.top();
        NewPLPlayerFragment player = (NewPLPlayerFragment) top.getFragmentManager().findFragmentById(com.excoord.little.littleant_eldania.R.id.video_container);
        assertNotNull(player);
        assertTrue((top.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        surfaceCreated(player.mSurfaceView);
        assertTrue(player.mMediaPlayer.isPlaying());
        top.onBackPressed();
        Host.settle();
        System.out.println(Host.describe());
        assertTrue((top.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
    }

    @Test
    public void probeEmpty() {
        Host.launch();
        Host.callHandler("{\"method\":\"playVideo\",\"videoPath\":\"\"}");
        System.out.println("EMPTY1 " + Host.describe());
        Activity top = Host.top();
        NewPLPlayerFragment player = (NewPLPlayerFragment) top.getFragmentManager().findFragmentById(com.excoord.little.littleant_eldania.R.id.video_container);
        if (player != null) { surfaceCreated(player.mSurfaceView); System.out.println("EMPTY2 " + player.mMediaPlayer.isPlaying() + Host.describe()); }
        Host.callHandler("{\"method\":\"playVideo\"}");
        System.out.println("EMPTY3 " + Host.describe());
    }
}
