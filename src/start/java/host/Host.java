// The host's part of a run under Robolectric, for the start command and the tests: it plays what
// Android and the school's web page would do around the app (starts the stand-in server and points
// the app at it, launches activities that the app starts and hands their results back, answers
// the camera, calls the page bridge from the WebView's own thread, taps as a finger would) and
// reports what the screen shows.
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import eldania.LocalClassApp;
import eldania.activity.MainActivity;
import eldania.fragment.WebViewFragment;
import school.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    /**
     * Created once per JVM by startServer and kept across launches and relaunches.
     */
    public static SchoolServer server;
    /** The activities on screen, the newest last. */
    public static final List<Activity> stack = new ArrayList<Activity>();
    /** Activities started, the newest last. */
    public static final List<Activity> opened = new ArrayList<Activity>();
    /** Intents the app sent to other apps (the installer, a viewer). */
    public static final List<Intent> outside = new ArrayList<Intent>();
    /** The photo the device's camera takes; with none, the camera is cancelled. */
    public static File camera;

    /** Starts the stand-in server once and points the app's server URLs at it. */
    public static SchoolServer startServer() throws IOException {
        if (server == null) {
            // A new uploads directory under the temp directory; nanoTime keeps separate runs from
            // sharing one.
            server = new SchoolServer(new File(System.getProperty("java.io.tmpdir"), "school-uploads-" + System.nanoTime()));
        }
        // The app's URLs are set on every call, even when the server already existed.
        LocalClassApp.WEBSERVICE_URL = server.getWebserviceUrl();
        LocalClassApp.UPLOAD_URL_NEW = server.getUploadUrl();
        return server;
    }

    /** Launches the app's launcher activity the way Android does. */
    public static MainActivity launch() {
        // The screens and outside intents of the previous launch are forgotten. opened is kept, so
        // it lists activities across launches.
        stack.clear();
        controllers.clear();
        outside.clear();
        // The current toast and dialog counts are recorded so that describe reports only those
        // shown after this launch.
        toasts = ShadowToast.shownToastCount();
        dialogs = ShadowDialog.getShownDialogs().size();
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        settle();
        return activity;
    }

    /** The person opens the app again from the launcher: what is on screen closes, what the app stored stays. */
    public static MainActivity relaunch() {
        // Every activity on screen is finished and closed, from the newest down. launch then
        // clears the list.
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).finish();
            close(stack.get(i));
        }
        // Lets work posted by the closing activities run before the new launch.
        shadowOf(Looper.getMainLooper()).idle();
        return launch();
    }

    private static final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.HashMap<Activity, ActivityController<?>>();

    private static <T extends Activity> T start(ActivityController<T> controller) {
        // setup runs create, start, postCreate, resume and visible, so the returned activity is on
        // screen.
        T activity = controller.setup().get();
        controllers.put(activity, controller);
        stack.add(activity);
        opened.add(activity);
        return activity;
    }

    /** What Android does once a finished activity is off screen: its dialogs go, it is paused, stopped and destroyed. */
    private static void close(Activity activity) {
        // A dialog's context can wrap its activity, so the wrappers are followed down until the
        // activity is found.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            android.content.Context context = dialog.getContext();
            while (context instanceof android.content.ContextWrapper && context != activity) {
                context = ((android.content.ContextWrapper) context).getBaseContext();
            }
            if (context == activity && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        ActivityController<?> controller = controllers.remove(activity);
        // Nothing is done when launch already cleared the controller or the activity is already
        // destroyed.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** The camera app: writes the photo to the intent's output and answers OK, or answers cancelled. */
    private static void takePhoto(Activity top, Intent intent) {
        int result = Activity.RESULT_CANCELED;
        if (camera != null) {
            // The photo goes to the uri the app passed in EXTRA_OUTPUT. The answer carries no
            // intent, so the app must read the photo from there.
            Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try {
                java.io.OutputStream out = top.getContentResolver().openOutputStream(output);
                Files.copy(camera.toPath(), out);
                out.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            result = Activity.RESULT_OK;
        }
        shadowOf(top).receiveResult(intent, result, null);
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Runs the main thread's queue; starts activities the app started; returns finished ones' results. */
    public static void settle() {
        // At most 20 rounds, each handling one start or one finish, so an app that keeps starting
        // activities cannot loop forever.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = top();
            if (top == null) {
                return;
            }
            // Taking the intent removes it from the queue, so each start is handled only once.
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null) {
                // An intent without a component goes to another app and is only recorded. A camera
                // request is answered too.
                if (next.getComponent() == null) {
                    outside.add(next);
                    if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction())) {
                        takePhoto(top, next);
                    }
                } else {
                    try {
                        // An explicit intent for a class that isn't on the classpath is treated as
                        // going to another app.
                        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                        start(Robolectric.buildActivity(type, next));
                    } catch (ClassNotFoundException e) {
                        outside.add(next);
                    }
                }
                // The queue runs again before the next look, since the new activity may itself
                // start or finish something.
                continue;
            }
            // The bottom activity is never popped, so the stack always keeps at least one entry.
            if (top.isFinishing() && stack.size() > 1) {
                stack.remove(stack.size() - 1);
                ShadowActivity finished = shadowOf(top);
                Activity below = top();
                // The finished activity's own intent is the one it was started with; receiveResult
                // matches it against the requests made for a result.
                Intent started = top.getIntent();
                try {
                    shadowOf(below).receiveResult(started, finished.getResultCode(), finished.getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started with startActivity: no result goes back
                }
                close(top);
                continue;
            }
            // Only once the top is stable: activities below it that finished while starting it are
            // closed.
            for (int i = stack.size() - 2; i >= 0; i--) {
                // an activity that finished as it started the one on top
                if (stack.get(i).isFinishing()) {
                    close(stack.remove(i));
                }
            }
            return;
        }
    }

    /** Waits (running the main thread) until the condition holds, at most ten seconds. */
    public static boolean waitFor(Callable<Boolean> condition) {
        // Wall-clock deadline. Each try settles the main thread and then sleeps 20 ms, so other
        // threads such as the server can make progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            settle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    public static Fragment topFragment() {
        Activity top = top();
        if (!(top instanceof FragmentActivity)) {
            return null;
        }
        // Only a fragment placed in android.R.id.content counts; any other gives null.
        return ((FragmentActivity) top).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The WebView of the page that owns the bridge: the first WebViewFragment of the launcher; null once it closed. */
    public static WebView pageWebView() {
        // The bridge belongs to the launcher's page, so only the bottom of the stack is checked.
        if (stack.isEmpty() || !(stack.get(0) instanceof MainActivity)) {
            return null;
        }
        MainActivity main = (MainActivity) stack.get(0);
        return main.webViewFragment == null ? null : main.webViewFragment.mWeb;
    }

    /** Calls the page bridge's method (callHandler with a JSON string, or another) from the WebView's thread. */
    public static void bridge(final String method, final String... args) {
        final Object phone = shadowOf(pageWebView()).getJavascriptInterface("phone");
        final Throwable[] failure = new Throwable[1];
        // The call runs off the main thread, as a page's JavaScript call does. Anything it posts
        // to the main thread runs in settle after join.
        Thread page = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every argument is a String, so the method is looked up with that many String
                    // parameters.
                    Class<?>[] types = new Class<?>[args.length];
                    java.util.Arrays.fill(types, String.class);
                    Method m = phone.getClass().getMethod(method, types);
                    m.invoke(phone, (Object[]) args);
                } catch (Throwable t) {
                    // Kept and rethrown on the calling thread after join, so a bridge error fails
                    // the caller.
                    failure[0] = t;
                }
            }
        }, "WebViewCoreThread");
        page.start();
        try {
            page.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (failure[0] != null) {
            throw new RuntimeException(failure[0]);
        }
        settle();
    }

    /** The page's callHandler. */
    public static void callHandler(String json) {
        bridge("callHandler", json);
    }

    /**
     * The counts describe has already reported; only newer toasts and dialogs are shown.
     */
    private static int toasts;
    private static int dialogs;

    /** What Android does once a SurfaceView of the top window is on screen: its callbacks run once. */
    public static void showSurfaces() {
        if (top() != null) {
            showSurfaces(top().getWindow().getDecorView());
        }
    }

    /**
     * Each SurfaceView gets its callbacks once per JVM; nothing ever clears this set.
     */
    private static final java.util.Set<android.view.SurfaceView> shown = new java.util.HashSet<android.view.SurfaceView>();

    private static void showSurfaces(View view) {
        if (view instanceof android.view.SurfaceView && shown.add((android.view.SurfaceView) view)) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder();
            for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                showSurfaces(group.getChildAt(i));
            }
        }
    }

    /** What the screen shows, a line each. */
    public static String describe() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        out.append("activity: ").append(top == null ? "none" : top.getClass().getName()
                + (top.isFinishing() ? " (finishing)" : "")).append('\n');
        Fragment fragment = topFragment();
        if (fragment != null) {
            out.append("fragment: ").append(fragment.getClass().getName()).append('\n');
            if (fragment instanceof WebViewFragment && ((WebViewFragment) fragment).mWeb != null) {
                String url = shadowOf(((WebViewFragment) fragment).mWeb).getLastLoadedUrl();
                // A javascript: URL is a call into the page, not a page load, and is labelled that
                // way.
                out.append(url != null && url.startsWith("javascript:") ? "js to page: " : "page: ").append(url).append('\n');
            }
        }
        if (top != null) {
            out.append("texts:");
            texts(top.getWindow().getDecorView(), top.getWindow().getDecorView(), out);
            out.append('\n');
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs; i < shownDialogs.size(); i++) {
            // one that came and went since the last look, as a download's progress
            View view = shownDialogs.get(i).getWindow().getDecorView();
            if (!shownDialogs.get(i).isShowing()) {
                out.append("dialog, now closed:");
                texts(view, view, out);
                out.append('\n');
            }
        }
        // The mark moves forward so each closed dialog is reported only once.
        dialogs = shownDialogs.size();
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("dialog:");
            texts(dialog.getWindow().getDecorView(), dialog.getWindow().getDecorView(), out);
            out.append('\n');
        }
        // Only a toast newer than the last look is reported. A toast with a custom view has no
        // text, so its view's texts are listed instead.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("toast:");
            if (ShadowToast.getTextOfLatestToast() != null) {
                out.append(' ').append(ShadowToast.getTextOfLatestToast());
            } else {
                View view = ShadowToast.getLatestToast().getView();
                texts(view, view, out);
            }
            out.append('\n');
        }
        return out.toString();
    }

    private static void texts(View view, View root, StringBuilder out) {
        // A view that isn't visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // For a root that isn't attached, such as a toast's view, every text is listed. For an
        // attached root, only texts whose centre lies in the window.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && (!root.isAttachedToWindow() || onScreen(view, root))) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), root, out);
            }
        }
    }

    /** The dialog on top, if one shows. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked. If it has closed, an older dialog that still shows is
        // not returned.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Whether the view shows, its centre inside the window of root. */
    private static boolean onScreen(View view, View root) {
        // Zero-sized views never count, even when their position lies inside the window.
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        float[] centre = centre(view);
        return centre[0] >= 0 && centre[1] >= 0 && centre[0] < root.getWidth() && centre[1] < root.getHeight();
    }

    /** The view's centre in its window. */
    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For example, a 100×40 view at (10, 200) has its centre at (60, 220).
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** Views on screen whose id has that name or that show that text; those whose text holds it when none. */
    private static void find(View view, View root, String name, List<View> exact, List<View> holding) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (onScreen(view, root)) {
            String id = null;
            try {
                // The id's name as declared in resources. An id made at run time has no entry and
                // throws.
                id = view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                // an id made at run time
            }
            String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
            // A match on the whole id or the trimmed text is exact. Text that only contains name
            // is used just when nothing matches exactly.
            if (name.equals(id) || name.equals(text)) {
                exact.add(view);
            } else if (text.contains(name)) {
                holding.add(view);
            }
        }
        // Children are searched even when their parent isn't on screen. Matches come in tree
        // order, and index counts in that order.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), root, name, exact, holding);
            }
        }
    }

    /**
     * A finger's tap (or long press) at the centre of the index-th view that shows name or whose id
     * is so named, in the dialog on top if one shows, else in the top activity; false if none.
     */
    public static boolean touch(String name, int index, boolean longPress) {
        Dialog dialog = dialog();
        // A showing dialog receives the tap, as it covers the activity. Without one, there must be
        // an activity on top.
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        List<View> exact = new ArrayList<View>();
        List<View> holding = new ArrayList<View>();
        find(root, root, name, exact, holding);
        List<View> found = exact.isEmpty() ? holding : exact;
        if (index >= found.size()) {
            return false;
        }
        float[] centre = centre(found.get(index));
        float x = centre[0];
        float y = centre[1];
        long down = SystemClock.uptimeMillis();
        dispatch(dialog, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The looper's clock moves forward, so the up event is later than the down. Holding past
        // the long-press timeout lets the long click fire first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longPress ? ViewConfiguration.getLongPressTimeout() + 100 : 50));
        dispatch(dialog, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The view posts its click after the up, so the looper must run before the click happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        settle();
        return true;
    }

    private static void dispatch(Dialog dialog, MotionEvent event) {
        if (dialog != null) {
            dialog.dispatchTouchEvent(event);
        } else {
            top().dispatchTouchEvent(event);
        }
        event.recycle();
    }

    /** Draws the top activity, and a showing dialog over it, into target/NAME.png. */
    public static File screenshot(String name) throws IOException {
        View decor = top().getWindow().getDecorView();
        // At least 1×1, since createBitmap rejects a zero size. A window not yet laid out gives a
        // blank white image.
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View view = dialog.getWindow().getDecorView();
            // The activity is tinted before the dialog is drawn over it.
            canvas.drawColor(0x66000000);
            canvas.save();
            // The dialog is centred: a 300-wide dialog on a 480-wide window moves 90 px right. A
            // dialog wider than the window stays at 0.
            canvas.translate(Math.max(0, (width - view.getWidth()) / 2f), Math.max(0, (height - view.getHeight()) / 2f));
            view.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream stream = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } finally {
            stream.close();
        }
        return file;
    }

    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
