// The start command (README): starts the app under Robolectric the way Android would, with the
// stand-in school server, then runs the page's bridge calls given in -Dcalls, one after another,
// printing what the screen shows and writing target/screen-N.png after the launch and each call.
package host;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // a device with its storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host.startServer();
        Host.launch();
        show(0, "launch");
        JSONArray calls = JSON.parseArray(System.getProperty("calls", "[]"));
        for (int i = 0; i < calls.size(); i++) {
            Object call = calls.get(i);
            if ("back".equals(call)) {
                // back goes to a dialog on top first, as on a device
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    Host.top().onBackPressed();
                }
            } else {
                JSONObject object = (JSONObject) call;
                if (object.containsKey("broadcast")) {
                    Intent intent = new Intent("native-page-handler");
                    Bundle extras = new Bundle();
                    JSONObject values = object.getJSONObject("broadcast");
                    for (String key : values.keySet()) {
                        extras.putString(key, values.getString(key));
                    }
                    intent.putExtras(extras);
                    LocalBroadcastManager.getInstance(Host.top()).sendBroadcast(intent);
                } else if (object.containsKey("bridge")) {
                    JSONArray args = object.getJSONArray("args");
                    for (int a = 0; args != null && a < args.size(); a++) {
                        media(args.getString(a));
                    }
                    Host.bridge(object.getString("bridge"), args == null ? new String[0] : args.toArray(new String[0]));
                } else {
                    media(object.getString("videoPath"));
                    media(object.getString("url"));
                    media(object.getString("pdfUrl"));
                    Host.callHandler(object.toJSONString());
                }
            }
            show(i + 1, String.valueOf(call));
        }
        Host.server.stop();
    }

    /** A video or sound the page names plays on the device: one minute long. */
    private static void media(String url) {
        if (url != null && url.matches("(?i).*\\.(mp4|flv|3gp|f4v|mp3|amr|wav|aac)$")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 300));
        }
    }

    private static void show(int step, String what) throws Exception {
        // a person looks for a moment: the app's network work and 1.5 s of playback go on
        final long until = System.currentTimeMillis() + 1500;
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Host.showSurfaces();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return System.currentTimeMillis() > until;
            }
        });
        System.out.println("== " + step + ": " + what);
        System.out.print(Host.describe());
        System.out.println("screen: " + Host.screenshot("screen-" + step).getPath());
    }
}
