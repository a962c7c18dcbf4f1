package eldania.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The support ViewPager that DirectionalViewPager extends; its canScroll decides whether a child
 * takes a horizontal drag before the pager does.
 */
public class DirectionViewPager extends ViewPager {

    public DirectionViewPager(Context context) {
        super(context);
    }

    /**
     * Both constructors only pass through; this one is used when the pager is inflated from a
     * layout.
     */
    public DirectionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
