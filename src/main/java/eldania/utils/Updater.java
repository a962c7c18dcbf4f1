/*
 * Checks a server for a newer build of the app and, when one exists, leads the user from a
 * confirmation dialog through download to the system installer. checkForUpdate asks WebService for
 * the latest Apk of an app type and compares its version with the installed versionCode. It
 * reports to an optional UpdaterListener and shows showDownloadNewVersionHostApkDialog. That
 * dialog's update button calls downloadNewApk, whose callback shows progress and hands the file to
 * installApk. downloadApk is a standalone variant that saves under a random name.
 */
package eldania.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.VolleyError;
import com.excoord.little.littleant_eldania.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.UUID;

import eldania.LocalClassApp;
import eldania.base.BaseActivity;
import eldania.bean.Apk;
import eldania.request.ObjectRequest;
import eldania.request.QXResponse;
import eldania.service.WebService;

public class Updater {

    /**
     * @param type    app类型
     */
    public static void checkForUpdate(final Context context, int type,
            final BaseActivity activity) {
        // Same as the four-argument form without a listener.
        checkForUpdate(context, type, null, activity);
    }

    /**
     * @param type         app类型
     */
    public static void checkForUpdate(final Context context, int type,
            final UpdaterListener updaterListener, final BaseActivity activity) {

        // type is sent as a decimal string. The listener gets onStart when the request begins,
        // then either onResult or onErrorResult with the error message.
        WebService.getInstance(context).checkForUpdates2(
                new ObjectRequest<Apk, QXResponse<Apk>>() {

                    @Override
                    public void onRequestStart() {
                        if (updaterListener != null)
                            updaterListener.onStart();
                    }

                    @Override
                    public void onResponse(QXResponse<Apk> response) {
                        // isNewVersion is true only when the response carries an Apk whose version
                        // is greater than the installed versionCode; a null response or result
                        // counts as no update.
                        if (updaterListener != null)
                            updaterListener.onResult(response != null
                                    && response.getResult() != null
                                    && response.getResult().getVersion() > getVersionCode(context));

                        if (response != null && response.getResult() != null) {
                            Apk apk = response.getResult();
                            if (apk.getVersion() > getVersionCode(context)) {
                                showDownloadNewVersionHostApkDialog(context, apk,
                                        activity);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (updaterListener != null)
                            updaterListener.onErrorResult(error.getMessage());

                    }
                }, "" + type);
    }

    /**
     * Returns the installed package's versionCode, or 0 if the package cannot be found, in which
     * case any positive server version counts as newer.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @TargetApi(3)
    public static void showDownloadNewVersionHostApkDialog(final Context context,
            final Apk apk, final BaseActivity activity) {

        // Nothing is shown unless both context and activity are non-null; the activity supplies
        // the window manager used for sizing.
        if (context != null && activity != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    context, R.style.AlertDialog);
            final AlertDialog dialog = builder.create();
            dialog.setTitle("客户端更新");
            dialog.setMessage(apk.getDescription());
            // The update action sits on the negative button and cancel on the positive one. Back
            // presses and outside touches cannot dismiss the dialog, so one of the two buttons
            // must be pressed.
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "更新", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dlg, int which) {

                    if (context != null) {
                        dialog.dismiss();
                        Log.d("xgw2", "apk ::: path :" + apk.getWebPath());
                        downloadNewApk(context, apk.getWebPath(), activity);
                    }
                }
            });
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dlg, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            // After showing, the dialog window is widened to the full width of the activity's
            // default display.
            WindowManager m = activity.getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            p.width = d.getWidth();
            dialog.getWindow().setAttributes(p);
        }
    }

    /**
     * 下载最新的APK
     */
    @SuppressLint({"NewApi", "SdCardPath"})
    public static void downloadNewApk(final Context context,
            final String path, final BaseActivity activity) {
        HttpUtils http = new HttpUtils();
        // Every update downloads to the same file name in the save folder, and any earlier copy is
        // deleted first.
        File file = new File(LocalClassApp.getSaveFolder(), "localclassroom.apk");
        if (file.exists())
            file.delete();
        http.download(path, file.getAbsolutePath(), false, false,
                new RequestCallBack<File>() {

                    // Created in onStart when context and activity are non-null, then updated by
                    // the later callbacks.
                    android.app.AlertDialog dialog;

                    @Override
                    public void onStart() {
                        if (context != null && activity != null) {
                            dialog = new AlertDialog.Builder(context, R.style.AlertDialog).create();
                            dialog.setTitle("正在更新");
                            dialog.setMessage("正在更新...");
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            WindowManager m = activity.getWindowManager();
                            Display d = m.getDefaultDisplay();
                            WindowManager.LayoutParams p = dialog.getWindow()
                                    .getAttributes();
                            p.width = d.getWidth();
                            dialog.getWindow().setAttributes(p);
                        }
                    }

                    @Override
                    public void onLoading(long total, long current,
                            boolean isUploading) {
                        if (context != null) {
                            if (dialog.isShowing()) {
                                // Progress is an integer percent computed in long arithmetic:
                                // current 2,500,000 of total 10,000,000 gives 25.
                                dialog.setMessage("已更新" + current * 100 / total
                                        + "%");
                            }
                            Log.d("xgw2", "已更新" + current * 100 / total + "%");
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> t) {
                        if (context != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // On success the progress dialog is closed and the downloaded file's
                            // path is handed to installApk.
                            installApk(context, t.result.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (context != null) {
                            if (dialog.isShowing()) {
                                // On failure the dialog stays up with an error message and can now
                                // be closed by touching outside it.
                                dialog.setMessage("不知道为什么，下载失败了!");
                                dialog.setCanceledOnTouchOutside(true);
                            }
                        }
                    }
                });
    }

    @SuppressLint({"NewApi", "SdCardPath"})
    public static void downloadApk(final Context context, final String path) {
        HttpUtils http = new HttpUtils();

        // A random UUID name gives each download its own file; unlike downloadNewApk, it needs no
        // activity and uses the default dialog theme and width.
        File file = new File(LocalClassApp.getSaveFolder(), UUID.randomUUID().toString() + ".apk");
        if (file.exists()) {
            file.delete();
        }
        http.download(path, file.getAbsolutePath(), false, false,
                new RequestCallBack<File>() {

                    android.app.AlertDialog dialog;

                    @Override
                    public void onStart() {
                        dialog = new AlertDialog.Builder(context).create();
                        dialog.setTitle("正在下载");
                        dialog.setMessage("正在下载...");
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }

                    @Override
                    public void onLoading(long total, long current,
                            boolean isUploading) {
                        if (dialog.isShowing()) {
                            dialog.setMessage("已下载" + current * 100 / total
                                    + "%");
                        }
                        Log.d("xgw2", "已更新" + current * 100 / total + "%");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> t) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Updater.installApk(context, t.result.getAbsolutePath());
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (dialog.isShowing()) {
                            dialog.setMessage("不知道为什么，下载失败了!");
                            dialog.setCanceledOnTouchOutside(true);
                        }
                    }
                });

    }

    /**
     * Opens the file through ACTION_VIEW with the APK MIME type, so the system package installer
     * handles it. FLAG_ACTIVITY_NEW_TASK allows starting it from a non-activity context.
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + path),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Callbacks for checkForUpdate: onStart before the request, then onResult with whether a newer
     * version exists, or onErrorResult with the error message.
     */
    public interface UpdaterListener {

        void onStart();

        void onErrorResult(String msg);

        void onResult(boolean isNewVersion);

    }
}
