/*
 * List that shares vertical drags with an enclosing MatchScrollView by setting that view's control
 * flag on each touch. When attached it looks up that ancestor, and without one it acts as a plain
 * list. If the list is empty, or its first row sits at the top while the finger moves down,
 * control goes to the outer view and the list declines the event; otherwise the list handles it.
 */
package eldania.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MatchListView extends RefreshListView {

    public MatchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MatchListView(Context context) {
        this(context, null);
    }

    private MatchScrollView scrollParent;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            searchParent(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws once the walk runs past the last ViewGroup ancestor; onAttachedToWindow catches that
     * and leaves scrollParent null.
     */
    private void searchParent(View view) throws Exception {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent instanceof MatchScrollView) {
            scrollParent = (MatchScrollView) parent;
        } else {
            searchParent(parent);
        }

    }

    @Override
    public void setEmptyView(View emptyView) {
        super.setEmptyView(emptyView);
        if (emptyView != null) {
            // Touches on the empty view run through this list's onTouchEvent, so the empty-adapter
            // branch hands them to the outer scroll view.
            emptyView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onTouchEvent(event);
                }
            });
        }
    }

    private float mLastMotionY;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollParent == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            mLastMotionY = ev.getY();
        if (getAdapter() == null || getAdapter().getCount() == 0) {
            scrollParent.setControl(true);
            return false;
        }

        if (getChildAt(0) == null
                || (scrollParent != null && ((getFirstVisiblePosition() != 0) || getChildAt(0).getTop() < 0))) {
            scrollParent.setControl(false);
            return super.onTouchEvent(ev);
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Measured from the down point, as mLastMotionY is only set on ACTION_DOWN: down at
            // 200 and move to 230 give 30, so the outer view takes over.
            float deltaY = ev.getY() - mLastMotionY;
            if (deltaY < 0) {
                scrollParent.setControl(false);
            } else if (deltaY > 0) {
                // 列表已在顶部且向下拉，交给外层 MatchScrollView
                scrollParent.setControl(true);
                return false;
            }

        }
        return super.onTouchEvent(ev);
    }
}
