/*
 * Feeds PagerItemFragment pages to a ViewPager and gives each added page an id from a running
 * counter, so FragmentPagerAdapter can tell pages apart after the list changes. getItemPosition
 * always answers POSITION_NONE, which makes the pager rebuild every page on each
 * notifyDataSetChanged instead of keeping old positions. Page titles come from the fragments
 * themselves, read with the tab strip's Context.
 */
package eldania.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eldania.fragment.PagerItemFragment;

public class EXPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener{

    public List<PagerItemFragment> mDatas = new ArrayList<PagerItemFragment>();
    private List<PagerItemFragment> mRemovedDatas = new ArrayList<PagerItemFragment>();
    /**
     * Maps each page to the value of index when it was added; the counter only grows, so a page
     * added again gets a new id that overwrites its old one.
     */
    private Map<PagerItemFragment,Long> itemIds =  new HashMap<PagerItemFragment,Long>();
    private long index =0;
    private PagerSlidingTabStrip mIndicator;
    private boolean mHasIndicator;
    private FragmentManager fm;

    /**
     * When a tab strip is given, the adapter registers itself as its page-change listener; with a
     * null strip, getPageTitle returns empty strings.
     */
    public EXPagerAdapter(FragmentManager fm,PagerSlidingTabStrip indicator,Boolean hasIndicator) {
        super(fm);
        this.fm = fm;
        mHasIndicator = hasIndicator;
        if(indicator != null){
            mIndicator = indicator;
            mIndicator.setOnPageChangeListener(this);
        }
    }

    public List<PagerItemFragment> getDatas() {
        return mDatas;
    }
    
    public <E extends PagerItemFragment> void addData(List<E> data){
        mDatas.addAll(data);
        if(data !=null&&data.size()>0){
            for (E f: data) {
                index++;
                itemIds.put(f,index);
            }
        }
        notifyDataSetChanged();
    }
    
    public void addData(PagerItemFragment data){
        mDatas.add(data);
        index++;
        itemIds.put(data,index);
        notifyDataSetChanged();
    }

    public void removeData(PagerItemFragment data){
        mRemovedDatas.add(data);
        mDatas.remove(data);
        notifyDataSetChanged();
    }
    
    @Override
    public int getItemPosition(Object object) {
    	return POSITION_NONE;
    }
    
    /**
     * Returns the counter value given when the page was added, so the third page added overall
     * keeps id 3 even after earlier pages are removed.
     */
    @Override
    public long getItemId(int position) {
        return itemIds.get(mDatas.get(position));
    }

    @Override
    public PagerItemFragment getItem(int position) {
        if(mDatas.size() == 0)
            return null;
        return mDatas.get(position);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(mIndicator == null)
            return "";
        String title = getItem(position).getTitle(mIndicator.getContext());
        return title==null?"":title;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }
}
