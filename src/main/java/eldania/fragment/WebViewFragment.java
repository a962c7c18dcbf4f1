/*
 * Shows a web page in a ProgressWebView inside a pull-to-refresh layout and links it to native
 * code. onCreateContentView finds the views, and onActivityPrepared then sets up the WebView
 * settings, a WebViewClient that keeps only the school's own hosts inside the view, a
 * WebChromeClient for titles, location prompts and dialogs, and the JSInterface under the name
 * "phone", before loading mUrl or, failing that, the raw mData. Subclasses change behaviour by
 * overriding the boolean hook methods and onPageStarted. Files or photos picked in another
 * activity come back through onActivityResult, are posted to the upload URL on a background task,
 * and the server's reply goes back to the page as JSON through responseJSCallBack.
 */
package eldania.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.excoord.little.littleant_eldania.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.model.PhotoModel;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import eldania.LocalClassApp;
import eldania.base.BaseFragment;
import eldania.base.ExAsyncTask;
import eldania.bean.UploadFileBean;
import eldania.inf.JSInterface;
import eldania.utils.ImageUtils;
import eldania.utils.ToastUtils;
import eldania.widget.ExSwipeRefreshLayout;
import eldania.widget.ProgressWebView;

/**
 * webview Fragment
 */
@SuppressLint("ValidFragment")
public class WebViewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ProgressWebView.OnPageLoadListener {

    /**
     * Set in onCreateContentView and set back to null in onDestroy, so any method that reads it
     * outside that window must check for null first.
     */
    public ProgressWebView mWeb;
    /**
     * Default title, also used again whenever the page reports a title that looks like an address.
     */
    protected String mTitle = "这是一个链接";
    /**
     * Emptied at the start of every page load in the WebViewClient's onPageStarted.
     */
    protected List<String> mImages = new ArrayList<String>();
    protected String mUrl;

    protected ExSwipeRefreshLayout mPulltorefresh;

    /**
     * Raw HTML bytes from the byte[] constructor, shown only when mUrl is null.
     */
    private byte[] mData;
    /**
     * Error panel, made visible by onReceivedError and hidden again by the reload button.
     */
    private LinearLayout mErrorPage;
    private TextView tv_reload;
    private AlertDialog mDialog;

    /**
     * Needed when the system recreates the fragment; the url then comes back from the arguments in
     * onCreate.
     */
    public WebViewFragment() {
    }

    // The url is kept in the arguments, so a page the system recreates loads it again.
    @SuppressLint("ValidFragment")
    public WebViewFragment(String url) {
        mUrl = url;
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }

    /**
     * Takes mUrl back from the arguments, so a recreated fragment loads the same page as the one
     * built with the url constructor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrl = getArguments().getString("url");
        }
    }

    /**
     * Unlike the url constructor, this one puts nothing in the arguments, so mData is held only by
     * this instance.
     */
    @SuppressLint("ValidFragment")
    public WebViewFragment(byte[] data) {
        mData = data;
    }

    //是否有背景，true有和是否一个颜色
    protected boolean hasBg() {
        return false;
    }

    // 是否有放大缩小功能
    protected boolean zoomAble() {
        return false;
    }

    @Override
    protected boolean hasCreateNotes() {
        return false;
    }

    /**
     * Counts a missing WebView as loading, both before the view exists and after onDestroy.
     */
    public boolean isLoading() {
        if (mWeb == null) {
            return true;
        } else {
            return mWeb.isLoading();
        }
    }

    // 是否显示进度条
    public boolean hasProgress() {
        return false;
    }

    /**
     * Runs after onCreateContentView has filled mPulltorefresh and mWeb, which every step here
     * uses. The order matters: the "phone" interface is added before the first load, so the page
     * has it from its first script onwards.
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled", "DefaultLocale", "WrongConstant"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        mPulltorefresh.setCanRefresh(refreshable());

        if (mPulltorefresh != null) {
            mPulltorefresh.setOnRefreshListener(this);
        }
        mWeb.getSettings().setLoadWithOverviewMode(true);
        mWeb.getSettings().setJavaScriptEnabled(true);

        //支持数据库
        mWeb.getSettings().setDatabaseEnabled(true);

        //设置缓存策略
        //设置缓存路径
        String cacheDirPath = getActivity().getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath();
        Log.d("xgw2", "cacheDirPath::" + cacheDirPath);
        // LOAD_DEFAULT uses cached copies while they are valid and otherwise goes to the network;
        // the app cache is stored in the private "cache" folder of the application.
        mWeb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWeb.getSettings().setAppCachePath(cacheDirPath);
        mWeb.getSettings().setAppCacheEnabled(true);

        //设置支持进度条
        if (hasProgress()) {
            mWeb.setProgressVisibility(true);
        } else {
            mWeb.setProgressVisibility(false);
        }
        // A wide viewport together with overview mode lets a page sized for desktop fit the screen
        // width.
        if (fullAble()) {
            mWeb.getSettings().setUseWideViewPort(true);
        }
        // Compatibility mode lets an https page load some http content instead of blocking all of
        // it; the setting only exists from Lollipop onwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWeb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWeb.getSettings().setDomStorageEnabled(true);
        if (zoomAble()) {
            mWeb.getSettings().setBuiltInZoomControls(true);// 启用内置缩放装置
            mWeb.getSettings().setSupportZoom(true);// 允许缩放
            mWeb.getSettings().setDisplayZoomControls(false);// 禁止显示缩放控件
        }

        mWeb.getSettings().setGeolocationEnabled(true);
        mWeb.setWebViewClient(new WebViewClient() {

            // Returns true for links to other hosts, so the WebView does not load them and hands
            // them to the system instead; a link with no host (for example a tel: link) also
            // counts as foreign. If no app can open the link, the error is only logged and the
            // page stays where it is.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 外站链接交给系统打开，不在带 phone 接口的页面里加载
                if (!isOwnPage(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }

            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);

                // From M onwards the framework also calls the request-based overload below, and
                // its default calls this one for main-frame errors, so the check keeps the error
                // page from being handled twice.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    mErrorPage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                Log.e("feifei", webResourceRequest.getUrl().toString());
                // Shows the error page when the main document fails, or when the url of a failed
                // sub-request contains either of the two index.js paths; other failed
                // sub-resources are ignored.
                if (webResourceRequest.isForMainFrame() || webResourceRequest.getUrl().toString().indexOf("www.school.example:8091/index.js") != -1 || webResourceRequest.getUrl().toString().indexOf("teach.school.example:8091/index.js") != -1) {

                    mErrorPage.setVisibility(View.VISIBLE);
                }
            }

            // Every request for a client certificate is cancelled, so the connection goes on
            // without one.
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                super.onReceivedClientCertRequest(view, request);
                request.cancel();
            }

            // Clears mImages before the overridable onPageStarted hook runs, so a subclass always
            // starts a page with an empty list.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mImages.clear();
                WebViewFragment.this.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });

        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!title.contains("http") && !title.contains("www")) {
                    mTitle = title;
                    setTitle(mTitle);
                } else {
                    mTitle = "这是一个链接";
                    setTitle(mTitle);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return false;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The second argument grants location only when isOwnPage accepts the origin;
                // false as the third argument means the choice is not kept, so the prompt comes
                // back on the next request.
                callback.invoke(origin, isOwnPage(origin), false);//只允许学校自己的页面定位，不记住授权
                super.onGeolocationPermissionsShowPrompt(origin, callback);

            }

            // JavaScript alerts are closed at once without being shown; returning true stops the
            // WebView from showing its own dialog.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                result.cancel();
                return true;
            }

            // Returning true tells the WebView this code owns the dialog, and each button must
            // then call confirm or cancel on result, or the page's script stays blocked.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
                AlertDialog dialog = build.create();
                // With the dialog not cancelable it can only close through one of the two buttons,
                // so result always gets an answer.
                dialog.setCancelable(false);
                dialog.setMessage(message);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        result.confirm();
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        result.cancel();
                    }
                });
                dialog.show();
                return true;
            }
        });
        // 注册JS接口
        jsInterface = onCreateJsInterface();
        // The page reaches this object as window.phone; registering it before loadWebUrl or
        // loadData makes it available from the first page loaded.
        addJavascriptInterface(jsInterface, "phone");
        // A url wins over raw data; with neither set the view stays blank. The bytes are turned
        // into a String with the platform's default charset.
        if (mUrl != null) {
            loadWebUrl();
        } else if (mData != null) {
            loadData(new String(mData));
        }
    }

    @Override
    protected String onCreateEmptyMessage() {
        return "网页加载失败";
    }

    // 学校自己的页面：LocalClassApp 的域名，或本页打开的地址的主机
    private boolean isOwnPage(String url) {
        // A url with no host gives null and so counts as foreign. The second test accepts any host
        // equal to the host of the page this fragment opened, so links within the same site stay
        // in the view.
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals(LocalClassApp.WEBDOMAIN) || (mUrl != null && host.equals(Uri.parse(mUrl).getHost())));
    }

    /**
     * Override point for subclasses that need a different bridge; the result is stored in
     * jsInterface and used by responseJSCallBack.
     */
    protected JSInterface onCreateJsInterface() {
        return new JSInterface(this);
    }


    // 是否可以全屏展开
    protected boolean fullAble() {
        return false;
    }

    // 加载Web地址
    public void loadWebUrl() {
        loadUrl(mUrl);
    }

    // 添加JS接口
    @SuppressLint("JavascriptInterface")
    protected void addJavascriptInterface(Object obj, String interfaceName) {
        mWeb.addJavascriptInterface(obj, interfaceName);
    }

    // 加载Web数据
    public void loadData(String data) {
        // A null encoding means data is read as plain text rather than base64; the charset in the
        // mime type sets how it is decoded.
        mWeb.loadData(data, "text/html; charset=UTF-8", null);
    }

    // 加载Web地址
    public void loadUrl(String url) {
        if (url != null && url.startsWith("www.")) {
            url = "http://" + url;
        }
        // Does nothing once onDestroy has released the WebView.
        if (mWeb != null) {
            if (url.startsWith("javascript:")) {
                mWeb.loadUrl(url);
            } else {
                mWeb.loadUrl(url);
            }
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // The views looked up here must have these ids in ex_webview_layout, or the casts and
        // later calls fail.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.ex_webview_layout, container, false);
        mPulltorefresh = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mWeb = (ProgressWebView) rootView.findViewById(R.id.webview);
        // When hasBg is true the page background uses main_bg_color instead of the WebView
        // default.
        if (hasBg()) {
            mWeb.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
        }
        mErrorPage = (LinearLayout) rootView.findViewById(R.id.ll_error);

        tv_reload = (TextView) rootView.findViewById(R.id.tv_reload);
        // Hides the error panel before reloading, so it shows again only if the new load fails
        // too.
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorPage.setVisibility(View.GONE);
                reload();
            }

        });
        // Only a starting value; onActivityPrepared replaces it with refreshable().
        mPulltorefresh.setCanRefresh(true);
        return rootView;
    }

    // 页面加载时
    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    // 是否可以刷新
    public boolean refreshable() {
        return false;
    }

    // 设置是否可以刷新
    public void setRefreshAble(boolean refreshAble) {
        // With false, the direct superclass's private mRefreshing field is forced to true so that
        // the following setRefreshing(false) counts as a state change and resets the spinner
        // before pulling is turned off. If the superclass has no such field, the loop ends without
        // doing anything and refresh stays enabled.
        if (!refreshAble) {
            Class<? extends ExSwipeRefreshLayout> clazz = mPulltorefresh.getClass();
            try {
                Field[] fields = clazz.getSuperclass().getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    if (field.getName().equals("mRefreshing")) {
                        field.setAccessible(true);
                        field.set(mPulltorefresh, true);
                        mPulltorefresh.setRefreshing(false);
                        mPulltorefresh.setCanRefresh(false);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mPulltorefresh.setCanRefresh(true);
        }

    }

    /**
     * Stops the load, destroys the WebView and then sets mWeb to null, so isLoading and loadUrl
     * can tell it is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWeb != null) {
            mWeb.stopLoading();
            mWeb.removeAllViews();
            mWeb.destroy();
            mWeb = null;
        }
    }


    @Override
    public void onRefresh() {
        // Reloads after 100 ms on the UI thread and stops the spinner at once, without waiting for
        // the page to finish.
        postDelayed(new Runnable() {

            @Override
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            public void run() {
                mWeb.reload();
                if (mPulltorefresh.isRefreshing()) {
                    mPulltorefresh.setRefreshing(false);
                }
            }
        }, 100);
    }

    // 回退
    public void goBack() {
        // Like reload, this uses mWeb without checking it, so it may only be called while the view
        // exists.
        mWeb.goBack();// 返回上一页面
        mWeb.requestLayout();//重新布局
        mWeb.invalidate();//刷新界面
    }

    // 重新刷新界面
    public void reload() {
        mWeb.reload();
        mWeb.requestLayout();//重新布局
        mWeb.invalidate();//刷新界面
    }

    // JS接口
    private JSInterface jsInterface;


    //处理JS的回调，
    public void responseJSCallBack(String response) {
        // Before onActivityPrepared has created the bridge the response is dropped.
        if (jsInterface != null) {
            jsInterface.responseCallBack(response);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns file paths under the "file" extra; any other code with RESULT_OK
        // returns the picker's PhotoModel list under "photos". In both cases a null or empty list
        // sends nothing.
        if (requestCode == 1) {
            if (data != null) {
                ArrayList<String> filePaths = (ArrayList<String>) data.getSerializableExtra("file");
                if (filePaths != null && filePaths.size() != 0) {
                    saveFileToHandout(filePaths);
                }
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
                if (photos != null && photos.size() != 0) {
                    List<String> paths = new ArrayList<>();
                    for (int i = 0; i < photos.size(); i++) {
                        PhotoModel photoModel = photos.get(i);
                        paths.add(photoModel.getOriginalPath());
                    }

                    savePictureToHandout(paths);
                }
            }
        }
    }

    // 上传相册文件
    private void savePictureToHandout(final List<String> paths) {
        // Start time for the log line that reports how long the request took to build in the
        // background.
        final long startTime = System.currentTimeMillis();
        new ExAsyncTask<RequestParams>() {

            @Override
            public void onPreExecute() {
                showLoadingDialog();
            }

            @Override
            public RequestParams doInBackground() {
                RequestParams params = new RequestParams();
                try {
                    for (int i = 0; i < paths.size(); i++) {
                        Bitmap bitmap = BitmapFactory.decodeFile(paths.get(i));
                        ImageUtils.bitmap2InputStream(bitmap, 75);
                        // Body parts are named by position, file0, file1 and so on, each with a
                        // matching fileFileName part, so the server sees the files in the order of
                        // paths.
                        params.addBodyParameter("file" + i, new File(paths.get(i)));
                        params.addBodyParameter("fileFileName" + i, new File(paths.get(i)).getName());
                    }
                    long endTime = System.currentTimeMillis();
                    long runTime = endTime - startTime;
                    Log.i("zgc", String.format("方法使用时间 %d ms", runTime));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }

            @Override
            public void onPostExecute(RequestParams params) {
                HttpUtils http = new HttpUtils();
                // Runs on the UI thread after doInBackground; both the failure and the success
                // callback close the loading dialog opened in onPreExecute.
                http.send(HttpRequest.HttpMethod.POST, LocalClassApp.UPLOAD_URL_NEW, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException erro, String message) {
                        ToastUtils.getInstance(getActivity()).show("上传失败");
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> res) {
                        Log.d("zgc", "成功===" + res.result);
                        dismissLoadingDialog();
                        // The server replies with a comma-separated list of paths; entry i is
                        // matched with the i-th local file, so the reply must keep the upload
                        // order.
                        List<String> reslist = Arrays.asList(res.result.split(","));
                        List<UploadFileBean> uploadFileBeanList = new ArrayList<UploadFileBean>();
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0; i < reslist.size(); i++) {
                            UploadFileBean uploadFileBean = new UploadFileBean();
                            uploadFileBean.setPath(reslist.get(i));
                            uploadFileBean.setFilename(new File(paths.get(i)).getName());
                            uploadFileBean.setSize("4 ");
                            uploadFileBeanList.add(uploadFileBean);
                        }
                        // Objects whose JSON is empty are skipped, and the rest are joined with
                        // commas and no enclosing brackets; two files give {..},{..}.
                        for (int i = 0; i < uploadFileBeanList.size(); i++) {
                            String string = JSONObject.toJSONString(uploadFileBeanList.get(i));
                            if (!TextUtils.isEmpty(string)) {
                                if (buffer.length() > 0) {
                                    buffer.append(",");
                                }
                                buffer.append(string);
                            }
                        }
                        // Hands the joined JSON to the page through the JS bridge.
                        WebViewFragment.this.responseJSCallBack(buffer.toString());
                    }
                });
            }
        }.execute();
    }

    // 上传文件
    private void saveFileToHandout(final List<String> paths) {
        // Does the same as savePictureToHandout but sends only file parts, without fileFileName
        // parts or timing.
        new ExAsyncTask<RequestParams>() {

            @Override
            public void onPreExecute() {
                showLoadingDialog();
            }

            @Override
            public RequestParams doInBackground() {
                RequestParams params = new RequestParams();
                for (int i = 0; i < paths.size(); i++) {
                    // The same positional naming (file0, file1 and so on) keeps the server's reply
                    // in the order of paths, which the success handler relies on.
                    params.addBodyParameter("file" + i, new File(paths.get(i)));
                }
                return params;
            }

            @Override
            public void onPostExecute(RequestParams params) {
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST, LocalClassApp.UPLOAD_URL_NEW, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException erro, String message) {
                        ToastUtils.getInstance(getActivity()).show("上传失败");
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> res) {
                        dismissLoadingDialog();
                        // As with photos, each reply entry takes its name from the local file at
                        // the same index.
                        List<String> reslist = Arrays.asList(res.result.split(","));
                        List<UploadFileBean> uploadFileBeanList = new ArrayList<UploadFileBean>();
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0; i < reslist.size(); i++) {
                            UploadFileBean uploadFileBean = new UploadFileBean();
                            uploadFileBean.setPath(reslist.get(i));
                            uploadFileBean.setFilename(new File(paths.get(i)).getName());
                            uploadFileBean.setSize("4 ");
                            uploadFileBeanList.add(uploadFileBean);
                        }
                        for (int i = 0; i < uploadFileBeanList.size(); i++) {
                            String string = JSONObject.toJSONString(uploadFileBeanList.get(i));
                            if (!TextUtils.isEmpty(string)) {
                                if (buffer.length() > 0) {
                                    buffer.append(",");
                                }
                                buffer.append(string);
                            }
                        }
                        WebViewFragment.this.responseJSCallBack(buffer.toString());
                    }
                });
            }
        }.execute();
    }


    /**
     * Callback from ProgressWebView.OnPageLoadListener; left empty here.
     */
    @Override
    public void onPageLoaded() {
    }
}
