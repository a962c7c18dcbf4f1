/*
 * Draws a vertical track, filled from the bottom up to a round thumb, and turns vertical drags
 * into a progress between 0 and max. Touch positions are mapped onto the stretch between top() and
 * bottom(), which is the range of the thumb's centre. setProgress then clamps the value and skips
 * repeats; only when the value changes does it redraw and tell the listener. A gesture reports
 * start, then any number of changes, then stop.
 */
package com.pili.pldroid.playerdemo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical seek bar (the players' zoom bar): 0 at the bottom, max at the top. Its range and start
 * come from android:max (100 if unset) and android:progress in XML. Dragging reports to the
 * OnSeekBarChanListener the way a SeekBar reports to its listener.
 */
public class VerticalPageSeekBar extends View {

    /**
     * The order matters: index 0 of the TypedArray is max and index 1 is progress.
     */
    private static final int[] ATTRS = {android.R.attr.max, android.R.attr.progress};

    private int max;
    private int progress;
    private OnSeekBarChanListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float trackWidth;
    private final float thumbRadius;

    public VerticalPageSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // max is at least 1, so the divisions by max in onDraw and trackTouch never divide by
        // zero. The XML progress is then clamped into 0..max.
        max = Math.max(1, a.getInt(0, 100));
        progress = Math.max(0, Math.min(max, a.getInt(1, 0)));
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        // The sizes are set in dp and turned into pixels; for example, at density 2 the thumb
        // radius is 20 px.
        trackWidth = 4 * density;
        thumbRadius = 10 * density;
        trackPaint.setColor(Color.parseColor("#80FFFFFF"));
        progressPaint.setColor(Color.parseColor("#FF2BB673"));
        thumbPaint.setColor(Color.WHITE);
        setClickable(true);
    }

    public void setOnSeekBarChanListener(OnSeekBarChanListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Values outside 0..max are clamped, so -5 becomes 0. An unchanged value neither redraws nor
     * calls the listener. Calls through the public setProgress report fromUser as false.
     */
    private void setProgress(int value, boolean fromUser) {
        value = Math.max(0, Math.min(max, value));
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a thumb's diameter of width and twelve thumb radii of height, each plus
        // padding. resolveSize lets an exact or at-most size from the parent win.
        int width = resolveSize((int) (thumbRadius * 2) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (thumbRadius * 12) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Top and bottom of the stretch the thumb's centre travels along.
     */
    private float top() {
        return getPaddingTop() + thumbRadius;
    }

    private float bottom() {
        return getHeight() - getPaddingBottom() - thumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float top = top();
        float bottom = bottom();
        // Example: top 10, bottom 210, max 100 and progress 25 give thumbY = 210 - 200 * 25 / 100
        // = 160. Progress 0 puts the thumb at the bottom and max puts it at the top.
        float thumbY = bottom - (bottom - top) * progress / max;
        canvas.drawRect(cx - trackWidth / 2, top, cx + trackWidth / 2, bottom, trackPaint);
        canvas.drawRect(cx - trackWidth / 2, thumbY, cx + trackWidth / 2, bottom, progressPaint);
        // While the bar is pressed, the thumb takes the progress colour.
        canvas.drawCircle(cx, thumbY, thumbRadius, isPressed() ? progressPaint : thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                // The position of the up event is applied first. Up then falls through, so up and
                // cancel both end tracking and clear the pressed look.
                trackTouch(event);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                invalidate();
                break;
        }
        // Always true, even for other actions, so the view keeps getting the rest of the gesture.
        return true;
    }

    private void trackTouch(MotionEvent event) {
        float top = top();
        float bottom = bottom();
        // A view too short for the thumb to travel has no range to map onto, so the touch is
        // ignored.
        if (bottom <= top) {
            return;
        }
        // Example: top 10, bottom 210 and y 60 give fraction 0.75 and progress 75 of 100. Touches
        // above top or below bottom give fractions outside 0..1, which setProgress clamps.
        float fraction = (bottom - event.getY()) / (bottom - top);
        setProgress(Math.round(fraction * max), true);
    }

    public interface OnSeekBarChanListener {
        void onProgressChanged(VerticalPageSeekBar VerticalSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalPageSeekBar VerticalSeekBar);

        void onStopTrackingTouch(VerticalPageSeekBar VerticalSeekBar);
    }
}
