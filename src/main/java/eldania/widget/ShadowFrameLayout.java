package eldania.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The content container of every BaseFragment, under its action bar.
 */
public class ShadowFrameLayout extends FrameLayout {

    public ShadowFrameLayout(Context context) {
        super(context);
    }

    /**
     * Both constructors only pass through to FrameLayout; this one is used when inflating from a
     * layout.
     */
    public ShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
