/*
 * A JavaScript bridge for a fragment's WebView. The page either calls the @JavascriptInterface
 * methods directly or passes a JSON envelope to callHandler. callHandler dispatches on the
 * envelope's "method" field in onJsHandler and answers by running javascript:Bridge.cb[id](value)
 * in the page. The page calls in on the WebView's own thread, so UI work is posted through the
 * fragment. The latest handler callback is kept so responseCallBack can answer later. Extension
 * checks choose the viewer for cloud files, and PDFs are cached in the app's save folder and
 * downloaded only when the cached copy is missing or empty.
 */
package eldania.inf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.excoord.little.littleant_eldania.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.util.ArrayList;

import eldania.LocalClassApp;
import eldania.activity.FileChooseActivity;
import eldania.activity.LocalClassRoomeVideoActivity;
import eldania.base.BaseActivity;
import eldania.base.BaseFragment;
import eldania.fragment.AudioBroseFragment;
import eldania.fragment.FileChooseFragment;
import eldania.fragment.MDPlayerFragment;
import eldania.fragment.NotesPhotoFragment;
import eldania.fragment.PDFViewFragment;
import eldania.fragment.WebViewFragment;
import eldania.utils.DataCleanManager;
import eldania.utils.ResUtils;
import eldania.utils.ToastUtils;

/**
 *
 js调用的java的类
 *
 */
public class JSInterface {
    /**
     * Callback of the most recent onJsHandler call; each call overwrites it, so responseCallBack
     * can only answer the latest request.
     */
    private JsHandlerCallback jsCallback;
    private BaseFragment mBaseFragment;
    /**
     * Created on the first upload request and reused afterwards; only its content view is rebuilt
     * each time.
     */
    private AlertDialog uploadDialog;
    private boolean isHasPassWord;
    /**
     * A Handler built with no looper argument binds to the looper of the thread that constructs
     * this bridge.
     */
    private Handler mHandler = new Handler();

    /**
     * callHandler casts this fragment to WebViewFragment to send results back, so envelope calls
     * need a WebViewFragment.
     */
    public JSInterface(BaseFragment fragment) {
        mBaseFragment = fragment;
    }

    /**
     * 方法名：showLoading
     * 参数: 无
     * 描述:显示加载
     */
    @JavascriptInterface
    public void showLoading() {
        // Dialogs must be touched on the main thread, while the page calls in on the WebView's
        // thread, hence the post.
        mBaseFragment.post(new Runnable() {
            @Override
            public void run() {
                mBaseFragment.showLoadingDialog();
            }
        });
    }

    /**
     * 方法名：showLoading
     * 参数: cancelAble
     * 描述:显示加载
     *
     * @param cancelAble String类型，为"false"时不可取消，其他值可以取消
     */
    @JavascriptInterface
    public void showLoading(final String cancelAble) {
        mBaseFragment.post(new Runnable() {
            @Override
            public void run() {
                // The comparison is exact and case-sensitive: "False" or "0" still gives a
                // cancelable dialog.
                if (cancelAble.equals("false")) {
                    mBaseFragment.showLoadingDialog(false);
                } else
                    mBaseFragment.showLoadingDialog();
            }
        });
    }

    /**
     * 方法名：dismissLoading
     * 参数: 无
     * 描述:隐藏加载
     */
    @JavascriptInterface
    public void dismissLoading() {
        mBaseFragment.post(new Runnable() {
            @Override
            public void run() {
                mBaseFragment.dismissLoadingDialog();
            }
        });
    }




    /**
     * 方法名：finish（）
     * 参数：无
     * 描述：关闭当前页面
     */
    @JavascriptInterface
    public void finish() {
        Log.d("xgw2", "finish");
        mBaseFragment.post(new Runnable() {
            @Override
            public void run() {
                mBaseFragment.finish();
            }
        });
    }

    /**
     * web端提供的回调，先执行method的处理，处理结果通过callbackId的回调返回，
     * 如果method执行有异常，则执行errorbackId的回调异常回调
     */
    @JavascriptInterface
    public void callHandler(String data) {
        // Parsing runs before the try, so a malformed envelope fails here, and no error callback
        // is sent because errorbackId is not yet known. Example envelope:
        // {"method":"openNewPage","url":"...","callbackId":"3"}. The handler reads its arguments
        // from this same object.
        JSONObject object = JSON.parseObject(data);
        final String method = object.getString("method");
        final String callbackId = object.getString("callbackId");
        final String errorbackId = object.getString("errorbackId");
        try {

            // Only exceptions thrown synchronously by onJsHandler reach the catch below; failures
            // inside runnables it posts do not.
            onJsHandler(method, object, new JsHandlerCallback() {
                @Override
                public void onResponse(final String response) {
                    Log.d("kk", "to-----Response: " + response);
                    // Without a callbackId the response is dropped.
                    if (callbackId != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // JSON.toJSONString quotes and escapes both values. For callbackId
                                // "7" and response ok, the page runs
                                // javascript:Bridge.cb["7"]("ok");.
                                mBaseFragment.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((WebViewFragment) mBaseFragment).loadUrl("javascript:Bridge.cb[" + JSON.toJSONString(callbackId) + "](" + JSON.toJSONString(response) + ");");
                                    }
                                });
                            }
                        });
                    }
                }
            });
        } catch (final Exception e) {

            // String.valueOf turns a missing exception message into the text "null", so the page's
            // error callback always receives a string.
            if (errorbackId != null) {
                mBaseFragment.post(new Runnable() {
                    @Override
                    public void run() {
                        ((WebViewFragment) mBaseFragment).loadUrl("javascript:Bridge.cb[" + JSON.toJSONString(errorbackId) + "](" + JSON.toJSONString(String.valueOf(e.getMessage())) + ");");
                    }
                });

            }
        }

    }

    /**
     * 具体处理的逻辑
     */
    protected void onJsHandler(String method, JSONObject data, JsHandlerCallback jsCallback) throws Exception {
        Log.d("xgw2", "method:" + method);
        // The callback is stored before dispatch, so every call replaces it, even one with an
        // unknown method. No branch here answers directly; results reach the page only through
        // responseCallBack.
        saveCallBack(jsCallback);

        if ("finish".equals(method)) {
            finish();
        } else if ("openNewPage".equals(method)) {
            String url = data.getString("url");
            // The fragment is constructed on the calling thread, and only the transaction is
            // posted.
            startFragment(new WebViewFragment(url));
        } else if ("upLoadFile".equals(method)) {
            // The storage check and the toast or dialog it leads to all run on the main thread.
            mBaseFragment.post(new Runnable() {
                @Override
                public void run() {
                    String sdStatus = Environment.getExternalStorageState();
                    if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(mBaseFragment.getActivity(), "没有找到sd卡", Toast.LENGTH_SHORT).show();
                    } else {
                        showUploadDialog();
                    }
                }
            });
        } else if ("playVideo".equals(method)) {
            String videoPath = data.getString("videoPath");
            playVideo(videoPath);
        } else if ("showPdf".equals(method)) {
            String pdfUrl = data.getString("pdfUrl");
            showPdf(pdfUrl);
        } else if ("watchFiles".equals(method)) {
            //打开文件
            String path = data.getString("data");
            // If "data" is absent, new File(null) below throws NullPointerException, which
            // callHandler reports through errorbackId.
            String cloudid = data.getString("fileId");
            String userId = data.getString("userId");
            // Type is chosen from the lowercased file name. For example, "lesson.MP4" counts as a
            // movie and opens cloudFileShowMobile/<fileId>/<userId>. Music uses the same mobile
            // page.
            if (isMovie(new File(path))) {
                startFragment(new CloudFileFragment(LocalClassApp.PHONE_SERVICE_ROOT + "/cloudFile/cloudFileShowMobile/" + cloudid + "/" + userId));
            } else if (isMusic(new File(path))) {
                startFragment(new CloudFileFragment(LocalClassApp.PHONE_SERVICE_ROOT + "/cloudFile/cloudFileShowMobile/" + cloudid + "/" + userId));
            } else if (LocalClassApp.isImageType(path)) {
                ArrayList<String> strings = new ArrayList<String>();
                // An empty path opens nothing.
                if (path == null || path.equals("")) {

                } else {
                    strings.add(path);
                    startFragment(new NotesPhotoFragment(strings, path));
                }
            } else {
                // Every type not matched above uses cloudFileShow rather than the mobile page.
                startFragment(new CloudFileFragment(LocalClassApp.PHONE_SERVICE_ROOT + "/cloudFile/cloudFileShow/" + cloudid + "/" + userId));
            }
        } else if ("playMP3".equals(method)) {
            playMP3(data);
        } else if ("joinClass".equals(method)) {
            // The intent is filled on the calling thread. The posted runnable launches the
            // classroom and then closes the current page.
            final Intent intent = new Intent(mBaseFragment.getActivity(), LocalClassRoomeVideoActivity.class);
            intent.putExtra("userId", data.getString("userId"));
            intent.putExtra("vid", data.getString("vid"));
            intent.putExtra("classId", data.getString("classId"));
            intent.putExtra("userName", data.getString("userName"));
            mBaseFragment.post(new Runnable() {
                @Override
                public void run() {
                    BaseActivity activity = (BaseActivity) mBaseFragment.getActivity();
                    activity.startActivity(intent);
                    mBaseFragment.finish();
                }
            });
        } else if ("loginSuccess".equals(method)) {
            String ident = data.getString("ident");
            // Stores "ident" under userId in the "loginkey" preferences; commit writes
            // synchronously before the method returns.
            SharedPreferences sharedPreferences = mBaseFragment.getActivity().getSharedPreferences("loginkey", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("userId", ident);
            editor.commit();
        } else if ("logout".equals(method)) {
            SharedPreferences sharedPreferences = mBaseFragment.getActivity().getSharedPreferences("loginkey", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // clear() removes every key in "loginkey", not only userId.
            editor.clear();
            editor.commit();
        } else if ("clearCache".equals(method)) {
            // Uses runOnUiThread instead of the fragment's post; the toast is shown only after the
            // cleaning call returns.
            mBaseFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DataCleanManager.cleanInternalCache(mBaseFragment.getActivity());
                    Toast.makeText(mBaseFragment.getActivity(), "清理成功", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Unknown methods throw, so callHandler answers through errorbackId with this message.
            throw new Exception("没有找到" + method + "处理逻辑！");

        }
    }

    /**
     * The page calls on the WebView's own thread: fragments are started on the main thread.
     */
    private void startFragment(final BaseFragment fragment) {
        mBaseFragment.post(new Runnable() {
            @Override
            public void run() {
                mBaseFragment.startFragment(fragment);
            }
        });
    }

    private void saveCallBack(JsHandlerCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    /**
     * js方法调用了回调，这儿执行，并传递参数给JS
     */
    public void responseCallBack(String response) {
        // Does nothing until a handler call has stored a callback. It reaches the page only if
        // that request carried a callbackId.
        if (jsCallback != null) {
            jsCallback.onResponse(response);
        }
    }

    /**
     * 回调接口
     */
    public interface JsHandlerCallback {
        void onResponse(String response);
    }

    /**
     * 显示选择上传图片或文件的对话框
     */
    @SuppressLint("ValidFragment")
    private void showUploadDialog() {
        // The view is inflated fresh on every call and replaces the previous content of the reused
        // dialog.
        LayoutInflater inflater = LayoutInflater.from(mBaseFragment.getActivity());
        View view = inflater.inflate(R.layout.popup_publish_topic, null);
        if (uploadDialog == null) {
            uploadDialog = new AlertDialog.Builder(mBaseFragment.getActivity()).create();
        }
        final WindowManager wm = mBaseFragment.getActivity().getWindowManager();
        // Phones get 10/13 of the screen width with integer math: 1080 px gives 10800 / 13 = 830
        // px. Tablets get a fixed 800 px.
        final int width = wm.getDefaultDisplay().getWidth();
        final TextView publish_image = (TextView) view.findViewById(R.id.publish_image);
        final TextView publish_file = (TextView) view.findViewById(R.id.publish_file);
        publish_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice dismisses the dialog before starting its picker.
                uploadDialog.dismiss();
                uploadPictures();
            }
        });

        publish_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadDialog.dismiss();
                uploadAttachment();
            }
        });
        // Window attributes and the content view are set after show(), since AlertDialog installs
        // its own layout when first shown and would otherwise replace this one.
        uploadDialog.show();
        final Window window = uploadDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams l = window.getAttributes();
        // If the flag is missing, a copy with the flag set is edited instead. The flag is ORed in
        // again below, so the applied parameters carry it either way.
        if ((l.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            WindowManager.LayoutParams nl = new WindowManager.LayoutParams();
            nl.copyFrom(l);
            nl.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            l = nl;
        }
        if (!LocalClassApp.isTablet(mBaseFragment.getActivity()))
            l.width = width * 10 / 13;
        else
            l.width = 800;
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        l.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(l);
        uploadDialog.setContentView(view);
    }

    private void uploadPictures() {
        Intent intent = new Intent(mBaseFragment.getActivity(), PhotoSelectorActivity.class);
        // Allows at most 9 photos. Request code 0 tells the fragment's onActivityResult that
        // images were picked.
        intent.putExtra(PhotoSelectorActivity.KEY_MAX, 9);
        mBaseFragment.startActivityForResult(intent, 0);

    }

    /**
     * 上传文件相关
     */
    private void uploadAttachment() {
        Intent intent_file = new Intent(mBaseFragment.getActivity(), FileChooseActivity.class);
        // Allows at most 50 files. Request code 1 marks file picks, distinct from the photo
        // request code 0.
        intent_file.putExtra(FileChooseFragment.KEY_MAX_PUBLISH, 50);
        mBaseFragment.startActivityForResult(intent_file, 1);
    }

    /**
     * Unlike the checks below, the name is not lowercased here; case handling is left to
     * isImageType.
     */
    public static boolean isImage(File item) {
        String path = item.getName();
        return LocalClassApp.isImageType(path);
    }

    /**
     * Each check looks only at the last path segment after lowercasing, so "/a/Clip.MP4" matches
     * and folder names never do.
     */
    public static boolean isMovie(File item) {
        String path = item.getName().toLowerCase();
        return (path.endsWith(".3gp") || path.endsWith(".mp4") || path.endsWith(".f4v") || path.endsWith(".flv"));
    }

    public static boolean isMusic(File item) {
        String path = item.getName().toLowerCase();
        return (path.endsWith(".mp3") || path.endsWith(".amr") || path.endsWith(".wav") || path.endsWith(".aac"));
    }

    public static boolean isTxt(File item) {
        String path = item.getName().toLowerCase();
        return path.endsWith(".txt");
    }

    public static boolean isApk(File item) {
        String path = item.getName().toLowerCase();
        return path.endsWith(".apk");
    }

    public static boolean isZip(File item) {
        String path = item.getName().toLowerCase();
        return path.endsWith(".zip");
    }

    public static boolean isPPT(File item) {
        String path = item.getName().toLowerCase();
        return path.endsWith(".ppt") || path.endsWith(".pptx");
    }

    public static boolean isPDF(File item) {
        String path = item.getName().toLowerCase();
        return path.endsWith(".pdf");
    }

    public static boolean isWord(File item) {
        String path = item.getName().toLowerCase();
        return (path.endsWith(".doc") || path.endsWith(".docx") || path.endsWith(".wps"));
    }

    /**
     * True when the file matches any one of the listed types.
     */
    public static boolean isCanAddFile(File item) {
        return isWord(item) || isMovie(item) || isMusic(item) || isApk(item)
                || isPDF(item) || isTxt(item) || isZip(item) || isImage(item) || isPPT(item);
    }

    private void playMP3(JSONObject data) {
        final String url = data.getString("url");
        // The fragment makes its Handler when it is built, so it is built on the main thread.
        mBaseFragment.post(new Runnable() {
            @Override
            public void run() {
                mBaseFragment.startFragment(new AudioBroseFragment(url, "播放音频"));
            }
        });
    }

    @JavascriptInterface
    public void showPdf(final String pdfUrl) {
        // This check is case-sensitive, unlike isMovie: a ".MP4" link goes to the PDF download
        // path.
        if (pdfUrl.endsWith(".mp4") || pdfUrl.endsWith(".flv")) {
            playVideo(pdfUrl);
        } else {
            // The download is started from the main thread, and its callbacks call
            // mBaseFragment.startFragment directly without posting.
            mBaseFragment.post(new Runnable() {
                @Override
                public void run() {
                    downloadAndOpenPdf(pdfUrl);
                }
            });
        }
    }

    @JavascriptInterface
    public void playVideo(final String videoPath) {
        startFragment(new MDPlayerFragment(videoPath, "播放视频"));
    }

    private void downloadAndOpenPdf(String pdfPath) {
        HttpUtils http = new HttpUtils();
        File savePath = LocalClassApp.getSaveFolder();
        if (!savePath.exists()) {
            savePath.mkdirs();
        }
        // The cache key is only the last URL segment: "/docs/notes.pdf" maps to <save
        // folder>/notes.pdf. Two URLs with the same file name therefore share one cached file.
        final File pdfFile = new File(savePath, new File(pdfPath).getName());
        // A cached, non-empty file opens without any network request.
        if (pdfFile.exists() && pdfFile.length() > 0) {
            mBaseFragment.startFragment(new ContentPDFViewFragment(pdfFile.getAbsolutePath()));
        } else {
            // In xUtils' HttpUtils.download the two flags are autoResume and autoRename, so an
            // existing partial file is resumed and the target name is kept.
            http.download(pdfPath, pdfFile.getAbsolutePath(), true, false, new RequestCallBack<File>() {

                @Override
                public void onStart() {
                    // Uses the bridge's own methods, which post the dialog work to the fragment.
                    showLoading();
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    dismissLoading();
                    // Only a non-empty result is opened. Otherwise the file is deleted, so the
                    // next call downloads again instead of passing the cache check.
                    if (responseInfo != null && responseInfo.result != null && responseInfo.result.exists() && responseInfo.result.length() > 0) {
                        mBaseFragment.startFragment(new ContentPDFViewFragment(responseInfo.result.getAbsolutePath()));
                    } else {
                        pdfFile.delete();
                        ToastUtils.getInstance(mBaseFragment.getActivity()).show(ResUtils.getString(R.string.sorry_failed_to_load));
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    dismissLoading();
                    // Removing the partial file means a later attempt starts from scratch rather
                    // than resuming.
                    pdfFile.delete();
                    ToastUtils.getInstance(mBaseFragment.getActivity()).show(ResUtils.getString(R.string.sorry_failed_to_load));
                }
            });
        }
    }

    /**
     * The cloud-file page, with the action bar and without pull to refresh. Named rather than
     * anonymous because the support library only adds public static fragment classes.
     */
    public static class CloudFileFragment extends WebViewFragment {
        /**
         * The no-argument constructor is the one the framework calls when it recreates the
         * fragment.
         */
        public CloudFileFragment() {
        }

        public CloudFileFragment(String url) {
            super(url);
        }

        @Override
        public boolean refreshable() {
            // Turns off the pull-to-refresh that WebViewFragment would otherwise decide on.
            return false;
        }

        @Override
        protected boolean hasActionBar() {
            return true;
        }
    }

    /**
     * The PDF viewer with the action bar and the content_view title.
     */
    public static class ContentPDFViewFragment extends PDFViewFragment {
        /**
         * Also needed for recreation by the framework; the path is only set through the other
         * constructor.
         */
        public ContentPDFViewFragment() {
        }

        public ContentPDFViewFragment(String path) {
            super(path);
        }

        @Override
        protected boolean hasActionBar() {
            return true;
        }

        @Override
        public String getTitle(Context context) {
            // The title comes from a string resource through ResUtils; the context argument is not
            // used.
            return ResUtils.getString(R.string.content_view);
        }
    }
}
