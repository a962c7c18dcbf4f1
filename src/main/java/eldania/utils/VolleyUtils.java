/*
 * Wraps one Volley RequestQueue created and started by Volley.newRequestQueue from the given
 * context; getRequestQueue hands it out and stop halts its dispatching.
 */
package eldania.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Volley请求队列工具类
 */
public class VolleyUtils {
    private RequestQueue mJsonQueue;

    public VolleyUtils(Context context) {
        mJsonQueue = Volley.newRequestQueue(context);
    }

    public void stop() {
        mJsonQueue.stop();
    }

    public RequestQueue getRequestQueue() {
        return mJsonQueue;
    }
}
