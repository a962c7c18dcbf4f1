/*
 * Stand-in for com.danikula.videocache.HttpProxyCacheServer (AndroidVideoCache, not served by
 * Maven Central): no proxy, only the look-up in the cache folder. getProxyUrl answers the path of
 * the cached copy of a url when the folder holds one, else the url itself. A cached copy is named
 * by the MD5 of the url in hex, followed by the url's file extension if it has one
 * (e.g. "<md5>.mp4").
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HttpProxyCacheServer {

    private final File cacheRoot;

    private HttpProxyCacheServer(File cacheRoot) {
        this.cacheRoot = cacheRoot;
    }

    public String getProxyUrl(String url) {
        if (url == null) {
            return null;
        }
        File cached = new File(cacheRoot, cacheFileName(url));
        if (cached.isFile() && cached.length() > 0) {
            return cached.getAbsolutePath();
        }
        // The library would instead answer a local proxy url that streams the file and fills the
        // cache.
        return url;
    }

    private static String cacheFileName(String url) {
        String name = md5(url);
        String path = Uri.parse(url).getPath();
        if (path != null) {
            int slash = path.lastIndexOf('/');
            int dot = path.lastIndexOf('.');
            if (dot > slash + 1 && path.length() - dot - 1 <= 4) {
                name += path.substring(dot);
            }
        }
        return name;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private File cacheRoot;

        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot);
        }
    }
}
