/*
 * Robolectric tests for the classroom screen that the joinClass bridge call opens. The @Before
 * method starts the server, launches the app and sends joinClass, leaving
 * LocalClassRoomeVideoActivity on top. Tests then talk to it over the local broadcast action
 * "native-page-handler", whose "method" extra picks the behaviour. They check the intent extras,
 * the broadcast reply, the exit dialog and unregistering on destroy.
 */
package eldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.excoord.little.littleant_eldania.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import eldania.activity.LocalClassRoomeVideoActivity;
import eldania.activity.MainActivity;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class ClassroomTest {

    /**
     * The activity under test; page() uses it as the broadcast Context, and the exit test
     * reassigns it after a refresh replaces the activity.
     */
    private LocalClassRoomeVideoActivity classroom;

    @Before
    public void joinClass() throws Exception {
        Host.startServer();
        Host.launch();
        Host.callHandler("{\"method\":\"joinClass\",\"userId\":\"7\",\"vid\":\"v9\",\"classId\":\"c3\",\"userName\":\"王老师\"}");
        classroom = (LocalClassRoomeVideoActivity) Host.top();
    }

    @After
    public void tearDown() throws Exception {
        Host.server.stop();
        Host.server = null;
        // the manager is a process-wide singleton: a new process (test) starts without receivers
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // mInstance is a private static field, so access must be opened first; nulling it makes
        // the next getInstance build a fresh manager.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Sends the broadcast the classroom listens on; a null method leaves out the extra altogether,
     * which the ignore test uses, and settle runs afterwards so the handler's effects are visible.
     */
    private void page(String method) {
        Intent intent = new Intent("native-page-handler");
        if (method != null) {
            intent.putExtra("method", method);
        }
        LocalBroadcastManager.getInstance(classroom).sendBroadcast(intent);
        Host.settle();
    }

    @Test
    public void joinClassOpensTheClassroomAndClosesThePage() {
        // joinClass copies the four JSON fields into the classroom intent, and MainActivity's
        // content area no longer holds the page fragment.
        Intent intent = classroom.getIntent();
        assertEquals("7", intent.getStringExtra("userId"));
        assertEquals("v9", intent.getStringExtra("vid"));
        assertEquals("c3", intent.getStringExtra("classId"));
        assertEquals("王老师", intent.getStringExtra("userName"));
        MainActivity main = (MainActivity) Host.stack.get(0);
        assertNull(main.getSupportFragmentManager().findFragmentById(android.R.id.content));
        WebView page = findWebView(classroom.getWindow().getDecorView());
        // The classroom's WebView is expected to have loaded the local index page.
        assertEquals("https://localhost/index.html", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Depth-first search of the view tree that returns the first WebView in child order, or null
     * if there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void requestParamsIsAnswered() {
        // requestParams is answered on the same action with method responseParams; the filter
        // matters because this receiver also gets the request itself. The class id comes back
        // under the key clazzId, not classId.
        final List<Bundle> replies = new ArrayList<Bundle>();
        LocalBroadcastManager.getInstance(classroom).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("responseParams".equals(intent.getStringExtra("method"))) {
                    replies.add(intent.getExtras());
                }
            }
        }, new IntentFilter("native-page-handler"));
        page("requestParams");
        assertEquals(1, replies.size());
        assertEquals("7", replies.get(0).getString("userId"));
        assertEquals("王老师", replies.get(0).getString("userName"));
        assertEquals("v9", replies.get(0).getString("vid"));
        assertEquals("c3", replies.get(0).getString("clazzId"));
    }

    @Test
    public void exitClassConfirmOffersExitCancelAndRefresh() {
        // cancel only closes the dialog and leaves the activity running.
        page("exitClassConfirm");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(classroom.isFinishing());

        page("exitClassConfirm");
        // refresh finishes this activity and starts a new one with the same extras; after settle
        // the new one is on top.
        dialog.findViewById(R.id.refresh).performClick();
        assertTrue(classroom.isFinishing());
        Host.settle();
        LocalClassRoomeVideoActivity second = (LocalClassRoomeVideoActivity) Host.top();
        assertTrue(second != classroom);
        assertEquals("c3", second.getIntent().getStringExtra("classId"));
        assertEquals("王老师", second.getIntent().getStringExtra("userName"));
        classroom = second;
        page("exitClassConfirm");
        // sure finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void broadcastWithoutMethodIsIgnoredAndReceiverGoesOnDestroy() {
        // An intent without a method extra produces no dialog and no finish.
        page(null);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(classroom.isFinishing());
        // After onDestroy the receiver is gone, so even exitClassConfirm shows no dialog.
        classroom.onDestroy();
        page("exitClassConfirm");
        assertNull(ShadowDialog.getLatestDialog());
    }
}
