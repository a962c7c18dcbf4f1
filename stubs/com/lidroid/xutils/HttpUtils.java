// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils (xUtils is not served): a multipart POST
// (send) and a download to a file, both over HttpURLConnection on a background thread, with the
// callbacks delivered on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3,
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "HttpUtils");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts params as multipart/form-data to url; the response body (UTF-8) is the result.
     */
    public void send(final HttpRequest.HttpMethod method, final String url,
                     final RequestParams params, final RequestCallBack<String> callBack) {
        // In xUtils 2, send and download return an HttpHandler that can cancel the request. Here
        // both return nothing, so a started request cannot be cancelled.
        callStart(callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method.name());
                    conn.setDoOutput(true);
                    conn.setChunkedStreamingMode(8192);
                    // Every body goes out as multipart/form-data here, even when no file part was
                    // added. xUtils 2 sends text-only parameters url-encoded.
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    OutputStream out = conn.getOutputStream();
                    try {
                        (params == null ? new RequestParams() : params).writeMultipart(out, boundary);
                    } finally {
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        callFailure(callBack, new HttpException(code + " " + conn.getResponseMessage()));
                        return;
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    InputStream in = conn.getInputStream();
                    try {
                        // No progress is reported for the upload or for the response body, because
                        // copy gets a null callback. xUtils 2 calls onLoading during an upload
                        // with isUploading true; in this stub isUploading is always false.
                        copy(in, body, null, 0, 0);
                    } finally {
                        in.close();
                    }
                    callSuccess(callBack, body.toString("UTF-8"));
                } catch (IOException e) {
                    callFailure(callBack, new HttpException(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Downloads url into target. With autoResume a partly written target is continued through a
     * Range request (started over when the server sends the whole file); with autoRename the file
     * takes the name the server gives in Content-Disposition. The result is the written file.
     */
    public void download(final String url, final String target, final boolean autoResume,
                         final boolean autoRename, final RequestCallBack<File> callBack) {
        callStart(callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    File file = new File(target);
                    long existing = autoResume && file.isFile() ? file.length() : 0;
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    if (existing > 0) {
                        conn.setRequestProperty("Range", "bytes=" + existing + "-");
                    }
                    int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        callFailure(callBack, new HttpException(code + " " + conn.getResponseMessage()));
                        return;
                    }
                    boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                    long start = append ? existing : 0;
                    long length = conn.getContentLengthLong();
                    long total = length < 0 ? -1 : start + length;
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    try {
                        OutputStream out = new FileOutputStream(file, append);
                        try {
                            copy(in, out, callBack, total, start);
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    if (autoRename) {
                        String name = fileNameOf(conn.getHeaderField("Content-Disposition"));
                        if (name != null) {
                            File renamed = new File(file.getParentFile(), name);
                            if (file.renameTo(renamed)) {
                                file = renamed;
                            }
                        }
                    }
                    callSuccess(callBack, file);
                } catch (IOException e) {
                    callFailure(callBack, new HttpException(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Copies in to out; with a callback and a known total it reports progress on the main thread,
     * at most every 200 ms and once more at the end.
     */
    private void copy(InputStream in, OutputStream out, final RequestCallBack<?> callBack,
                      final long total, long current) throws IOException {
        byte[] buffer = new byte[8192];
        long lastReport = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            current += n;
            long now = SystemClock.uptimeMillis();
            if (callBack != null && total > 0 && now - lastReport >= 200) {
                lastReport = now;
                postLoading(callBack, total, current);
            }
        }
        if (callBack != null && total > 0) {
            postLoading(callBack, total, current);
        }
    }

    private void postLoading(final RequestCallBack<?> callBack, final long total, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private static String fileNameOf(String disposition) {
        if (disposition == null) {
            return null;
        }
        int index = disposition.indexOf("filename=");
        if (index < 0) {
            return null;
        }
        String name = disposition.substring(index + "filename=".length()).trim();
        int end = name.indexOf(';');
        if (end >= 0) {
            name = name.substring(0, end).trim();
        }
        if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
            name = name.substring(1, name.length() - 1);
        }
        name = new File(name).getName();
        return name.length() == 0 ? null : name;
    }

    private void callStart(final RequestCallBack<?> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
    }

    private <T> void callSuccess(final RequestCallBack<T> callBack, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>(result));
            }
        });
    }

    private void callFailure(final RequestCallBack<?> callBack, final HttpException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }
}
