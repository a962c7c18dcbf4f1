/*
 * ScrollView that scrolls its header (R.id.scroll_header) out of sight and then stops, so an inner
 * MatchListView can take over. onOverScrolled clamps scrolling at the header height plus the first
 * child's top padding. Past that point, the control flag decides whether this view still
 * intercepts; MatchListView also sets that flag through setControl. An optional view
 * (R.id.scroll_header_trans_view) is shifted as the content scrolls. Both views are looked up in
 * onFinishInflate; without the header the clamp and control logic are skipped.
 */
package eldania.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.excoord.little.littleant_eldania.R;

/**
 * 需要匹配 {@link MatchListView} 一起使用
 */
public class MatchScrollView extends ScrollView {

    private View mHeader;
    private boolean control = true;
    private View mTransView;

    public MatchScrollView(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
    public MatchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void scrollTo(int x, int y) {

    }

    @SuppressLint({"NewApi", "Override"})
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Moves the view by two thirds of the scroll offset: scrollY 150 gives a translation
            // of 100.
            if (mTransView != null)
                mTransView.setTranslationY(scrollY / 1.5f);
        }

        if (mHeader == null) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        } else {
            // Example with a 300 px header and 20 px padding: the limit is 320. scrollY 350 is
            // clamped to 320 and control drops to false, while scrollY 200 passes through and sets
            // control back to true.
            int headerHeight = mHeader.getHeight() + getChildAt(0).getPaddingTop();
            if (!control && scrollY >= headerHeight) {
                super.onOverScrolled(scrollX, headerHeight, clampedX, clampedY);
            } else {
                if (scrollY >= headerHeight && control) {
                    control = false;
                    super.onOverScrolled(scrollX, headerHeight, clampedX, clampedY);
                } else {
                    control = true;
                    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
                }
            }
        }

    }

    private Point downpoint = new Point();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downpoint.x = (int) ev.getX();
            downpoint.y = (int) ev.getY();
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE)

        {
            // Gestures whose horizontal travel exceeds vertical travel by more than 20 px are left
            // to children: dx 50 and dy 10 give 40, so there is no intercept.
            if (Math.abs(ev.getX() - downpoint.x) - Math.abs(ev.getY() - downpoint.y) > 20) {
                return false;
            }

        }

        if (mHeader == null) {
            return super.onInterceptTouchEvent(ev);
        }

        // Once the header is scrolled off, this view intercepts only if the base class would and
        // control is still true; MatchListView clears control to keep its own drags.
        if (getScrollY() >= (mHeader.getHeight()) + getChildAt(0).getPaddingTop()) {
            if (super.onInterceptTouchEvent(ev) && control) {
                return true;
            }
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }

    }

    @SuppressLint("NewApi")
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeader = this.findViewById(R.id.scroll_header);
        mTransView = findViewById(R.id.scroll_header_trans_view);
    }

    public void setControl(boolean control) {
        this.control = control;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
