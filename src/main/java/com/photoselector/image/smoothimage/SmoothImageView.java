package com.photoselector.image.smoothimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view ImageSlideActivity shows a single image in when it runs in smooth mode.
 */
public class SmoothImageView extends ImageView {

    public SmoothImageView(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from a layout; the one-argument form is for creating it in
     * code.
     */
    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
