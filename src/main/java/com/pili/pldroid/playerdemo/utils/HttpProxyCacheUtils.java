/*
 * Lazily builds one shared HttpProxyCacheServer whose cache lives in the video cache folder from
 * CreateStaticField, and hands the same instance to every later caller.
 */
package com.pili.pldroid.playerdemo.utils;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

public class HttpProxyCacheUtils {
    public static HttpProxyCacheServer proxy;

    public static HttpProxyCacheServer getProxy(Context context) {
        // Only the first call's context is used to build the server; later calls ignore their
        // argument and return the stored instance.
        return proxy == null ? (proxy = newProxy(context)) : proxy;
    }

    public static HttpProxyCacheServer newProxy(Context context) {
        return new HttpProxyCacheServer.Builder(context).cacheDirectory(getSaveVideoCacheFolder()).build();
    }

    public static File getSaveVideoCacheFolder() {
        return CreateStaticField.getSaveVideoCacheFolder();
    }
}
