/*
 * SwipeRefreshLayout with fixed spinner colors that can also start a refresh from code. It keeps
 * its own reference to the refresh listener so autoRefresh can call it directly, and every
 * setRefreshing call is posted to the view's message queue rather than applied at once.
 */
package eldania.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.excoord.little.littleant_eldania.R;

public class ExSwipeRefreshLayout extends SwipeRefreshLayout {
    private OnRefreshListener mOnRefreshListener;

    @SuppressLint("ResourceAsColor")
    public ExSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.refresh_layout_bf);
        setProgressBackgroundColor(com.lantavel.view.R.color.white);
    }

    /**
     * A disabled layout ignores pull gestures, so no refresh starts from a swipe.
     */
    public void setCanRefresh(boolean canRefresh) {
        setEnabled(canRefresh);
    }

    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                // Waits one second after the posted runnable runs; because setRefreshing is itself
                // posted, onRefresh is called before the spinner actually shows.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ExSwipeRefreshLayout.this.setRefreshing(true);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh();
                        }
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        this.mOnRefreshListener = listener;
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        post(new Runnable() {
            @Override
            public void run() {
                ExSwipeRefreshLayout.super.setRefreshing(refreshing);
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any exception from the base touch handling is swallowed and the event counted as
        // consumed.
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return true;
        }
    }
}
