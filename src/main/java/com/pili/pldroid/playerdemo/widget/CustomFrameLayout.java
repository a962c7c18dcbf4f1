/*
 * Touch surface for a video player that takes every touch away from its children and runs it
 * through a GestureDetector. Taps become click or double-click callbacks. The first scroll of a
 * gesture fixes its direction in touchType: horizontal drags turn into seek-bar targets, and
 * vertical drags at the screen edges turn into volume or brightness deltas. Lifting the finger
 * ends the gesture and, after a horizontal drag, reports the seek bar's progress. setMediaPlayer
 * and setSeekbar provide the player state and progress these calculations read, and all results go
 * to the single onTouchVedioListener.
 */
package com.pili.pldroid.playerdemo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.playerdemo.utils.IsClickFastUtils;

/**
 * Only the constructor that takes an AttributeSet calls init, so the detector and window manager
 * exist only for views built with attributes.
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class CustomFrameLayout extends FrameLayout {
    public static final int TOUTYPE_Horizontal = 1;
    public static final int TOUTYPE_Vertical = 2;
    private GestureDetector gestureDetector;
    private WindowManager wm;
    /**
     * -1 means no direction is chosen yet; the first onScroll sets it and ACTION_UP resets it.
     */
    private int touchType = -1;
    private onTouchVedioListener listener;

    /**
     * Returning true for every event means child views never receive touches and all input goes to
     * onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        //拦截事件，自行处理
        return true;
    }


    public int getTouchType() {
        return touchType;
    }


    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet set) {
        super(context, set);
        init();
    }

    private void init() {
        gestureDetector = new GestureDetector(getContext(), new OnGestureListener());
        wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = true;
        final int action = event.getAction();
        // Everything inside this block runs only when the detector reports the event as unhandled.
        if (!gestureDetector.onTouchEvent(event)) {
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    // Clears the baseline; onDown captures it again at the start of the next
                    // gesture.
                    seekbarCurrentProgress = 0;
                    notifyEndGesture();
                    if (touchType == TOUTYPE_Horizontal && mSeekBar != null) {
                        // The final seek uses whatever progress the SeekBar holds at release, not
                        // the last target computed during the drag.
                        notifyVideoSeek(mSeekBar.getProgress());
                    }
                    touchType = -1;
                    break;
            }
            // Once the detector has declined the event, the result comes from FrameLayout's own
            // handling.
            handle = super.onTouchEvent(event);
        }
        return handle;
    }

    public void setOnTouchVedioListener(onTouchVedioListener onTouchListener) {
        listener = onTouchListener;
    }

    private void notifyVolume(float delta) {
        if (listener != null)
            listener.onVolumeSlide(delta);
    }

    private void notifyBrightness(float delta) {
        if (listener != null) {
            listener.onBrightnessSlide(delta);
        }
    }

    private void notifyVideoSeek(long pos) {
        if (listener != null) {
            listener.onVideoSeekSlide(pos);
        }
    }

    private void notifyEndGesture() {
        if (listener != null) {
            listener.onEndGesture();
        }
    }

    private void notifyClick() {
        if (listener != null) {
            listener.onClick();
        }
    }

    private void notifyDoubleClick() {
        if (listener != null) {
            listener.onDoubleClick();
        }
    }

    private void notifyFastBackwardOrForward(int progress, boolean fastBackward) {
        if (listener != null) {
            listener.onTouchToFastBackwardOrForward(progress, fastBackward);
        }
    }

    /**
     * All callbacks are optional; each notify helper skips the call when no listener is set.
     */
    public interface onTouchVedioListener {
        void onVolumeSlide(float percent);

        void onBrightnessSlide(float percent);

        void onVideoSeekSlide(long pos);

        void onTouchToFastBackwardOrForward(int percent, boolean backward);

        void onEndGesture();

        void onClick();

        void onDoubleClick();
    }

    private PLMediaPlayer mMediaPlayer;
    private SeekBar mSeekBar;

    /**
     * With no player set, onScroll does not block drags, but fast seeking still needs a playing
     * player.
     */
    public void setMediaPlayer(PLMediaPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    public void setSeekbar(SeekBar seekbar) {
        mSeekBar = seekbar;
    }

    private class OnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            notifyDoubleClick();
            return true;
        }


        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Records the bar's progress at finger-down so horizontal drags are measured from that
            // point; returning false keeps the event unclaimed.
            if (mSeekBar != null) {
                seekbarCurrentProgress = mSeekBar.getProgress();
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A click is reported only when isFastClick accepts it, and after notifying the shared
            // timestamp is set back to 0.
            boolean isClick = IsClickFastUtils.isFastClick();
            if (!isClick){
                notifyClick();
                IsClickFastUtils.reSet();
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Drags are ignored while a player is set but paused.
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                return false;
            } else {
                // Raw coordinates measure total displacement from the gesture start, not the
                // per-step distance arguments.
                float abs_x = Math.abs(e2.getRawX() - e1.getRawX());
                float abs_y = Math.abs(e2.getRawY() - e1.getRawY());

                // The direction is decided once per gesture. For example, dx 30 and dy 10 gives
                // horizontal, while equal values give vertical, and the choice holds until
                // ACTION_UP.
                if (touchType == -1) {
                    if (abs_x > abs_y) {
                        touchType = TOUTYPE_Horizontal;
                        return onTouchToFastBackwardOrForward(e1, e2, distanceX, distanceY);
                    } else {
                        touchType = TOUTYPE_Vertical;
                        return onUpDownTouch(e1, e2, distanceX, distanceY);
                    }
                }
                if (touchType == TOUTYPE_Horizontal) {
                    return onTouchToFastBackwardOrForward(e1, e2, distanceX, distanceY);
                } else if (touchType == TOUTYPE_Vertical) {
                    return onUpDownTouch(e1, e2, distanceX, distanceY);
                }
            }
            // Reached only if touchType holds a value other than the two constants.
            return true;
        }
    }

    // 触摸快进和快退。

    private int seekbarCurrentProgress;

    /**
     * Only the outer fifths react: right fifth is volume, left fifth brightness, the middle does
     * nothing. Volume and brightness pass the total drag from the start point as a screen-height
     * fraction. E.g. on a 1000 px tall screen, a 200 px upward drag gives 0.2.
     */
    private boolean onUpDownTouch(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float mOldX = e1.getRawX();
        float mOldY = e1.getRawY();
        int y = (int) e2.getRawY();
        Display disp = wm.getDefaultDisplay();
        int windowWidth = disp.getWidth();
        int windowHeight = disp.getHeight();
        // The zone is chosen by the x position where the finger went down, so moving sideways
        // afterwards does not switch between volume and brightness.
        if (mOldX > windowWidth * 4.0 / 5)// 右边滑动
            notifyVolume((mOldY - y) / windowHeight);
        else if (mOldX < windowWidth / 5.0)// 左边滑动
            notifyBrightness((mOldY - y) / windowHeight);
        return true;
    }

    /**
     * delta is the drag as a percentage of screen width; e.g. 270 px right on 1080 px gives 25, so
     * a bar at 40 targets 65. Out-of-range targets are sent as 99 or 0 instead; in-range ones only
     * with a bar set. distanceX < 0 means moving right.
     */
    private boolean onTouchToFastBackwardOrForward(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Unlike onScroll, this requires a non-null, playing player; otherwise it returns false.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            Display disp = wm.getDefaultDisplay();
            int windowWidth = disp.getWidth();
            // The integer cast truncates toward zero, so 5 px on a 1080 px screen (0.46) gives 0.
            int delta = (int) ((e2.getRawX() - e1.getRawX()) * 100 / windowWidth);
            if (seekbarCurrentProgress + delta > 100) {
                // The backward flag comes from distanceX of the latest scroll step, so it follows
                // the finger's most recent movement rather than the total drag.
                notifyFastBackwardOrForward(99, distanceX < 0);
            } else if (seekbarCurrentProgress + delta < 0) {
                notifyFastBackwardOrForward(0, distanceX < 0);
            } else if (mSeekBar != null) {
                notifyFastBackwardOrForward(seekbarCurrentProgress + delta, distanceX < 0);
            }
            return true;
        }
        return false;
    }
}
