/*
 * Base for a screen of swipeable child pages under a tab strip: onCreateContentView builds the
 * strip and an ExViewPager, and onActivityPrepared creates an EXPagerAdapter on the child fragment
 * manager once and then calls onPagerPrepared, where a subclass adds its pages through
 * addFragment. Subclasses shape it by overriding scrollAble, hasIndicator, isShowAllIndicator and
 * onPageSelected. After each data change the strip is refreshed and hidden when there are fewer
 * than two pages, and the first change reports page 0 as selected.
 */
package eldania.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.excoord.little.littleant_eldania.R;

import java.util.List;

import eldania.adapter.EXPagerAdapter;
import eldania.base.BaseFragment;
import eldania.widget.ExViewPager;

public abstract class PagerFragment extends PagerItemFragment {
    protected PagerSlidingTabStrip mIndicator;
    protected LinearLayout leftSubject,rightSubject;
    protected LinearLayout leftAndRightLayout;
    protected ImageView zanImage;
    protected EXPagerAdapter mAdapter;
    protected ExViewPager mPager;
    private Handler mHandler = new Handler();
    /**
     * Lets the first data change report page 0 through onPageSelected exactly once, since no page
     * change happens that would report the first page.
     */
    private boolean mFirstNotify = true;

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.pagers_layout, container,false);
        mIndicator = (PagerSlidingTabStrip)root.findViewById(R.id.pager_indicator);
        leftSubject = (LinearLayout) root.findViewById(R.id.leftSubject);
        rightSubject = (LinearLayout) root.findViewById(R.id.rightSubject);
        leftAndRightLayout = (LinearLayout) root.findViewById(R.id.leftAndRightLayout);
        zanImage = (ImageView) root.findViewById(R.id.zanImage);
        mPager = (ExViewPager) root.findViewById(R.id.pager);
        // Hidden here when the subclass wants no strip; the posted refresh shows it again only
        // when hasIndicator is true.
        if (!hasIndicator()) {
            mIndicator.setVisibility(View.GONE);
        }
        // Swiping is turned on or off once, from the subclass hook, when the view is built.
        mPager.setScrollAble(scrollAble());
        return root;
    }

    protected boolean scrollAble() {
        return true;
    }

    protected boolean hasIndicator () {
        return true;
    }

    protected boolean isShowAllIndicator(){
        return false;
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    public int getCurrentItem () {
        return mPager.getCurrentItem();
    }

    /**
     * Returns 0, and getCurrentFragment returns null, before the adapter exists; getItem and
     * getCurrentItem have no such check and need the adapter and view in place.
     */
    public int getTotalItem () {
        return mAdapter == null?0:mAdapter.getCount();
    }

    public BaseFragment getCurrentFragment () {
        return mAdapter == null?null:mAdapter.getItem(getCurrentItem());
    }

    public void setCurrentItem(int index){
        mPager.setCurrentItem(index);
    }

    public PagerItemFragment getItem (int position) {
        return mAdapter.getItem(position);
    }

    protected void onPageSelected (int position) {
    }

    public abstract void onPagerPrepared (Bundle savedInstanceState);

    @TargetApi(Build.VERSION_CODES.DONUT)
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The adapter is made only once; later calls keep the existing pages and only refresh
        // them.
        if (mAdapter == null) {
            mAdapter = new EXPagerAdapter (getChildFragmentManager(),
                    mIndicator,hasIndicator()) {

                @Override
                public void onPageSelected(final int position) {
                    super.onPageSelected(position);
                    // Forwards the selection to the subclass hook after the adapter's own
                    // handling.
                    PagerFragment.this.onPageSelected(position);
                }

                @Override
                public void notifyDataSetChanged() {
                    super.notifyDataSetChanged();
                    // Queued with post rather than run inline, so the strip is refreshed after
                    // this change has been applied.
                    PagerFragment.this.post(new Runnable() {

                        @Override
                        public void run() {
                            if (mIndicator != null) {
                            	mIndicator.notifyDataSetChanged();
                                // 少于两页时隐藏指示器
                                if(getCount()<2){
                                    if(!isShowAllIndicator()){
                                        mIndicator.setVisibility(View.GONE);
                                    }
                                }else {
                                    if(hasIndicator()){
                                        mIndicator.setVisibility(View.VISIBLE);
                                    }

                                }
        			        }
        			        if (mFirstNotify) {
        			        	mFirstNotify = false;
        			        	onPageSelected(0);
        			        }
                        }
                    });
                }


            };
            mPager.setAdapter(mAdapter);
            // The strip is tied to the pager after the adapter is set, so it reads the pager's
            // pages.
            mIndicator.setViewPager(mPager);
            // Subclasses receive null here, not the saved state.
            onPagerPrepared(null);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * These need mAdapter, which onActivityPrepared creates, so pages are added from
     * onPagerPrepared or later.
     */
    public <E extends PagerItemFragment> void addFragment (E fragment) {
        mAdapter.addData(fragment);
    }
    public <E extends PagerItemFragment> void addFragment (List<E> list) {
        mAdapter.addData(list);
    }
    public <E extends PagerItemFragment> void removeFragment (E fragment) {
        mAdapter.removeData(fragment);
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }
}
