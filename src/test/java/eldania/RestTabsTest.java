/*
 * Drives a TabHostFragment subclass inside a Robolectric activity and checks its tabs. start()
 * builds the host activity, starts the Tabs fragment on it and drains the main looper. Each test
 * then switches tabs by tag, clicks TabViews, and reads back the fragments, views and listener
 * calls. Tabs registers two tabs, records each id passed to onTabChanged in changes, and returns
 * from shouldScroll the flag start() set. Both tab contents are scroll views far taller than the
 * screen, so a test can scroll one down and check that a tab click brings it back up.
 */
package eldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.excoord.little.littleant_eldania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import eldania.base.BaseActivity;
import eldania.base.TabHostFragment;
import eldania.fragment.TabView;

/** TabHostFragment over ExFragmentTabHost, one fragment per tab, and its TabViews. */
@RunWith(RobolectricTestRunner.class)
public class RestTabsTest {

    /**
     * An empty BaseActivity subclass, so Robolectric can build a real host whose startFragment the
     * tests call.
     */
    public static class HostActivity extends BaseActivity {
    }

    public static class News extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // The content can scroll: a 5000 px child sits in a ScrollView, so scrolling to 800
            // below has room, and a later getScrollY of 0 shows a reset.
            ScrollView scroll = new ScrollView(inflater.getContext());
            View tall = new View(inflater.getContext());
            tall.setLayoutParams(new ViewGroup.LayoutParams(-1, 5000));
            scroll.addView(tall);
            return scroll;
        }
    }

    /**
     * Same content as News but a distinct class, which is how the tests tell which tab's fragment
     * is current.
     */
    public static class Notes extends News {
    }

    public static class Tabs extends TabHostFragment {
        final List<String> changes = new ArrayList<String>();
        boolean scroll;

        @Override
        public void onActivityPrepared(Bundle bundle) {
            // Tabs are added only after the base class has prepared. The first is added with an
            // icon and the second without, so both addTab forms are exercised.
            super.onActivityPrepared(bundle);
            addTab("news", "新闻", R.drawable.rest_tab_icon, News.class);
            addTab("notes", "笔记", Notes.class);
        }

        @Override
        public boolean shouldScroll() {
            return scroll;
        }

        @Override
        public void onTabChanged(String tabId) {
            changes.add(tabId);
        }

        @Override
        public void onClick(View v) {
        }
    }

    private static Tabs start(boolean scroll) {
        Tabs tabs = new Tabs();
        // The flag is stored before startFragment, so it is already in place whenever the host
        // asks shouldScroll. Idling the main looper then runs the posted work of starting the
        // fragment.
        tabs.scroll = scroll;
        Robolectric.buildActivity(HostActivity.class).setup().get().startFragment(tabs);
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    @Test
    public void tabsHoldTheirFragments() {
        Tabs tabs = start(false);
        assertEquals(View.VISIBLE, tabs.mTabWidget.getVisibility());

        tabs.setCurrentTabByTag("notes");
        shadowOf(Looper.getMainLooper()).idle();
        // Only the switch to notes is listed, so the tab shown at start is not expected to reach
        // onTabChanged.
        assertEquals("[notes]", tabs.changes.toString());
        assertEquals("notes", tabs.getCurrentTabTag());
        assertTrue(tabs.getCurrentTabFragment() instanceof Notes);
        tabs.setCurrentTabByTag("news");
        shadowOf(Looper.getMainLooper()).idle();
        Fragment news = tabs.getCurrentTabFragment();
        assertEquals(News.class, news.getClass());
        assertTrue(news.isVisible());

        // A click on the tab brings the shown tab's content back to its top.
        ScrollView page = (ScrollView) news.getView();
        page.scrollTo(0, 800);
        TabView tab = tabs.getTabView("news");
        tab.performClick();
        // 400 ms of looper time lets an animated scroll back to the top finish before getScrollY
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, page.getScrollY());

        assertEquals("新闻", tab.getmText().getText().toString());
        assertNotNull(tab.getIconImageView().getDrawable());
        assertEquals(0xFF666666, tab.getmText().getCurrentTextColor());
        tab.setSelected(true);
        assertEquals(0xFF2D8CF0, tab.getmText().getCurrentTextColor());
        assertTrue(tab.getBackground() instanceof StateListDrawable);
        // The minimum width comes from the indicator_tab_min_width dimension, which is expected to
        // resolve to 60 px here.
        assertEquals(tabs.getResources().getDimensionPixelSize(R.dimen.indicator_tab_min_width), tab.getMinimumWidth());
        assertEquals(60, tab.getMinimumWidth());
        tabs.setTabTitle("notes", "作业");
        assertEquals("作业", tabs.getTabView("notes").getmText().getText().toString());
    }

    @Test
    public void aTabGivenNoListenerKeepsItsOthers() {
        Tabs tabs = start(false);
        tabs.setCurrentTabByTag("notes");
        shadowOf(Looper.getMainLooper()).idle();
        ScrollView page = (ScrollView) tabs.getCurrentTabFragment().getView();
        page.scrollTo(0, 800);
        TabView tab = tabs.getTabView("notes");
        // The view's own click listener is cleared, yet the click is still expected to reset the
        // page to its top. That reset therefore must not depend on this listener alone.
        tab.setOnClickListener(null);
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, page.getScrollY());
    }

    @Test
    public void scrollingTabBar() {
        Tabs tabs = start(true);
        assertTrue(tabs.mTabWidget.getParent() instanceof HorizontalScrollView);
        assertEquals(View.VISIBLE, ((View) tabs.mTabWidget.getParent()).getVisibility());
        int screen = tabs.getResources().getDisplayMetrics().widthPixels;
        // With scrolling on, each tab is expected to be a fifth of the screen width, rounded down:
        // for example 480 px on a 2400 px wide screen.
        assertEquals(screen / 5, tabs.getTabView("notes").getLayoutParams().width);
        View more = tabs.getView().findViewById(R.id.iv_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(tabs.mTabWidget.getHeight(), more.getLayoutParams().height);
    }
}
