/*
 * Inner pager nested in an ExViewPager that decides, gesture by gesture, which pager takes a drag.
 * When it is attached, it finds the enclosing ExViewPager. A touch down blocks that pager from
 * intercepting, and each move unblocks it when horizontal travel from the down point exceeds
 * vertical travel.
 */
package eldania.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 保证与ExViewPager防滑动冲突
 */
public class DirectionalViewPager extends DirectionViewPager {

    public DirectionalViewPager(Context context) {
        super(context);
    }

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof VerticalScrollView) {
            return false;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    /**
     * Touch-down coordinates, the origin that every move in the gesture is measured from.
     */
    private float downX;
    private float downY;
    private ExViewPager pager;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        findParent(this);
    }

    /**
     * Walks up the parents until it reaches an ExViewPager, which dispatchTouchEvent then needs
     * for every touch.
     */
    private void findParent(ViewGroup view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent instanceof ExViewPager) {
            pager = (ExViewPager) parent;
        } else {
            findParent(parent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pager.requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                // Example: down at (100, 100) and move to (140, 110) give 40 against 10, so the
                // outer pager may intercept; equal distances keep it blocked.
                float moveX = ev.getX();
                float moveY = ev.getY();
                float disX = moveX - downX;
                float disY = moveY - downY;
                // 横向滑动时交给外层 ExViewPager 处理
                pager.requestDisallowInterceptTouchEvent(!(Math.abs(disX) > Math.abs(disY)));
                break;

            default:
                break;
        }

        return super.dispatchTouchEvent(ev);

    }
}
