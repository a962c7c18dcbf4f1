/*
 * Base fragment for screens built on a tab host. It inflates the tab layout, lets subclasses add
 * tabs that each show a fragment class, and forwards tab switches to the abstract onTabChanged.
 * When shouldScroll returns true, the tab strip is moved into a horizontal scroll view and each
 * tab is sized to a fifth of the screen width. Clicking a tab view schedules a scroll-to-top of
 * the current tab fragment's view, and a tab change cancels it. Tab views are kept by tab id so
 * their titles can be changed later.
 */
package eldania.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.excoord.little.littleant_eldania.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import eldania.fragment.ExFragmentTabHost;
import eldania.fragment.TabView;

public abstract class TabHostFragment extends BaseFragment implements TabHost.OnTabChangeListener,View.OnClickListener{

	protected ExFragmentTabHost mTabHost;
	
	protected ViewGroup mTabContent;
	
	public TabWidget mTabWidget;
	private FrameLayout fl_scroll;
	private HorizontalScrollView scrollView;
	public ViewGroup mRightActionContainer;
	private ImageView iv_more;
	/**
	 * Tab views by tab id; adding a tab whose id is already present replaces the stored view.
	 */
	private Map<String,TabView> mTabViews = new HashMap<String, TabView>();


	
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.new_tab_host_layout, container,false);
		mTabContent = (ViewGroup) rootView.findViewById(android.R.id.tabcontent);
		mTabHost = (ExFragmentTabHost) rootView.findViewById(R.id.tabhost);
		mTabWidget = (TabWidget) rootView.findViewById(android.R.id.tabs);
		mRightActionContainer =  (ViewGroup) rootView.findViewById(R.id.right_action);
		scrollView = (HorizontalScrollView) rootView.findViewById(com.lantavel.view.R.id.scroll);
		fl_scroll = (FrameLayout) rootView.findViewById(R.id.fl_scroll);
		iv_more = (ImageView) rootView.findViewById(R.id.iv_more);
		// Subclasses supply this view by overriding onCreateRightActionBar; the default null
		// leaves the container empty.
		View rightAction = onCreateRightActionBar(inflater, mRightActionContainer);
		if(rightAction!=null){
			mRightActionContainer.addView(rightAction);
		}

		// The tab widget is moved into the scroll view only here, but showTabWidget, resetTabWidth
		// and onConfigurationChanged call shouldScroll again, so it must give the same answer for
		// the fragment's whole life.
		if(shouldScroll()){
			// 　动态将 tabwidegt移动到scrollView中
			ViewGroup p = (ViewGroup) mTabWidget.getParent();
			p.removeView(mTabWidget);
			//　显示 scrollView
			scrollView.setVisibility(View.VISIBLE);
			scrollView.addView(mTabWidget);
			//  scrollView里面的tabwidget的高度还没计算,　所以我们通过监听，来获取到其高度
			final ViewTreeObserver vto = mTabWidget.getViewTreeObserver();
			// The moved widget has no measured height until the first layout pass, so iv_more is
			// sized and shown from this listener. The listener unregisters itself, so it runs
			// once.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					mTabWidget.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					int height = mTabWidget.getHeight();
					ViewGroup.LayoutParams layoutParams = iv_more.getLayoutParams();
					layoutParams.height = height;
					iv_more.setLayoutParams(layoutParams);
					// 拿到其高度后，显示　iv_more
					iv_more.setVisibility(View.VISIBLE);
				}
			});


		}

		
		return rootView;
	}
	

	
	@Override
	public void onActivityPrepared(Bundle bundle) {
		// Uses the child fragment manager, so tab fragments are children of this fragment and are
		// placed in the tabcontent frame.
		mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// Drops a scroll-to-top still pending from a tab click, so a tab switch within the
				// 300 ms delay cancels the scroll.
				mHandler.removeCallbacks(toTopRunnable);
				TabHostFragment.this.onTabChanged(tabId);
			}
		});
		
	}


	/**
	 * 获取右上角视图
	 * @param inflater
	 * @param container
	 * @return
	 */
	protected View onCreateRightActionBar(LayoutInflater inflater,ViewGroup container) {
		
		return null;
	}


	/**
	 * 添加一个标签项
	 * @param tabId
	 * @param text
	 * @param clz
	 */
	protected void addTab(String tabId,String text, Class<?> clz) {
		// An icon of -1 means no icon, because getIndicatorView sets an icon only when the value
		// is above zero.
		addTab(tabId,text,-1, clz);
	}
	
	/**
	 * 添加一个标签项
	 * @param tabId
	 * @param text
	 * @param icon
	 * @param clz
	 */
	protected void addTab(String tabId,String text,int icon, Class<?> clz) {
		TabView tabView =  (TabView) getIndicatorView(text,icon, R.layout.tab_view_image);
		mTabViews.put(tabId, tabView);
		// The view is added to the host before resetTabWidth runs. A view inflated with a null
		// parent carries no layout params until it is attached, and resetTabWidth writes into
		// those params.
		mTabHost.addTab(
				mTabHost.newTabSpec(tabId)
						.setIndicator(tabView)
						, clz, null);
		//设置标题栏的宽度，这样滑动才会起效果
		resetTabWidth(tabView);
		// Checked on every add: with zero or one tab the widget is GONE, and from two tabs on it
		// is visible.
		hideTabWidgetIfNecessary();
	}

	/**
	 * 加载完成后，设置Tab标题
	 * @param tabId
	 * @param title
	 */
	public void setTabTitle(String tabId,String title){
		// Unknown tab ids are ignored.
		if(mTabViews.get(tabId)!=null)
			mTabViews.get(tabId).setTitle(title);
	}

	public TabView getTabView(String tabId){
		return mTabViews.get(tabId);
	}
	
	/**
	 * 设置默认选中的标签
	 * @param tabId
	 */
	public void setCurrentTabByTag(String tabId){
		mTabHost.setCurrentTabByTag(tabId);
	}
	
	/**
	 * 获得当前选中的Fragment
	 * @return
	 */
	public Fragment getCurrentTabFragment(){
		return findTabFragment(mTabHost.getCurrentTabTag());
	}
	
	/**
	 * 获得当前选中的TabTag
	 * @return
	 */
	public String getCurrentTabTag(){
		return  mTabHost.getCurrentTabTag();
	}
	
	protected Fragment findTabFragment(String tabId) {
		return mTabHost.findTabFragment(tabId);
	}
	
	private void hideTabWidgetIfNecessary() {
		if(mTabHost.mTabs.size()<=1){
			mTabWidget.setVisibility(View.GONE);
		}else{
			mTabWidget.setVisibility(View.VISIBLE);
		}
	}

	/* 是否显示tabwidget */
	protected void showTabWidget(boolean show){
		// In scroll mode the frame and scroll view become INVISIBLE and keep their space, while
		// the tab widget itself becomes GONE.
		if(shouldScroll()){
			fl_scroll.setVisibility(show?View.VISIBLE:View.INVISIBLE);
			if(scrollView!=null) {
				scrollView.setVisibility(show?View.VISIBLE:View.INVISIBLE);
			}
			mTabWidget.setVisibility(show?View.VISIBLE:View.GONE);
		}else{
			mTabWidget.setVisibility(show?View.VISIBLE:View.GONE);
		}
	}
	
	/**
	 * get标题view
	 * @param text
	 * @param icon
	 * @param resource_id
	 * @return
	 */
	private View getIndicatorView(String text,int icon,int resource_id) {
		TabView tabView = (TabView) LayoutInflater.from(getActivity()).inflate(resource_id, null);
		tabView.setTitle(text);
		if(icon>0){
			tabView.setIcon(icon);
		}

		// Does nothing if there is no current fragment or it has no view yet; otherwise the scroll
		// is posted 300 ms later on mHandler.
		tabView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment cf = getCurrentTabFragment();
				if(cf!=null){
					if(cf.getView()!=null) {
						toTopRunnable.setTargetView(cf.getView());
						mHandler.postDelayed(toTopRunnable, 300);
					}
				}
			}
		});

		return tabView;
	}

	private Handler mHandler = new Handler();
	/**
	 * One runnable is shared by every tab. Each click overwrites its target view, and the
	 * tab-change listener cancels it by passing this same instance to removeCallbacks.
	 */
	private ToTopRunnable toTopRunnable = new ToTopRunnable();
	private class ToTopRunnable implements Runnable{
		private View targetView;

		public void setTargetView(View targetView) {
			this.targetView = targetView;
		}

		@Override
		public void run() {
			smoothScrollToTop(targetView);
		}
	}

	/**
	 * Walks the view tree depth first. A list view or scroll view is scrolled to its top, any
	 * other ViewGroup is searched through its children, and plain views are ignored.
	 */
	private void smoothScrollToTop(final View root){
		if(root instanceof ViewGroup){

			if(root instanceof AbsListView){
				((AbsListView) root).smoothScrollToPosition(0);
				// If the smooth scroll has not reached the first item after 200 ms, the list jumps
				// there with setSelection(0). On the next post, a BaseAdapter is told to refresh
				// its rows.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if(((AbsListView) root).getFirstVisiblePosition()!=0){
							((AbsListView) root).setSelection(0);
							post(new Runnable() {
								@Override
								public void run() {
									Adapter adapter = ((AbsListView) root).getAdapter();
									if(adapter!=null&&adapter instanceof BaseAdapter){
										((BaseAdapter) adapter).notifyDataSetChanged();
									}
								}
							});
						}
					}
				},200);
			}else if(root instanceof ScrollView){
				((ScrollView) root).fullScroll(ScrollView.FOCUS_UP);
				
			}else if(((ViewGroup)root).getChildCount()>0){
				// Recursion goes through every child, so several lists in one tree are all
				// scrolled.
				for(int i=0;i<((ViewGroup)root).getChildCount();i++){
					View v = ((ViewGroup)root).getChildAt(i);
					smoothScrollToTop(v);
				}
			}
		}
	}
	/**
	 * 滚动，更改其宽度
	 */
	public void resetTabWidth(TabView tabView){
		if(shouldScroll()) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// 屏幕宽度
			int screenWidth = displayMetrics.widthPixels;
			ViewGroup.LayoutParams lp = tabView.getLayoutParams();
			// Fits five tabs per screen: at 1080 px wide each tab is 216 px, so a sixth tab makes
			// the strip scroll.
			lp.width = screenWidth / 5;
			tabView.setLayoutParams(lp);
		}
	}

	public boolean shouldScroll(){
		// By default the tab widget is fixed; subclasses return true to get the scrolling strip.
		return false;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Screen width changes on rotation, so every stored tab is resized to a fifth of the new
		// width.
		if(shouldScroll()) {
			Set<String> strings = mTabViews.keySet();
			for (String key : strings) {
				TabView tabView = mTabViews.get(key);
				resetTabWidth(tabView);
			}
		}
	}

	@Override
	public abstract void onTabChanged(String tabId);
	
}
