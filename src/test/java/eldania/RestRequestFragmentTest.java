/*
 * Exercises RequestFragment's paged loading by hosting RowsFragment. RowsFragment sends each page
 * number as a form request through the app's Volley queue to the method restRows, which is
 * answered by a server set up before each test. The answer depends on the pages field: two rows
 * per page with a pager, an empty success, or a failure. Tests wait for the adapter to reach a row
 * count, then report an idle scroll at the end to trigger the next page. They check the footer
 * text, the requested page numbers and the empty-message count. GridFragment repeats this with a
 * RefreshGridView.
 */
package eldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import eldania.adapter.EXBaseAdapter;
import eldania.base.BaseActivity;
import eldania.fragment.RequestFragment;
import eldania.request.ObjectRequest;
import eldania.request.QXResponse;
import eldania.utils.Pagination;
import eldania.widget.ExSwipeRefreshLayout;
import eldania.widget.RefreshGridView;
import host.Host;

/** RequestFragment's paged list over ObjectRequest against the stand-in webservice. */
@RunWith(RobolectricTestRunner.class)
public class RestRequestFragmentTest {

    public static class HostActivity extends BaseActivity {
    }

    public static class Row {
        public String name;
    }

    /**
     * Builds a new TextView for every row from the row's name, without reusing convertView.
     */
    public static class Rows extends EXBaseAdapter<Row> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = new TextView(parent.getContext());
            text.setText(getItem(position).name);
            return text;
        }
    }

    /** A list screen: sends each page the way WebService does, to the method "restRows". */
    public static class RowsFragment extends RequestFragment<Row> {
        final Rows adapter = new Rows();
        /**
         * asked holds each page number passed to requestData, in call order, so a page asked for
         * twice appears twice.
         */
        final List<Integer> asked = Collections.synchronizedList(new ArrayList<Integer>());
        ExSwipeRefreshLayout refresh;
        AbsListView list;
        int empties;

        /**
         * Lets the base class build its own content and then captures its mList, so GridFragment
         * can substitute its own view.
         */
        protected View createContent(LayoutInflater inflater, ViewGroup container) {
            View content = super.onCreateContentView(inflater, container);
            list = mList;
            return content;
        }

        @Override
        public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
            // The same refresh layout is later returned from onCreatePullToRefreshView.
            refresh = new ExSwipeRefreshLayout(inflater.getContext(), null);
            refresh.addView(createContent(inflater, refresh));
            return refresh;
        }

        @Override
        public void onActivityPrepared(Bundle savedInstanceState) {
            super.onActivityPrepared(savedInstanceState);
            // The adapter is set before the first request so loaded rows, row counts and
            // scrolledToEnd all go through it.
            list.setAdapter(adapter);
            requestFirstData();
        }

        @Override
        protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
            return refresh;
        }

        @Override
        protected View onCreateAbsListView() {
            return list;
        }

        @Override
        protected void requestData(ObjectRequest<Row, QXResponse<List<Row>>> request, Pagination pagination) {
            // Recorded before sending, so failed pages are counted too.
            asked.add(pagination.getPageNo());
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("method", "restRows");
            params.put("pageNo", pagination.getPageNo());
            Map<String, String> form = new HashMap<String, String>();
            // The JSON holding method and pageNo travels as one form field named params.
            form.put("params", JSON.toJSONString(params));
            request.setRequestUrl(LocalClassApp.WEBSERVICE_URL);
            request.setParams(form);
            LocalClassApp.getInstance(getActivity()).getVolleyUtils().getRequestQueue().add(request);
            request.onRequestStart();
        }

        TextView footer() {
            return mFooter;
        }

        @Override
        public void isShowEmptyDialog() {
            empties++;
        }
    }

    public static class GridFragment extends RowsFragment {
        @Override
        protected View createContent(LayoutInflater inflater, ViewGroup container) {
            return list = new RefreshGridView(inflater.getContext());
        }
    }

    /** The server's pages: pages pages of two rows each, an empty answer with no pager (0), or a failure (-1). */
    private volatile int pages;

    @Before
    public void answer() throws Exception {
        // pages below 0 gives success false with error_code 10. Zero gives success with an empty
        // response and no pager. A positive count gives rows "p<page>-1" and "p<page>-2", for
        // example p3-1 and p3-2 for page 3, plus a pager with pageCount pages and rsCount twice
        // that.
        Host.startServer().setAnswer("restRows", new school.SchoolServer.Answer() {
            @Override
            public JSONObject answer(JSONObject request) {
                if (pages < 0) {
                    return new JSONObject().fluentPut("success", false).fluentPut("error_code", 10);
                }
                int page = request.getIntValue("pageNo");
                JSONArray rows = new JSONArray();
                for (int i = 1; pages > 0 && i <= 2; i++) {
                    rows.add(new JSONObject().fluentPut("name", "p" + page + "-" + i));
                }
                JSONObject reply = new JSONObject().fluentPut("success", true).fluentPut("response", rows);
                if (pages > 0) {
                    reply.put("pager", new JSONObject().fluentPut("pageNo", page)
                            .fluentPut("pageCount", pages).fluentPut("rsCount", pages * 2));
                }
                return reply;
            }
        });
    }

    private static <F extends RowsFragment> F start(F fragment) {
        // Hosts the fragment in a new activity and idles the main looper so its views exist and
        // its first request has been sent.
        Robolectric.buildActivity(HostActivity.class).setup().get().startFragment(fragment);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * Polls for up to 10 seconds of wall time and fails the test once that passes. It idles the
     * main looper between checks so Volley's replies, delivered there, are handled.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void waitForRows(final RowsFragment fragment, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.adapter.getCount() == rows;
            }
        });
    }

    /** The list stops scrolling with its last row on screen. */
    private static void scrolledToEnd(RowsFragment fragment) {
        // The list must already show its last row. The idle scroll state is then reported by hand,
        // which is the event that asks for the next page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fragment.list.getAdapter().getCount() - 1, fragment.list.getLastVisiblePosition());
        fragment.onScrollStateChanged(fragment.list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void pagesRefreshAndNoMore() throws Exception {
        // Three pages of two rows each. Each scroll to the end adds a page until the third, after
        // which the footer reports no more content and no fourth request is made.
        pages = 3;
        RowsFragment fragment = start(new RowsFragment());
        waitForRows(fragment, 2);
        assertEquals(View.VISIBLE, fragment.footer().getVisibility());
        assertEquals("点击加载更多", fragment.footer().getText().toString());

        scrolledToEnd(fragment);
        waitForRows(fragment, 4);
        scrolledToEnd(fragment);
        waitForRows(fragment, 6);
        assertEquals("p3-2", fragment.adapter.getItem(5).name);
        scrolledToEnd(fragment);
        assertEquals("没有更多内容了", fragment.footer().getText().toString());
        assertEquals(3, fragment.asked.size());

        // A refresh restarts at page 1 and replaces the rows rather than appending to them.
        fragment.onRefresh();
        waitForRows(fragment, 2);
        assertEquals("p1-1", fragment.adapter.getItem(0).name);
        scrolledToEnd(fragment);
        waitForRows(fragment, 4);
        assertEquals("[1, 2, 3, 1, 2]", fragment.asked.toString());
        assertEquals(0, fragment.empties);
    }

    private static RowsFragment startEmpty() throws Exception {
        final RowsFragment fragment = start(new RowsFragment());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.empties == 1;
            }
        });
        // With nothing loaded, the footer is gone and the loading dialog has been dismissed.
        assertEquals(View.GONE, fragment.footer().getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return fragment;
    }

    @Test
    public void emptyOrFailedAnswerShowsTheEmptyMessage() throws Exception {
        pages = 0;
        RowsFragment fragment = startEmpty();
        // Scrolling an empty list sends no second request.
        scrolledToEnd(fragment);
        assertEquals(1, fragment.asked.size());
        // A failed answer on a new fragment also ends in exactly one empty-message call.
        pages = -1;
        startEmpty();
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        pages = 3;
        final RowsFragment fragment = start(new RowsFragment());
        waitForRows(fragment, 2);
        // Page 1 succeeds and the server then fails, so page 2 fails. Scrolling again asks for
        // page 2 once more instead of page 3.
        pages = -1;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The end of scroll is reported on every poll until the third request has been
                // recorded.
                scrolledToEnd(fragment);
                return fragment.asked.size() == 3;
            }
        });
        assertEquals("[1, 2, 2]", fragment.asked.toString());
    }

    @Test
    public void gridTakesTheFooter() throws Exception {
        // Two pages in a grid: the footer must be visible and actually on screen, and after page 2
        // it reads the no-more text.
        pages = 2;
        GridFragment fragment = start(new GridFragment());
        waitForRows(fragment, 2);
        assertEquals(View.VISIBLE, fragment.footer().getVisibility());
        assertTrue(fragment.footer().isShown());
        scrolledToEnd(fragment);
        waitForRows(fragment, 4);
        scrolledToEnd(fragment);
        assertEquals("没有更多内容了", fragment.footer().getText().toString());
    }
}
