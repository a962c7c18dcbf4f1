package eldania.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * A tab host that shows one support Fragment per tab (through FragmentTabHost), keeps the tags of
 * its tabs in mTabs and finds the fragment of a tab by its tag.
 */
public class ExFragmentTabHost extends FragmentTabHost {

	/**
	 * The tag of each tab, in the order the tabs were added.
	 */
	public final ArrayList<String> mTabs = new ArrayList<String>();
	private FragmentManager mFragmentManager;

	public ExFragmentTabHost(Context context) {
		super(context);
	}

	public ExFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup(context, manager, containerId);
		// Kept for findTabFragment, which returns null until setup has run.
		mFragmentManager = manager;
	}

	@Override
	public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
		super.addTab(tabSpec, clss, args);
		// Added after super returns, so mTabs follows the order of the tabs.
		mTabs.add(tabSpec.getTag());
	}

	/**
	 * The fragment shown for the tab with this tag, or null while it has not been created.
	 */
	public Fragment findTabFragment(String tag) {
		if (mFragmentManager == null || tag == null) {
			return null;
		}
		// FragmentTabHost adds each tab's fragment under the tab's tag, so the tag finds it.
		return mFragmentManager.findFragmentByTag(tag);
	}
}
