/*
 * Robolectric tests for app start-up. They cover which page the main WebView opens, exit on a
 * double back press, the update check against the local test server, APK download and install, and
 * passing permission results on to listeners. Host.server is set up with addApk, setError or
 * addFile before Host.launch, so the update request sent at launch sees it. That request is
 * answered asynchronously, so the tests poll with Host.waitFor instead of asserting at once.
 */
package eldania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import eldania.activity.MainActivity;
import eldania.base.BaseActivity;
import eldania.bean.Apk;
import eldania.exception.UserIsRemovedException;
import eldania.request.ObjectRequest;
import eldania.request.QXResponse;
import eldania.service.WebService;
import eldania.utils.Updater;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer();
    }

    @After
    public void tearDown() {
        Host.server.stop();
        Host.server = null;
    }

    /**
     * Last URL loaded by the activity's main WebViewFragment.
     */
    private static String loadedUrl(MainActivity activity) {
        return shadowOf(activity.webViewFragment.mWeb).getLastLoadedUrl();
    }

    @Test
    public void launchOpensLoginPageOrClassPageOfStoredUser() {
        // With no stored user the launch opens UNLOGINSUCCESS followed by just version=1.0.
        assertEquals(LocalClassApp.UNLOGINSUCCESS + "version=1.0", loadedUrl(Host.launch()));

        // commit writes synchronously, so the userId is in place before the next launch reads it;
        // the URL must then start with teacherId=23 and end with version=1.0.
        Host.app().getSharedPreferences("loginkey", Context.MODE_PRIVATE).edit().putString("userId", "23").commit();
        String url = loadedUrl(Host.launch());
        assertTrue(url, url.startsWith(LocalClassApp.LOGINSUCCESS + "teacherId=23&"));
        assertTrue(url, url.endsWith("&version=1.0"));
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity activity = Host.launch();
        // The first back press only shows the exit hint toast; the second one finishes the
        // activity.
        activity.onBackPressed();
        Host.settle();
        assertFalse(activity.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        Host.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // The body is 50000 zero bytes plus three more, 50003 in all, and the comparison below
        // checks every byte of the downloaded copy.
        File apk = File.createTempFile("new", ".apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[50000]);
        out.write("apk".getBytes());
        out.close();
        // Version 2 is above the 1.0 the launch URL carries, so the update dialog appears with the
        // server's note as its message.
        Host.server.addApk(2, "修复了若干问题", apk);
        Host.launch();
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing();
            }
        }));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复了若干问题", shadowOf(dialog).getMessage());
        // The negative button starts the download; the wait ends once an intent reaches
        // Host.outside.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Host.outside.isEmpty();
            }
        }));
        // The download goes to localclassroom.apk in the app's save folder.
        File saved = new File(LocalClassApp.getSaveFolder(), "localclassroom.apk");
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(saved.toPath()));
        Intent install = Host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + saved.getAbsolutePath(), install.getData().toString());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        Host.server.addApk(1, "当前版本", File.createTempFile("same", ".apk"));
        final int[] finished = new int[1];
        // Counting finished requests on the Volley queue tells the test the update check is over,
        // so the missing dialog is not asserted too early.
        LocalClassApp.getInstance().getVolleyUtils().getRequestQueue().addRequestFinishedListener(
                new RequestQueue.RequestFinishedListener<Object>() {
                    @Override
                    public void onRequestFinished(Request<Object> request) {
                        finished[0]++;
                    }
                });
        Host.launch();
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finished[0] == 1;
            }
        }));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void removedUserReachesOnErrorResponse() {
        // The error code 10 set on the server reaches onErrorResponse as a UserIsRemovedException,
        // and no update dialog is shown.
        Host.server.setError(10, "removed");
        final VolleyError[] error = new VolleyError[1];
        Host.launch();
        WebService.getInstance(Host.app()).checkForUpdates2(new ObjectRequest<Apk, QXResponse<Apk>>() {
            @Override
            public void onErrorResponse(VolleyError e) {
                error[0] = e;
            }
        }, "17");
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error[0] != null;
            }
        }));
        assertTrue(error[0] instanceof UserIsRemovedException);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Polls until the latest AlertDialog shows the download-failure message, then checks that back
     * press closes it; String.valueOf turns a null message into "null" so equals cannot throw.
     */
    private static void downloadFailsAndTheDialogCloses() {
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && "不知道为什么，下载失败了!".equals(String.valueOf(shadowOf(dialog).getMessage()));
            }
        }));
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        failed.onBackPressed();
        assertFalse(failed.isShowing());
    }

    @Test
    public void failedDownloadsLeaveNoDialogStuck() throws Exception {
        // nanoTime in the name keeps this path apart from existing temp files; the file is never
        // created, so every download of it fails.
        File gone = new File(System.getProperty("java.io.tmpdir"), "gone-" + System.nanoTime() + ".apk");
        Host.server.addApk(2, "修复了若干问题", gone);
        MainActivity activity = Host.launch();
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        }));
        // The failure is checked twice: once through the update dialog's negative button and once
        // by calling Updater.downloadApk directly with a server URL for the same missing file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        downloadFailsAndTheDialogCloses();
        Updater.downloadApk(activity, Host.server.addFile("gone.apk", gone));
        downloadFailsAndTheDialogCloses();
    }

    @Test
    public void permissionResultsReachTheListeners() {
        final List<Integer> codes = new ArrayList<Integer>();
        MainActivity activity = Host.launch();
        activity.addRequestPermissionsListener(new BaseActivity.onRequestPermissionListener() {
            @Override
            public void onRequestResult(int requestCode, String[] permissions, int[] grantResults) {
                codes.add(requestCode);
            }
        });
        // A listener added through addRequestPermissionsListener gets the request code given to
        // onRequestPermissionsResult.
        activity.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"}, new int[]{0});
        assertEquals("[7]", codes.toString());
    }
}
