/*
 * Keeps one TakePhotoUtils per application context, each holding a single listener; takePhoto
 * forwards to that listener so code that shares the context can trigger a photo callback.
 */
package com.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TakePhotoUtils {

    /**
     * Keyed by application context so different Activities of one app share an instance; entries
     * are never removed.
     */
    private static Map<Context, TakePhotoUtils> sMap = new HashMap<>();

    public TakePhotoUtils(Context applicationContext) {
        this.context = applicationContext;
    }

    private Context context;

    /**
     * 获取实例
     */
    public static TakePhotoUtils getInstance(Context context) {
        // A null context gets a new, unregistered instance on every call, so a listener set on it
        // is not reached through later getInstance calls.
        if (context == null || context.getApplicationContext() == null) {
            return new TakePhotoUtils(null);
        }
        Context applicationContext = context.getApplicationContext();
        if (!sMap.containsKey(applicationContext)) {
            sMap.put(applicationContext, new TakePhotoUtils(applicationContext));
        }
        return sMap.get(applicationContext);
    }

    /**
     * 触发事件
     */
    public void takePhoto() {
        // Does nothing when no listener is set.
        if (onTakePhotoListener != null) {
            onTakePhotoListener.onTakePhoto();
        }
    }

    private OnTakePhotoListener onTakePhotoListener;

    /**
     * 设置监听
     */
    public void setOnTakePhotoListener(OnTakePhotoListener onTakePhotoListener) {
        // Replaces any earlier listener; passing null disables takePhoto.
        this.onTakePhotoListener = onTakePhotoListener;
    }

    /**
     * 监听接口
     */
    public interface OnTakePhotoListener {
        void onTakePhoto();
    }
}
