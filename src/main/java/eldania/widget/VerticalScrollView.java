package eldania.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A vertical scroll view that DirectionalViewPager never counts as horizontally scrollable.
 */
public class VerticalScrollView extends ScrollView {

    public VerticalScrollView(Context context) {
        super(context);
    }

    /**
     * Both constructors only pass through; this one serves layout inflation, the other creation
     * from code.
     */
    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
