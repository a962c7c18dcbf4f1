/*
 * Tests four class-card player fragments, each attached to a bare activity through PlayerTest's
 * helpers, which also register durations with the shadowed media player and advance the main
 * looper. The first test gives a cached file and the URL different durations, so the total a
 * player shows tells which one it opened, and running past the end tells whether it loops. The
 * second test runs the shared zoom check on two of the players and checks the window flags an
 * AR-mode player leaves behind.
 */
package com.pili.pldroid.playerdemo;

import static com.pili.pldroid.playerdemo.PlayerTest.icon;
import static com.pili.pldroid.playerdemo.PlayerTest.run;
import static com.pili.pldroid.playerdemo.PlayerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import com.pili.pldroid.playerdemo.classcard.NewClassCardPlayFragment;
import com.pili.pldroid.playerdemo.classcard.NewClassCardPlayTwoFragment;
import com.pili.pldroid.playerdemo.classcard.NewClassCardVideoPlayFragment;
import com.pili.pldroid.playerdemo.classcard.NewClassCardVideoPlayTwoFragment;
import com.pili.pldroid.playerdemo.utils.HttpProxyCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/** The four class-card players: they play the video cache's copy and loop as "islooper" says. */
@RunWith(RobolectricTestRunner.class)
public class ClassCardPlayerTest {

    private static final String URL = "http://127.0.0.1:1/card/lesson.mp4";

    /**
     * Hosts the player with the URL and the loop flag, gives its surface a 320x180 size and lets
     * two seconds of playback pass, so callers can read the elapsed time as 00:02.
     */
    private static View play(Fragment player, boolean looper) {
        Bundle args = PlayerTest.args(URL);
        args.putBoolean("islooper", looper);
        PlayerTest.host(player, args);
        View view = player.getView();
        PlayerTest.surface((SurfaceView) view.findViewById(R.id.pldroidplayer_SurfaceView), 320, 180);
        run(2000);
        return view;
    }

    @Test
    public void classCardPlayersPlayTheCachedCopyAndLoopWhenAsked() throws Exception {
        // the cache folder holds a copy of the video, named the way the cache names it
        HttpProxyCacheUtils.proxy = null;
        // %032x keeps the leading zeros that BigInteger drops, so a digest starting with a zero
        // byte still gives 32 hex digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(URL.getBytes("UTF-8"))));
        File cached = new File(HttpProxyCacheUtils.getSaveVideoCacheFolder(), md5 + ".mp4");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[1024]);
        out.close();
        // The copy lasts 10 s and the URL 20 s, so a total of 00:10 shows that the cached file is
        // the one playing.
        PlayerTest.media(cached.getAbsolutePath(), 10000);
        PlayerTest.media(URL, 20000);

        Fragment[] players = {new NewClassCardPlayFragment(), new NewClassCardVideoPlayFragment(),
                new NewClassCardVideoPlayTwoFragment(), new NewClassCardPlayTwoFragment()};
        for (Fragment player : players) {
            View view = play(player, true);
            // The assertion message is the class name, so a failure says which of the four players
            // failed.
            assertEquals(player.getClass().getSimpleName(), "00:02/00:10", text(view, R.id.dateTitle));
            // 15 more seconds takes playback past the 10 s end; with looping on, the button still
            // shows the icon it has while playing.
            run(15000);
            assertEquals(player.getClass().getSimpleName(), R.drawable.pldroidplayer_icon_review_stop, icon(view.findViewById(R.id.pldroidplayer_btn_start)));
        }

        // With looping off, the same 15 s ends playback and the button goes back to the play icon;
        // the brightness gesture is also checked on this player.
        View view = play(new NewClassCardPlayTwoFragment(), false);
        PlayerTest.brightenSlowly(view.findViewById(R.id.pldroidplayer_framelayout));
        run(15000);
        assertEquals(R.drawable.pldroidplayer_icon_review_play, icon(view.findViewById(R.id.pldroidplayer_btn_start)));
    }

    @Test
    public void classCardZoomBarsReadTheirFactorUnderADecimalCommaAndARModeLeavesTheStatusBar() {
        HttpProxyCacheUtils.proxy = null;
        PlayerTest.media(URL, 20000);
        PlayerTest.zoomInAndBack(new NewClassCardPlayFragment(), URL);
        PlayerTest.zoomInAndBack(new NewClassCardVideoPlayTwoFragment(), URL);

        Bundle args = PlayerTest.args(URL);
        args.putBoolean("isARMode", true);
        Fragment player = new NewClassCardVideoPlayTwoFragment();
        Activity host = PlayerTest.host(player, args);
        // commitNow runs the removal at once, so the flags checked next are the ones the AR-mode
        // player leaves on its host window.
        host.getFragmentManager().beginTransaction().remove(player).commitNow();
        assertFalse(PlayerTest.fullScreen(host));
    }
}
