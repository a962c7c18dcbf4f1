/*
 * ViewPager whose paging can be switched off with setScrollAble(false); it then consumes its own
 * touches without paging and never intercepts, leaving children all events. Exceptions from the
 * base touch handlers are swallowed.
 */
package eldania.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ExViewPager extends ViewPager {

	@SuppressLint("NewApi")
	public ExViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean scrollAble = true;

	public void setScrollAble(boolean flag) {
		scrollAble = flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scrollAble) {
			try {
				return super.onTouchEvent(ev);
			} catch (Exception e) {
				return true;
			}
		}
		return true;
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x,
			int y) {

		// Not descending into a DirectionalViewPager leaves the hand-off to that pager's intercept
		// requests.
		if (v instanceof DirectionalViewPager) {
			return false;
		}

		return super.canScroll(v, checkV, dx, x, y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(scrollAble){
			try {
				return super.onInterceptTouchEvent(ev);
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

}
