/*
 * Hands image loading to ExImageLoader: display goes through its shared UIL instance and loadImg
 * through its static Glide method. getInstance keeps one helper per application context in a
 * static map. The stored context is used only by loadImg.
 */
package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.photoselector.util.ExImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows images by URL or path: display through the shared UIL loader (ExImageLoader), loadImg
 * through Glide. One instance per application context.
 */
public class ExUploadImageUtils {

    /**
     * Keyed by the application context, so every activity of one app gets the same helper.
     */
    private static Map<Context, ExUploadImageUtils> sMap = new HashMap<>();

    private Context context;

    public ExUploadImageUtils(Context applicationContext) {
        this.context = applicationContext;
    }

    /**
     * 获取实例
     */
    public static ExUploadImageUtils getInstance(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            // With no context, a fresh helper that holds a null context is returned, and it is not
            // cached.
            return new ExUploadImageUtils(null);
        }
        Context applicationContext = context.getApplicationContext();
        if (!sMap.containsKey(applicationContext)) {
            sMap.put(applicationContext, new ExUploadImageUtils(applicationContext));
        }
        return sMap.get(applicationContext);
    }

    public void display(String url, ImageView imageView) {
        ExImageLoader.getInstance().displayImage(url, imageView);
    }

    /**
     * The listener hears success (with the bitmap) or failure of the load.
     */
    public void display(String url, ImageView imageView, final OnImageLoadListener listener) {
        ExImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // On success the listener hears success first, then successForResult with the
                // bitmap. A cancelled load calls neither, because SimpleImageLoadingListener
                // leaves that method empty.
                listener.success();
                listener.successForResult(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.failed();
            }
        });
    }

    public void loadImg(String url, ImageView imageView, RequestListener<String, GlideDrawable> listener) {
        ExImageLoader.loadImg(context, url, imageView, listener);
    }

    /**
     * 图片加载结果
     */
    public interface OnImageLoadListener {
        void success();

        void failed();

        void successForResult(Bitmap bitmap);
    }
}
