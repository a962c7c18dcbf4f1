package com.photoselector.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.photoselector.R;

/***
 * 设置统一的UIL的加载参数
 *
 */
public class ExImageLoader extends ImageLoader {

    private static ExImageLoader loader;
    private DisplayImageOptions imageOptions;
    private boolean isOpenCamera;// 是否显示打开相机的图标

    public static ExImageLoader getInstance() {
        // Made on the first call and reused after that.
        if (loader == null)
            loader = new ExImageLoader();
        return loader;
    }

    public ExImageLoader() {
        super();
        imageOptions = initImageOptions();
    }

    public boolean isOpenCamera() {
        return isOpenCamera;
    }

    public void setOpenCamera(boolean openCamera) {
        isOpenCamera = openCamera;
    }

    @Override
    public void displayImage(String imageUri, ImageView imageView) {
        // A null or blank URI, a null view or a view with no context returns at once, so the view
        // keeps whatever it showed.
        if (imageUri == null || imageUri.trim().equals("") || imageView == null || imageView.getContext() == null)
            return;
        super.displayImage(checkUriValid(imageUri), imageView, imageOptions);
    }

    @Override
    public void displayImage(String imageUri, ImageView imageView, ImageLoadingListener listener) {
        if (imageUri == null || imageUri.trim().equals("") || imageView == null || imageView.getContext() == null)
            return;
        super.displayImage(checkUriValid(imageUri), imageView, imageOptions, listener);
    }

    @Override
    public void loadImage(String uri, ImageLoadingListener listener) {
        // Unlike displayImage there is no blank check, so uri must not be null because
        // checkUriValid calls startsWith on it.
        super.loadImage(checkUriValid(uri), imageOptions, listener);
    }


    private String checkUriValid(String uri) {
        String tempUri = uri;
        if (tempUri.startsWith("/")) {
            tempUri = "file://" + tempUri;
        }
        return tempUri;
    }

    // 图片参数描述
    private DisplayImageOptions initImageOptions() {
        // Failed loads show the default icon; images are cached in memory and on disk and rotated
        // by EXIF data; RGB_565 uses 2 bytes per pixel; the view is reset first so a recycled view
        // never shows its old image; images fade in over 100 ms when loaded from network or disk
        // but not from memory cache.
        return new DisplayImageOptions.Builder().showImageOnFail(R.drawable.icon_default_ic)// 如果加载失败默认图
                .cacheInMemory(true) // 启用内存缓存
                .cacheOnDisk(true) // 启用外存缓存
                .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(100, true, true, false)).build();
    }

    /*************************
     * 使用Glide
     *******************************/
    public static void loadImg(Context context, String url, ImageView imageView) {
        // Goes through Glide, so the UIL options and URI check above do not apply;
        // DiskCacheStrategy.ALL caches both source and resized images.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(imageView);
    }

    public static void loadImg(Context context, String url, ImageView imageView, RequestListener<String, GlideDrawable> listener) {
        Glide.with(context).load(url).listener(listener).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(imageView);
    }

    public void cancelImageTask(ImageView imageView) {
        // Stops any pending display task bound to this view.
        super.cancelDisplayTask(imageView);
    }

    @Override
    public void clearDiskCache() {
        super.clearDiskCache();
    }

}
