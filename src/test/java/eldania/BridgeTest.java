/*
 * Robolectric tests that drive the app's JavaScript bridge and WebView handling from launch to
 * result. Each test starts the local test server through Host, launches the main activity, then
 * sends bridge calls or invokes WebView client callbacks directly. The tests check the dialogs,
 * fragments, intents, toasts and loaded URLs that follow. Bridge calls go in either through
 * Host.bridge and Host.callHandler or through the "phone" JavaScript interface of a fragment's
 * WebView, as JSON with a method name plus its arguments. Most results are read back through
 * Robolectric shadows, chiefly the last URL a WebView loaded.
 */
package eldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.ResultReceiver;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.excoord.little.littleant_eldania.R;

import eldania.fragment.NotesPhotoFragment;
import eldania.fragment.WebViewFragment;
import eldania.inf.JSInterface;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer();
    }

    @After
    public void tearDown() {
        // Host.server is static, so it is stopped and cleared here and no stopped server carries
        // over into the next test's startServer.
        Host.server.stop();
        Host.server = null;
    }

    /**
     * Last URL loaded into the launched page's WebView; bridge replies that are delivered as
     * javascript: URLs also show up here, which the unknown-method test relies on.
     */
    private static String pageUrl() {
        return shadowOf(Host.pageWebView()).getLastLoadedUrl();
    }

    /**
     * Same as pageUrl but for whichever fragment is on top; the cast throws ClassCastException if
     * that fragment is not a WebViewFragment.
     */
    private static String topUrl() {
        return shadowOf(((WebViewFragment) Host.topFragment()).mWeb).getLastLoadedUrl();
    }

    @Test
    public void loadingDialogShowsAndGoes() {
        // Called with no argument, showLoading gives a cancelable dialog, and dismissLoading hides
        // that same instance.
        Host.launch();
        Host.bridge("showLoading");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).isCancelable());
        Host.bridge("dismissLoading");
        assertFalse(dialog.isShowing());

        // The dialog is fetched again so the assertions look at the one shown by this call, not
        // the dismissed one; the "false" argument makes it non-cancelable.
        Host.bridge("showLoading", "false");
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void pagesOpenAndClose() {
        Host.launch();
        // openNewPage pushes a WebViewFragment that loads the URL given in the JSON.
        Host.callHandler("{\"method\":\"openNewPage\",\"url\":\"http://127.0.0.1:1/next\"}");
        assertEquals("http://127.0.0.1:1/next", topUrl());
        Host.top().onBackPressed();
        // settle runs after the back press so the pop has finished before the stack and the top
        // fragment are inspected.
        Host.settle();
        assertEquals(Host.stack.get(0), Host.top());
        // Reference comparison: the top fragment must be the very instance MainActivity holds in
        // webViewFragment.
        assertTrue(Host.topFragment() == ((eldania.activity.MainActivity) Host.top()).webViewFragment);

        // A page can also close itself: finish, sent through the opened fragment's own "phone"
        // interface, removes that fragment rather than the one below it.
        Host.callHandler("{\"method\":\"openNewPage\",\"url\":\"http://127.0.0.1:1/next\"}");
        WebViewFragment opened = (WebViewFragment) Host.topFragment();
        ((JSInterface) shadowOf(opened.mWeb).getJavascriptInterface("phone")).callHandler("{\"method\":\"finish\"}");
        Host.settle();
        assertTrue(Host.topFragment() != opened);
    }

    @Test
    public void loginIsRememberedUntilLogout() {
        Host.launch();
        // loginSuccess stores the ident, so the relaunch opens LOGINSUCCESS with teacherId=41 as
        // the first parameter; after logout a relaunch opens UNLOGINSUCCESS again.
        Host.callHandler("{\"method\":\"loginSuccess\",\"ident\":\"41\"}");
        Host.launch();
        assertTrue(pageUrl().startsWith(LocalClassApp.LOGINSUCCESS + "teacherId=41&"));
        Host.callHandler("{\"method\":\"logout\"}");
        Host.launch();
        assertTrue(pageUrl().startsWith(LocalClassApp.UNLOGINSUCCESS));
    }

    @Test
    public void outsideSitesOpenInTheSystemAndGetNoLocation() {
        Host.launch();
        WebView web = Host.pageWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The main page's client keeps the classroom host inside the WebView (returns false) and
        // hands the outside host to the system as an ACTION_VIEW intent carrying the same URL.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.classroom.example:8091/#/classSortPage?teacherId=4"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://outside.example/page"));
        Intent outside = shadowOf(Host.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://outside.example/page", outside.getDataString());

        // Each callback appends allow and then retain, so the expected list reads: outside origin
        // denied and not retained, classroom origin allowed and not retained.
        final List<Boolean> grants = new ArrayList<Boolean>();
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            public void invoke(String origin, boolean allow, boolean retain) {
                grants.add(allow);
                grants.add(retain);
            }
        };
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://outside.example/", callback);
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.classroom.example:8091/", callback);
        assertEquals("[false, false, true, false]", grants.toString());

        // A page opened through openNewPage uses a client that keeps even a loopback URL inside
        // its WebView.
        Host.callHandler("{\"method\":\"openNewPage\",\"url\":\"http://127.0.0.1:1/next\"}");
        WebView opened = ((WebViewFragment) Host.topFragment()).mWeb;
        assertFalse(shadowOf(opened).getWebViewClient().shouldOverrideUrlLoading(opened, "http://127.0.0.1:1/more"));
    }

    @Test
    public void clearCacheEmptiesTheCache() throws Exception {
        Host.launch();
        // The file sits in a subfolder of the cache directory, so the check covers nested content;
        // the success toast text is compared verbatim.
        File cached = new File(Host.app().getCacheDir(), "page/old.js");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        Host.callHandler("{\"method\":\"clearCache\"}");
        assertFalse(cached.exists());
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownMethodAnswersTheErrorCallback() {
        Host.launch();
        // An unknown method is answered by loading a javascript: URL that calls the callback
        // registered under errorbackId with a message naming the method; the last load is that
        // error call, not one for callbackId.
        Host.callHandler("{\"method\":\"fly\",\"callbackId\":\"ok1\",\"errorbackId\":\"err1\"}");
        assertEquals("javascript:Bridge.cb[\"err1\"](\"没有找到fly处理逻辑！\");", pageUrl());
    }

    @Test
    public void watchFilesOpensCloudPageOrImageViewer() {
        Host.launch();
        String root = LocalClassApp.PHONE_SERVICE_ROOT + "/cloudFile/";
        // Each row pairs a file name with the expected page: the video and audio names, one with
        // an upper-case extension, go to cloudFileShowMobile, and the document goes to
        // cloudFileShow.
        String[][] cases = {{"a.MP4", "cloudFileShowMobile/"}, {"b.mp3", "cloudFileShowMobile/"}, {"c.doc", "cloudFileShow/"}};
        for (String[] c : cases) {
            Host.callHandler("{\"method\":\"watchFiles\",\"data\":\"" + c[0] + "\",\"fileId\":\"9\",\"userId\":\"3\"}");
            assertTrue(Host.topFragment() instanceof JSInterface.CloudFileFragment);
            // Worked case: data a.MP4 with fileId 9 and userId 3 must load root +
            // cloudFileShowMobile/9/3 in a CloudFileFragment whose action bar is shown.
            assertEquals(root + c[1] + "9/3", topUrl());
            assertTrue(((WebViewFragment) Host.topFragment()).getActionBar().isShown());
            // Back plus settle pops the cloud page so the next case starts from the main page
            // again.
            Host.top().onBackPressed();
            Host.settle();
        }
        // An image URL opens NotesPhotoFragment instead of a cloud page.
        Host.callHandler("{\"method\":\"watchFiles\",\"data\":\"http://127.0.0.1:1/p.png\",\"fileId\":\"9\",\"userId\":\"3\"}");
        assertTrue(Host.topFragment() instanceof NotesPhotoFragment);
    }

    @Test
    public void failedPageShowsErrorViewWithReloadAndConfirmAsks() {
        Host.launch();
        final WebView web = Host.pageWebView();
        View error = ((WebViewFragment) Host.topFragment()).getView().findViewById(R.id.ll_error);
        assertEquals(View.GONE, error.getVisibility());
        // The same error object goes to both onReceivedError calls, so only the request's
        // main-frame flag differs between them.
        WebResourceError failure = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // A sub-resource error leaves ll_error hidden; only the main-frame error below makes it
        // visible.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(false), failure);
        assertEquals(View.GONE, error.getVisibility());
        shadowOf(web).getWebViewClient().onReceivedError(web, request(true), failure);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The counter is read first so the assertion checks exactly one reload added by tapping
        // tv_reload, whatever happened during launch.
        int reloads = shadowOf(web).getReloadInvocations();
        ((WebViewFragment) Host.topFragment()).getView().findViewById(R.id.tv_reload).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());

        // The array cell lets the anonymous receiver hand the JsResult outcome back to the test.
        final boolean[] confirmed = new boolean[1];
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                confirmed[0] = r.getResult();
            }
        });
        // onJsConfirm must return true, meaning the client handles the prompt itself, and show an
        // AlertDialog with the page's message; the positive button confirms the JsResult.
        assertTrue(shadowOf(web).getWebChromeClient().onJsConfirm(web, "u", "删除这条记录？", result));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除这条记录？", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(confirmed[0]);
    }

    /**
     * Builds a fixed GET request to the classroom host in which only isForMainFrame varies; the
     * headers come back null.
     */
    private static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("https://www.classroom.example:8091/x");
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }
}
