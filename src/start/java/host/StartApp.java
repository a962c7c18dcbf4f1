// The start command (README): starts the app under Robolectric the way Android would, with the
// stand-in school server (serving -Dfiles and the -Dapk update), the -Dsdcard files on the device
// and the -Dcamera photo its camera takes, then runs the steps given in -Dcalls one after another
// (the page's bridge calls and broadcasts, a person's taps, back and opening the app again),
// printing what the screen shows and what the app sent out, and writing target/screen-N.png after
// the launch and each step.
package host;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // a device with its storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreProvider.install();
        Host.startServer();
        String root = Host.server.getWebserviceUrl().replaceAll("/webservice$", "");
        if (System.getProperty("files") != null) {
            serve(new File(System.getProperty("files")), "");
        }
        String apk = System.getProperty("apk");
        if (apk != null) {
            int comma = apk.indexOf(',');
            Host.server.addApk(Integer.parseInt(apk.substring(0, comma).trim()),
                    System.getProperty("apk.description", ""), new File(apk.substring(comma + 1).trim()));
        }
        if (System.getProperty("sdcard") != null) {
            copy(new File(System.getProperty("sdcard")), Environment.getExternalStorageDirectory());
        }
        if (System.getProperty("camera") != null) {
            Host.camera = new File(System.getProperty("camera"));
        }
        // the app's local broadcasts to the page, not those sent here for the page
        LocalBroadcastManager.getInstance(Host.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts this class sent for the page also reach this receiver. The very
                // intents kept in sent are left out, so only the app's own broadcasts get printed.
                if (!sent.contains(intent)) {
                    broadcasts.add(intent);
                }
            }
        }, new IntentFilter("native-page-handler"));
        Host.launch();
        System.out.println("server: " + root);
        show(0, "launch");
        // Each step is either the string "launch" or "back", or an object. $SERVER is replaced in
        // the raw text before parsing.
        JSONArray calls = JSON.parseArray(System.getProperty("calls", "[]").replace("$SERVER", root));
        for (int i = 0; i < calls.size(); i++) {
            Object call = calls.get(i);
            if ("launch".equals(call)) {
                Host.relaunch();
            } else if ("back".equals(call)) {
                // back goes to a dialog on top first, as on a device
                Dialog dialog = Host.dialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    Host.top().onBackPressed();
                }
            } else {
                JSONObject object = (JSONObject) call;
                // When an object has both keys, "tap" wins. The last argument is true only for a
                // longPress.
                String touched = object.containsKey("tap") ? object.getString("tap") : object.getString("longPress");
                if (touched != null) {
                    if (!Host.touch(touched, object.getIntValue("index"), !object.containsKey("tap"))) {
                        System.out.println("no view shows " + touched);
                    }
                } else if (object.containsKey("broadcast")) {
                    Intent intent = new Intent("native-page-handler");
                    Bundle extras = new Bundle();
                    JSONObject values = object.getJSONObject("broadcast");
                    for (String key : values.keySet()) {
                        extras.putString(key, values.getString(key));
                    }
                    intent.putExtras(extras);
                    sent.add(intent);
                    LocalBroadcastManager.getInstance(Host.top()).sendBroadcast(intent);
                } else if (Host.pageWebView() == null) {
                    System.out.println("no page is open to make the call");
                } else if (object.containsKey("bridge")) {
                    JSONArray args = object.getJSONArray("args");
                    // Media named in the arguments is registered before the call, so the player
                    // finds a duration for it.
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
            // Screens are numbered from 1 here because screen-0 is the launch.
            show(i + 1, String.valueOf(call));
        }
        Host.server.stop();
    }

    private static final List<Intent> sent = new ArrayList<Intent>();
    private static final List<Intent> broadcasts = new ArrayList<Intent>();

    /** The server serves each file under folder at files/&lt;its path under folder&gt;. */
    private static void serve(File folder, String path) {
        File[] files = folder.listFiles();
        // listFiles answers null for a missing or unreadable folder, and that folder then serves
        // nothing.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                // Paths join with "/", so files/a/b.png is served as "a/b.png".
                serve(files[i], path + files[i].getName() + "/");
            } else {
                Host.server.addFile(path + files[i].getName(), files[i]);
            }
        }
    }

    /** Copies the files under from onto the device at to, the images entered in the media store. */
    private static void copy(File from, File to) throws Exception {
        File[] files = from.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File target = new File(to, files[i].getName());
            if (files[i].isDirectory()) {
                copy(files[i], target);
            } else {
                // Folders are made only when a file lands in them, so empty source folders are not
                // created on the device.
                to.mkdirs();
                Files.copy(files[i].toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                if (target.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)$")) {
                    // COPY_ATTRIBUTES keeps the source's modification time, so the media store's
                    // date_added (in seconds) follows the source file.
                    MediaStoreProvider.scan(target, target.lastModified() / 1000);
                }
            }
        }
    }

    /** A video or sound the page names plays on the device: one minute long. */
    private static void media(String url) {
        if (url != null && url.matches("(?i).*\\.(mp4|flv|3gp|f4v|mp3|amr|wav|aac)$")) {
            // Each such url gets a 60000 ms duration and a 300 ms preparation delay.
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
        for (android.app.Activity activity : Host.opened) {
            System.out.println("opened: " + activity.getClass().getName());
        }
        Host.opened.clear();
        System.out.print(Host.describe());
        for (Intent intent : Host.outside) {
            File file = intent.getData() != null && "file".equals(intent.getData().getScheme()) ? new File(intent.getData().getPath()) : null;
            System.out.println("to another app: action=" + intent.getAction() + " type=" + intent.getType() + " data=" + intent.getData()
                    + (file == null ? "" : " (" + file.length() + " bytes)"));
        }
        Host.outside.clear();
        for (Intent intent : broadcasts) {
            StringBuilder extras = new StringBuilder();
            Bundle bundle = intent.getExtras();
            // Keys are sorted so the printed line is the same from run to run.
            for (String key : bundle == null ? new java.util.TreeSet<String>() : new java.util.TreeSet<String>(bundle.keySet())) {
                extras.append(' ').append(key).append('=').append(bundle.get(key));
            }
            System.out.println("broadcast to the page:" + extras);
        }
        broadcasts.clear();
        System.out.println("screen: " + Host.screenshot("screen-" + step).getPath());
    }
}
