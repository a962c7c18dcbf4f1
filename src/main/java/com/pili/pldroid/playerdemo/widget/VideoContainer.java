package com.pili.pldroid.playerdemo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The player's outer frame: tells its ResizeListener the new size each time its size changes, so
 * the video surface can be fitted to it again.
 */
public class VideoContainer extends FrameLayout {

    private ResizeListener resizeListener;

    public VideoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(ResizeListener listener) {
        resizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Also runs on the first layout, when the old size is 0 by 0; the listener gets only the
        // new size.
        super.onSizeChanged(w, h, oldw, oldh);
        if (resizeListener != null) {
            resizeListener.onResize(w, h);
        }
    }

    public interface ResizeListener {
        void onResize(int width, int height);
    }
}
