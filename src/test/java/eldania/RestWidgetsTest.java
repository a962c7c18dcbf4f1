/*
 * Drives custom scroll and pager widgets with synthetic drags in Robolectric, and checks a web
 * fragment's load. drag() feeds a view a down event, forty evenly spaced moves with 10 ms of
 * looper time before each, and an up. Velocity and touch-slop logic therefore see a real timed
 * gesture. One test nests a MatchListView under a 200 px header in a MatchScrollView. Another
 * nests a DirectionalViewPager as the first page of an ExViewPager subclass that logs every
 * requestDisallowInterceptTouchEvent call. The last loads a fragment's URL and fires its load
 * listener through the shadow WebChromeClient.
 */
package eldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.excoord.little.littleant_eldania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import eldania.base.BaseActivity;
import eldania.fragment.LocalClassWebViewFragment;
import eldania.widget.DirectionalViewPager;
import eldania.widget.ExViewPager;
import eldania.widget.MatchListView;
import eldania.widget.MatchScrollView;
import eldania.widget.ProgressWebView;

/** The scroll and pager widgets driven by drags, and LocalClassWebViewFragment. */
@RunWith(RobolectricTestRunner.class)
public class RestWidgetsTest {

    public static class HostActivity extends BaseActivity {
    }

    /**
     * Exposes the protected onFinishInflate, which a view built in code never gets. The test calls
     * it after adding the content, as inflation would.
     */
    public static class Scroll extends MatchScrollView {
        public Scroll(Activity activity) {
            super(activity);
        }

        void inflated() {
            onFinishInflate();
        }
    }

    public static class Outer extends ExViewPager {
        /**
         * Each disallow flag in call order, read by the pager test to see which pager claimed the
         * gesture.
         */
        final List<Boolean> disallowed = new ArrayList<Boolean>();

        public Outer(Activity activity) {
            super(activity, null);
        }

        @Override
        public void requestDisallowInterceptTouchEvent(boolean disallow) {
            disallowed.add(disallow);
            super.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Step i lands i fortieths of the way. Dragging y from 400 to 0 moves through 390, 380 and
        // so on down to 0, over 400 ms of clock in all.
        for (int i = 1; i <= 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 40, y0 + (y1 - y0) * i / 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        // Drains any fling or settle work the up event posted, so positions are final when the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scrollViewPinsItsHeaderThenTheListScrolls() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Scroll scroll = new Scroll(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        FrameLayout header = new FrameLayout(activity);
        header.setId(R.id.scroll_header);
        View picture = new View(activity);
        picture.setId(R.id.scroll_header_trans_view);
        header.addView(picture, new FrameLayout.LayoutParams(-1, 200));
        content.addView(header, new LinearLayout.LayoutParams(-1, 200));
        MatchListView list = new MatchListView(activity);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        content.addView(list, new LinearLayout.LayoutParams(-1, 800));
        scroll.addView(content);
        scroll.inflated();
        activity.setContentView(scroll);
        shadowOf(Looper.getMainLooper()).idle();

        // This 400 px upward drag is more than the 200 px header. The scroll view is expected to
        // stop at exactly 200 with the header pinned, while the header picture moves by at least
        // 200 / 1.5, about 133 px, and the list has not scrolled.
        drag(scroll, 100, 400, 100, 0);
        assertEquals(200, scroll.getScrollY());
        assertTrue(picture.getTranslationY() >= 200 / 1.5f);
        assertEquals(0, list.getFirstVisiblePosition());

        // A second, 300 px drag finds the scroll view already at its limit, so the movement is
        // expected to go to the list instead.
        drag(scroll, 100, 400, 100, 100);
        assertEquals(200, scroll.getScrollY());
        assertTrue(list.getFirstVisiblePosition() > 0);
    }

    /** Two pages, the first one given. */
    private static PagerAdapter pages(final View first) {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Position 0 gives the supplied view when there is one, and any other position
                // gives a blank view. The view itself is the key object, matched by identity in
                // isViewFromObject.
                View page = position == 0 && first != null ? first : new View(container.getContext());
                container.addView(page);
                return page;
            }
        };
    }

    @Test
    public void innerPagerLeavesSidewaysDragsToTheOuterOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Outer outer = new Outer(activity);
        DirectionalViewPager inner = new DirectionalViewPager(activity);
        inner.setAdapter(pages(null));
        outer.setAdapter(pages(inner));
        activity.setContentView(outer);
        shadowOf(Looper.getMainLooper()).idle();

        // A vertical drag over the inner pager is expected to leave the outer one on page 0, with
        // disallow set to true first and last, so the outer pager never takes it.
        drag(outer, 150, 100, 150, 300);
        assertEquals(0, outer.getCurrentItem());
        assertEquals(Boolean.TRUE, outer.disallowed.get(0));
        assertEquals(Boolean.TRUE, outer.disallowed.get(outer.disallowed.size() - 1));

        outer.disallowed.clear();
        // A 280 px drag to the left is expected to turn the outer pager to page 1, not the inner
        // one, and to release the disallow at some point.
        drag(outer, 300, 200, 20, 200);
        assertEquals(1, outer.getCurrentItem());
        assertEquals(0, inner.getCurrentItem());
        assertTrue(outer.disallowed.contains(Boolean.FALSE));

        // With scrolling off, the same rightward swipe must not turn back. Once scrolling is
        // turned on again, it returns to page 0.
        outer.setScrollAble(false);
        drag(outer, 20, 200, 300, 200);
        assertEquals(1, outer.getCurrentItem());
        outer.setScrollAble(true);
        drag(outer, 20, 200, 300, 200);
        assertEquals(0, outer.getCurrentItem());
    }

    @Test
    public void localClassWebViewLoadsItsUrl() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        LocalClassWebViewFragment page = new LocalClassWebViewFragment("http://127.0.0.1:1/class/notes.html");
        activity.startFragment(page);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:1/class/notes.html", shadowOf(page.mWeb).getLastLoadedUrl());
        final int[] loaded = new int[1];
        page.mWeb.setOnPageLoadListener(new ProgressWebView.OnPageLoadListener() {
            @Override
            public void onPageLoaded() {
                loaded[0]++;
            }
        });
        // Progress 100 from the chrome client is expected to reach the page load listener exactly
        // once.
        shadowOf(page.mWeb).getWebChromeClient().onProgressChanged(page.mWeb, 100);
        assertEquals(1, loaded[0]);
    }
}
