// The start command (README): starts the app under Robolectric the way Android would, with the
// stand-in school server, then runs the page's bridge calls given in -Dcalls, one after another,
// printing what the screen shows and writing target/screen-N.png after the launch and each call.
package host;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.startServer();
        Host.launch();
        show(0, "launch");
        JSONArray calls = JSON.parseArray(System.getProperty("calls", "[]"));
        for (int i = 0; i < calls.size(); i++) {
            Object call = calls.get(i);
            if ("back".equals(call)) {
                Host.top().onBackPressed();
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
                    Host.bridge(object.getString("bridge"), args == null ? new String[0] : args.toArray(new String[0]));
                } else {
                    Host.callHandler(object.toJSONString());
                }
            }
            show(i + 1, String.valueOf(call));
        }
        Host.server.stop();
    }

    private static void show(int step, String what) throws Exception {
        // gives the app's network work a moment, as a person would wait
        final long until = System.currentTimeMillis() + 1500;
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > until;
            }
        });
        System.out.println("== " + step + ": " + what);
        System.out.print(Host.describe());
        System.out.println("screen: " + Host.screenshot("screen-" + step).getPath());
    }
}
