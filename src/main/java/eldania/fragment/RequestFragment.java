/*
 * Base fragment for a paged list or grid that loads its items from a server and keeps them in an
 * EXBaseAdapter. Subclasses supply the views and requestData; the first page is started by
 * requestFirstData, pull-to-refresh goes through onRefresh and RefreshRequest, and scrolling to
 * the last row goes through scrollState and RequestDataRequest. Both request classes share
 * mPagination, the footer and the adapter, and the mIsRefreshing and mIsRequesting flags keep each
 * kind of load from overlapping itself. onActivityPrepared must run before any load, since it sets
 * view, the footer and the listeners.
 */
package eldania.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.android.volley.VolleyError;
import com.excoord.little.littleant_eldania.R;

import java.util.ArrayList;
import java.util.List;

import eldania.adapter.EXBaseAdapter;
import eldania.request.ObjectRequest;
import eldania.request.QXResponse;
import eldania.utils.DeleteBaseInterface;
import eldania.utils.Pagination;
import eldania.widget.ExSwipeRefreshLayout;
import eldania.widget.RefreshGridView;

public abstract class RequestFragment<E> extends PagerItemFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, View.OnClickListener {
    private ViewGroup view;
    private List<E> data;
    /**
     * Shared page cursor, starting with page size 20; any response that carries a pager replaces
     * it outright.
     */
    private Pagination mPagination = new Pagination(20);
    private boolean mIsRequesting = false;
    private boolean mIsRefreshing = false;
    protected DeleteBaseInterface deleteBaseInterface;
    protected TextView mFooter;
    private Class<?> genericClass;

    /**
     * Resolves the element class from the subclass's generic type arguments so requests can parse
     * results; falls back to Object.class when none is found.
     */
    public RequestFragment() {
        List<Class<?>> list = new ArrayList<Class<?>>();
        ObjectRequest.getGenericType(getClass(), list, 0);
        genericClass = list.size() > 0 ? list.get(0) : Object.class;
    }

    public List<E> getData() {
        return data;
    }

    public void setData(List<E> data) {
        this.data = data;
    }

    protected abstract ExSwipeRefreshLayout onCreatePullToRefreshView();

    protected abstract View onCreateAbsListView();

    protected abstract void requestData(ObjectRequest<E, QXResponse<List<E>>> request, Pagination pagination);

    @Override
    @SuppressLint("NewApi")
    public void onActivityPrepared(Bundle savedInstanceState) {
        // Kept as the view that checkEmpty and RefreshRequest read the adapter from, so it must be
        // an AdapterView with an EXBaseAdapter, wrapped or not.
        view = (ViewGroup) onCreateAbsListView();
        // No-op default; subclasses may replace it.
        deleteBaseInterface = new DeleteBaseInterface() {
            @Override
            public void deleteNum(int num) {
            }

            @Override
            public void deleteStatus(int type) {
            }
        };
        if (view instanceof AbsListView) {
            ((AbsListView) view).setOnScrollListener(this);
        }
        ExSwipeRefreshLayout refreshView = onCreatePullToRefreshView();
        // With a footer, the view must be a RefreshGridView or a ListView, or the cast fails; the
        // footer starts hidden and is added as a non-selectable item.
        if (hasFooterView()) {
            mFooter = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.footer, view, false);
            mFooter.setVisibility(View.GONE);
            int h = getResources().getDimensionPixelSize(com.lantavel.view.R.dimen.dp_16);
            mFooter.setPadding(0, h, 0, h);
            mFooter.setText(R.string.click_load_more);
            if (view instanceof RefreshGridView)
                ((RefreshGridView) view).addFooterView(mFooter, null, false);
            else
                ((ListView) view).addFooterView(mFooter, null, false);
        }

        if (refreshView != null) {
            refreshView.setOnRefreshListener(this);
        }
    }

    @Override
    public void onRefresh() {
        // Skipped while a refresh is in flight; otherwise restarts paging at page 1.
        if (!mIsRefreshing) {
            mPagination.setPageNo(1);
            requestData(new RefreshRequest(genericClass, onCreatePullToRefreshView()), mPagination);
        }
    }

    public void autoRefreshData() {
        onCreatePullToRefreshView().autoRefresh();
    }

    protected void requestFirstData() {
        requestData(new RequestDataRequest(genericClass), mPagination);
    }

    public boolean isDismissLoading() {
        return true;
    }

    /**
     * Pull-to-refresh load, which replaces the list instead of appending to it.
     */
    private class RefreshRequest extends ObjectRequest<E, QXResponse<List<E>>> {
        private ExSwipeRefreshLayout pullToRefreshView;

        public RefreshRequest(Class<?> clazz, ExSwipeRefreshLayout pullToRefreshView) {
            super(clazz);
            this.pullToRefreshView = pullToRefreshView;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onRequestStart() {
            mIsRefreshing = true;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            mIsRefreshing = false;
            pullToRefreshView.setRefreshing(false);
            checkEmpty();
        }

        @Override
        public void onResponse(QXResponse<List<E>> res) {
            mIsRefreshing = false;
            setData(res.getResult());
            pullToRefreshView.setRefreshing(false);
            responseData(res);
            // In increasing mode an empty result leaves the old items and old pagination in place;
            // otherwise the items are always replaced, even by an empty list.
            ListAdapter adapter = (ListAdapter) ((AdapterView<?>) view).getAdapter();
            //刷新时替换适配器中的原有数据，而不是添加到后面
            if (!isIncreasingType()) {
                // Without a pager, pageCount -1 makes scrollState treat the list as complete.
                if (res.getPager() != null)
                    mPagination = res.getPager();
                else
                    mPagination.setPageCount(-1);
                if (adapter instanceof WrapperListAdapter) {
                    ((EXBaseAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter()).clear();
                    ((EXBaseAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter()).addAll(res.getResult(), true);
                } else {
                    ((EXBaseAdapter) ((AdapterView<?>) view).getAdapter()).clear();
                    ((EXBaseAdapter) ((AdapterView<?>) view).getAdapter()).addAll(res.getResult(), true);
                }
            } else {
                if (res.getResult().size() > 0) {
                    if (res.getPager() != null)
                        mPagination = res.getPager();
                    else
                        mPagination.setPageCount(-1);
                    if (adapter instanceof WrapperListAdapter) {
                        ((EXBaseAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter()).clear();
                        ((EXBaseAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter()).addAll(res.getResult(), true);
                    } else {
                        ((EXBaseAdapter) ((AdapterView<?>) view).getAdapter()).clear();
                        ((EXBaseAdapter) ((AdapterView<?>) view).getAdapter()).addAll(res.getResult(), true);
                    }
                }
            }
            if (hasFooterView()) {
                // The footer shows only while pages remain, for example pageNo 1 of pageCount 3.
                if (res.getPager() != null && res.getPager().getPageCount() > res.getPager().getPageNo()) {
                    mFooter.setVisibility(View.VISIBLE);
                } else {
                    mFooter.setVisibility(View.GONE);
                }
            }

            checkEmpty();
        }

    }

    /**
     * Unwraps a header/footer wrapper to reach the EXBaseAdapter; when it holds nothing it calls
     * the empty hook unless hideEmptyView says not to, and hides the footer.
     */
    private void checkEmpty() {
        EXBaseAdapter<?> qxAdapter;
        ListAdapter adapter = (ListAdapter) (((AdapterView<?>) view).getAdapter());
        if (adapter instanceof WrapperListAdapter) {
            qxAdapter = (EXBaseAdapter<?>) ((WrapperListAdapter) adapter).getWrappedAdapter();
        } else {
            qxAdapter = ((EXBaseAdapter<?>) adapter);
        }

        if (qxAdapter.getCount() == 0) {
            if (!hideEmptyView()) {
                isShowEmptyDialog();
            }
            if (hasFooterView()) {
                mFooter.setVisibility(View.GONE);
            }
        }
    }

    public void isShowEmptyDialog() {
    }

    /**
     * Loads the first page or appends the next one. mIsRequesting blocks scrollState from starting
     * a second load while this one is running.
     */
    class RequestDataRequest extends ObjectRequest<E, QXResponse<List<E>>> {
        /**
         * True for the first-page load and false for scroll-triggered pages.
         */
        private boolean mShowLoading = true;

        public RequestDataRequest(Class<?> clazz) {
            super(clazz);
        }

        /**
         * Scroll-triggered page loads pass false so no loading dialog appears; a failed one gives
         * its page back.
         */
        public RequestDataRequest(Class<?> clazz, boolean showLoading) {
            super(clazz);
            mShowLoading = showLoading;
        }

        @Override
        public void onRequestStart() {
            mIsRequesting = true;
            if (mShowLoading && hasNeedLoading()) showLoadingDialog();
        }

        @Override
        public void onResponse(QXResponse<List<E>> response) {
            mIsRequesting = false;
            Log.d("xgw2", "======" + response.getResult().size());

            // Hooks run in this order: setChecked, setData, then responseData after pagination is
            // updated.
            setChecked(response.getResult());
            setData(response.getResult());
            if (mShowLoading && hasNeedLoading() && isDismissLoading()) dismissLoadingDialog();
            if (response.getPager() != null) {
                mPagination = response.getPager();
                int rsCount = response.getPager().getRsCount();
                // Passes the total record count from the pager to the onGetRsCount hook.
                onGetRsCount(rsCount);
            } else {
                mPagination.setPageCount(-1);
            }
            responseData(response);
            // Appends, unlike RefreshRequest, so each page is added after the previous ones.
            ListAdapter adapter = (ListAdapter) ((AdapterView<?>) onCreateAbsListView()).getAdapter();
            if (adapter instanceof WrapperListAdapter) {
                ((EXBaseAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter()).addAll(response.getResult());
            } else {
                ((EXBaseAdapter) adapter).addAll(response.getResult());
            }
            // Only ever shows the footer here; hiding it is left to RefreshRequest and checkEmpty.
            if (hasFooterView() && response.getPager() != null && response.getPager().getPageCount() > response.getPager().getPageNo()) {
                mFooter.setVisibility(View.VISIBLE);
            }

            checkEmpty();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            mIsRequesting = false;
            if (mShowLoading)
                dismissLoadingDialog();
            // A failed scroll-triggered load gives back the page scrollState stepped to, so the
            // next scroll asks for it again.
            if (!mShowLoading)
                mPagination.setPageNo(mPagination.getPageNo() - 1);
            checkEmpty();
        }

    }

    /**
     * Hook deciding whether the first-page load shows a loading dialog.
     */
    protected boolean hasNeedLoading() {
        return true;
    }

    /**
     * Hook choosing how RefreshRequest treats an empty result; see its onResponse.
     */
    protected boolean isIncreasingType() {
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Hook; returning false skips creating the footer and every footer update.
     */
    protected boolean hasFooterView() {
        return true;
    }

    protected void responseData(QXResponse response) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load starts only when scrolling stops with the last adapter position visible; the
        // ListView count includes header and footer items.
        if (view instanceof ListView) {
            int headerNum = ((ListView) view).getHeaderViewsCount();
            if (headerNum == 0) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getAdapter().getCount() != 0 && view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
                        scrollState();
                    }
                }
            } else if (headerNum == 1) {
                // With one header the count must exceed 1, so a list holding only the header does
                // not trigger a load.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getAdapter().getCount() > 1) {
                    if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
                        scrollState();
                    }
                }
            }
        } else {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (view.getAdapter().getCount() != 0 && view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
                    scrollState();
                }
            }
        }
    }

    /**
     * Does nothing while a page load is running or without a cursor.
     */
    public void scrollState() {
        if (mPagination == null || mIsRequesting)
            return;

        // pageNo 1 with pageCount 0 means no pager has been received yet, so no request is sent.
        if (mPagination.getPageNo() == 1 && mPagination.getPageCount() == 0) {
            if (hasFooterView())
                mFooter.setText(R.string.click_load_more);
            mPagination.setPageNo(1);
        } else {
            // Example: pageNo 2 of 5 becomes 3 and requests it without a dialog; pageNo 5 of 5, or
            // any pageCount of -1, only sets the footer to no more content.
            if (mPagination.getPageNo() < mPagination.getPageCount()) {
                if (hasFooterView())
                    mFooter.setText(R.string.click_load_more);
                mPagination.setPageNo(mPagination.getPageNo() + 1);
                requestData(new RequestDataRequest(genericClass, false), mPagination);
            } else {
                if (hasFooterView())
                    mFooter.setText(R.string.no_more_content);
            }
        }
    }

    protected void onGetRsCount(int rsCount) {

    }

    protected boolean hideEmptyView() {

        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public void setChecked(List<E> data) {

    }

    /**
     * 是否允许删除
     */
    protected boolean isShowDelete() {
        return false;
    }

    protected void deleteItem(int position) {

    }
}
