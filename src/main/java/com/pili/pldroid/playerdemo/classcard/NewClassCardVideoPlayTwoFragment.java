/*
 * Plays one video source with PLMediaPlayer on a SurfaceView inside a fragment, configured by the
 * arguments read in onActivityCreated. onCreateView inflates the layout and wires the listeners.
 * Surface creation then calls prepare(), which builds the player on a proxy-cache URL and prepares
 * it asynchronously, and onPrepared starts playback. mHandler carries three runnables on shared
 * state: a once-a-second progress poll, a buffering timeout and a 4-second reconnect, and
 * onDestroy removes all three after releasing the player. When zoom is enabled, a vertical bar
 * scales the surface from the base size in beginWidth/beginHeight, and a touch listener drags it
 * by editing its margins.
 */
package com.pili.pldroid.playerdemo.classcard;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.playerdemo.R;
import com.pili.pldroid.playerdemo.utils.HttpProxyCacheUtils;
import com.pili.pldroid.playerdemo.utils.ScreenUtils;
import com.pili.pldroid.playerdemo.utils.StatuBarUtil;
import com.pili.pldroid.playerdemo.widget.CustomFrameLayout;
import com.pili.pldroid.playerdemo.widget.VerticalPageSeekBar;
import com.pili.pldroid.playerdemo.widget.VideoContainer;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

/**
 * 播放Fragment
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NewClassCardVideoPlayTwoFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * 按下
     */
    public static final int PRESS = 0x1;
    /**
     * 向左
     */
    public static final int LEFT = 0x2;
    /**
     * 向右
     */
    public static final int RIGHT = 0x3;
    /**
     * 向上
     */
    public static final int UP = 0x4;
    /**
     * 向下
     */
    public static final int DOWN = 0x5;
    /**
     * 长按
     */
    public static final int LONG_PRESS = 0x6;
    /**
     * 双指放大
     */
    public static final int AMPLIFICATION = 0x7;
    /**
     * 双指缩小
     */
    public static final int NARROW = 0x8;
    /**
     * 勾股定理的值，通过比较他们之间的差值，判断用户的手势
     */
    private static final float MIN_MOVE_DISTANCE = 15.0F;
    public static final float SCALE_MAX = 4.0f;

    private static final String TAG = NewClassCardVideoPlayTwoFragment.class.getSimpleName();
    /**
     * Its resize callback refits the surface to the video's aspect ratio and records the result as
     * the zoom base size.
     */
    public VideoContainer videoContainer;
    private SurfaceHolder holder;
    public SurfaceView mSurfaceView;
    private ImageView mButtonStart;
    protected PLMediaPlayer mMediaPlayer;
    protected SeekBar mSeekBar;
    private TextView dateTitle;
    private TextView dialog;
    private VerticalPageSeekBar seekBar;
    protected View mMediaController;
    /**
     * Updated in surfaceChanged and used by onVideoSizeChanged as the box the video is fitted
     * into.
     */
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    /**
     * Taken from the "videoPath" argument; isLiveStreaming on this value decides progress polling,
     * the controller toggle and the buffering timeout length.
     */
    private String mVideoPath = null;
    private AVOptions mAVOptions;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; every runnable here is scheduled and removed through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Height divided by width of the last reported video size, so a value above 1 means a portrait
     * frame; 0 until the first size callback.
     */
    private double videoScale;


    private OnClickBackListener onClickBackListener;

    private boolean mIsStopped = false;
    private RelativeLayout actionBar;
    protected View mLoadingView;
    private TextView title;
    private LinearLayout logo_container;
    /**
     * Starts true, becomes false in onResume and true again in onPause.
     */
    private boolean mIsActivityPaused = true;
    /**
     * When true, both completion and errors schedule a reconnect, which replays the source from
     * the start.
     */
    private boolean islooper;
    protected FrameLayout framelayout;
    /**
     * Text of the zoom factor last shown by the vertical bar, parsed again when the user releases
     * the bar.
     */
    private String scaleNum = "";
    private LinearLayout loading_layout;
    private ImageView logo;
    private boolean isshowloading;
    /**
     * When true, toggleController does nothing, so taps never show or hide the controller.
     */
    private boolean isCancelTouch = false;
    private boolean isHasActionBar = true;
    private ImageView imShowLoading;
    /**
     * In AR mode the loading views are never shown and the status bar is left untouched.
     */
    private boolean isARMode;
    private OnVideoHorizontalListener onVideoHorizontalListener;
    private FrameLayout height_weight;
    /**
     * Becomes true once onVideoSizeChanged has fitted a non-zero video size; until then the drag
     * listener swallows every touch.
     */
    private boolean isVideoLoadFinish;
    private Display display;
    /**
     * Offset between the finger's raw position and the surface margins at ACTION_DOWN, so the
     * surface keeps its offset from the finger instead of jumping to it.
     */
    private int _xDelta;
    private int _yDelta;
    /**
     * Time of the previous ACTION_MOVE, used to allow a drag after a pinch or long press only
     * after a pause of more than 2 seconds.
     */
    private long beforeTime;
    /**
     * Reset to false on down and up; drag moves apply only while it is false.
     */
    boolean isCan;
    /**
     * Base surface size the zoom factor multiplies; set by the resize listener or measured from
     * the surface on the first zoom release.
     */
    int beginWidth;
    int beginHeight;
    /**
     * Raw screen coordinates of the touch down, compared at ACTION_UP to detect a horizontal swipe
     * over 50 pixels.
     */
    private int startX;
    private int startY;
    /**
     * 模拟上下左右放大允许移动
     */
    public boolean isCanMove = false;

    /**
     * Gesture class from getGestures; beforeTouchMode keeps the class from the previous move so a
     * drag can be told from a switch between gesture kinds.
     */
    private int mTouchMode;
    private int beforeTouchMode;

    /**
     * Finger distance at the last pinch classification; 0 means no distance has been recorded yet.
     */
    private float mFingerSpace;
    /**
     * Time of the last gesture classification, shared by the pinch and single-finger branches to
     * throttle them to one decision per 50 ms.
     */
    private long mStartTime;
    /**
     * View-relative reference point for single-finger direction, moved to the current position
     * after each classification.
     */
    private float mStartX;
    private float mStartY;
    /**
     * Set through setPluginContext; audio focus, the wake lock and the reconnect toast are skipped
     * while it is null.
     */
    private Context mContext;
    private AnimationDrawable anim;
    /**
     * Chooses between display-filling and fixed-size layouts in reSizeSurface.
     */
    private boolean isFull;


    /**
     * Wires the views and listeners and starts the loading animation straight away; the player is
     * not created here but by the surface callback added to the holder.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(
                R.layout.new_play_classcard_two_faragment, container, false);
        videoContainer = (VideoContainer) contentView
                .findViewById(R.id.pldroidplayer_video_container);
        mMediaController = contentView
                .findViewById(R.id.pldroidplayer_media_controller);

        mButtonStart = (ImageView) contentView.findViewById(R.id.pldroidplayer_btn_start);
        mSeekBar = (SeekBar) contentView.findViewById(R.id.pldroidplayer_sb);
        seekBar = (VerticalPageSeekBar) contentView.findViewById(R.id.pldroidplayer_seekBar_pl);
        dialog = (TextView) contentView.findViewById(R.id.pldroidplayer_dialog_pl);
        dateTitle = (TextView) contentView.findViewById(R.id.dateTitle);
        title = (TextView) contentView.findViewById(R.id.title);

        logo_container = (LinearLayout) contentView.findViewById(R.id.logo_container);
        actionBar = (RelativeLayout) contentView.findViewById(R.id.actionBar);

        loading_layout = (LinearLayout) contentView.findViewById(R.id.loading_layout);
        logo = (ImageView) contentView.findViewById(R.id.logo);

        height_weight = (FrameLayout) contentView.findViewById(R.id.height_weight);
        // The vertical bar only updates the label while dragging; the surface is resized once,
        // when the user lets go.
        seekBar.setOnSeekBarChanListener(new VerticalPageSeekBar.OnSeekBarChanListener() {
            @Override
            public void onProgressChanged(VerticalPageSeekBar VerticalSeekBar, int progress, boolean fromUser) {
                if (progress != 0) {
                    int max = seekBar.getMax();
                    // Zoom factor shown to the user is 2 * progress / max, e.g. max 100 and
                    // progress 25 gives div 4.0 and "0.5"; progress equal to max shows "2.0".
                    // Progress 0 gives factor 0 without div, which would divide by zero.
                    double div = div(max, progress, 5);
                    double num = 2 / div;
                    String result = String.format(Locale.US, "%.1f", num);
                    dialog.setText("放大" + result + "倍");
                    // Stored as the same one-decimal text shown in the dialog, so the size applied
                    // on release matches what the user saw.
                    scaleNum = result;

                } else {
                    // Zero makes the release step multiply the base size by 1, restoring the
                    // unzoomed surface.
                    scaleNum = "0";
                }

            }

            @Override
            public void onStartTrackingTouch(VerticalPageSeekBar VerticalSeekBar) {
                dialog.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(VerticalPageSeekBar VerticalSeekBar) {
                // Measures the base size from the surface when the resize listener has not
                // supplied one yet.
                if (beginWidth == 0 || beginHeight == 0) {
                    beginWidth = mSurfaceView.getWidth();
                    beginHeight = mSurfaceView.getHeight();
                }
                // If the surface still has no size there is nothing to scale, so the bar snaps
                // back to 0 and the dialog is hidden.
                if (beginHeight == 0 || beginWidth == 0) {
                    seekBar.setProgress(0);
                    dialog.setVisibility(View.GONE);
                } else {
                    dialog.setVisibility(View.GONE);
                    // If parsing fails num stays 0, which restores the base size.
                    if (null != scaleNum) {
                        double num = 0;
                        try {
                            num = Double.parseDouble(scaleNum);
                        } catch (Exception e) {

                        }

                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
                        // Size is base times (factor + 1): with a 640x360 base and factor 0.5 the
                        // surface becomes 960x540, and the "2.0" maximum gives three times the
                        // base.
                        layoutParams.width = (int) (beginWidth * (num+1));
                        layoutParams.height = (int) (beginHeight * (num+1));
                        mSurfaceView.setLayoutParams(layoutParams);


                    }
                }
            }
        });
        mSeekBar.setOnSeekBarChangeListener(this);
        mButtonStart.setOnClickListener(this);
        mLoadingView = contentView.findViewById(R.id.pldroidplayer_LoadingView);
        mSurfaceView = (SurfaceView) contentView
                .findViewById(R.id.pldroidplayer_SurfaceView);

        mSurfaceView.setOnClickListener(this);
        framelayout = (FrameLayout) contentView.findViewById(R.id.pldroidplayer_framelayout);
        framelayout.setOnClickListener(this);
        logo_container.setOnClickListener(this);
        imShowLoading = (ImageView) contentView.findViewById(R.id.pldroidplayer_iv_show_loading);
        showPlayLoading();
        holder = mSurfaceView.getHolder();
        holder.addCallback(mCallback);

        // Fits the video into the container whenever the container changes size, keeping the
        // aspect ratio.
        videoContainer.setOnResizeListener(new VideoContainer.ResizeListener() {

            @Override
            public void onResize(int width, int height) {
                if (mMediaPlayer != null) {
                    int videoWidth = mMediaPlayer.getVideoWidth();
                    int videoHeight = mMediaPlayer.getVideoHeight();

                    // Before the video size is known there is nothing to fit, but the zoom reset
                    // below still runs.
                    if (videoWidth != 0 && videoHeight != 0) {
                        // The larger ratio decides the scale, so the video fits inside both edges:
                        // video 1280x720 in a 640x640 container gives ratios 2.0 and 1.125, so
                        // 640x360.
                        float ratioW = videoWidth / (float) width;
                        float ratioH = videoHeight / (float) height;
                        float ratio = Math.max(ratioW, ratioH);

                        final int w = (int) Math.ceil(videoWidth / ratio);
                        final int h = (int) Math.ceil(videoHeight / ratio);

                        ViewGroup.LayoutParams layout = mSurfaceView
                                .getLayoutParams();
                        // Skipping an unchanged size avoids another layout pass.
                        if (layout == null || (layout.width == w && layout.height == h)) {
                            return;
                        }
                        // Posting defers the layout change to a later message on mHandler instead
                        // of applying it inside the resize callback.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(w, h);
                                // The fitted size becomes the new zoom base, so later zooms scale
                                // from it.
                                beginWidth = w;
                                beginHeight = h;
                                layout.gravity = Gravity.CENTER;
                                mSurfaceView.setLayoutParams(layout);
                            }
                        });
                    }
                    // Any container resize while a player exists drops the zoom back to zero and
                    // hides the factor dialog.
                    seekBar.setProgress(0);
                    dialog.setVisibility(View.GONE);
                }

            }
        });


        return contentView;
    }

    /**
     * Flips the controller and action bar together; the vertical zoom bar follows them only when
     * zoom is enabled.
     */
    protected void toggleController() {
        if (isCancelTouch) {
        } else {

            if (mMediaController.getVisibility() == View.VISIBLE) {
                mMediaController.setVisibility(View.GONE);
                actionBar.setVisibility(View.GONE);
                if (isCanMove) {
                    seekBar.setVisibility(View.GONE);
                }
            } else {
                mMediaController.setVisibility(View.VISIBLE);
                // Showing the controller brings the action bar back only when the arguments allow
                // it.
                if(isHasActionBar){
                    actionBar.setVisibility(View.VISIBLE);
                } else {
                    actionBar.setVisibility(View.GONE);
                }

                if (isCanMove) {
                    seekBar.setVisibility(View.VISIBLE);
                }


            }
        }


    }

    /**
     * Reads the arguments, then builds the player options and audio focus that prepare() and
     * playback rely on.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        mVideoPath = getArguments().getString("videoPath");
        String name = getArguments().getString("name");
        isCancelTouch = getArguments().getBoolean("isCancelTouch", false);
        boolean isShowProgress = getArguments().getBoolean("isShowProgress", false);
        // 是否显示actionBar
        isHasActionBar = getArguments().getBoolean("isHasActionBar", true);
        //是否置顶
        boolean isTop = getArguments().getBoolean("isTop", false);
        // A true value places the surface above the fragment's window.
        mSurfaceView.setZOrderOnTop(isTop);
        isARMode = getArguments().getBoolean("isARMode", false);
        islooper = getArguments().getBoolean("islooper", true);
        isshowloading = getArguments().getBoolean("isshowloading", true);
        // AR mode hides the views first, but the isShowProgress branch below still sets them, so
        // AR mode with isShowProgress true shows the controller and action bar again.
        if (isARMode) {
            mLoadingView.setVisibility(View.GONE);
            mMediaController.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);
        }

        if (isShowProgress) {
            mMediaController.setVisibility(View.VISIBLE);
            logo_container.setVisibility(View.VISIBLE);
            actionBar.setVisibility(View.VISIBLE);
        } else {
            mMediaController.setVisibility(View.GONE);
            logo_container.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);
        }
        // Applied last so a false isHasActionBar hides the action bar whatever isShowProgress set.
        if (!isHasActionBar) {
            actionBar.setVisibility(View.GONE);
        }


        // Without the loading layout the logo container is shown even when isShowProgress is
        // false.
        if (!isshowloading) {
            if (loading_layout != null && logo != null) {
                loading_layout.setVisibility(View.GONE);
                logo_container.setVisibility(View.VISIBLE);
            }
        }
        title.setText(name);

        // Must run before the live check and the touch listener below, since both read isCanMove.
        boolean isCanZoom = getArguments().getBoolean("isZoom");
        if (isCanZoom) {
            showZoomBar();
        } else {
            hideZoomBar();
        }

        // For a live source the zoom bar is shown at once when zoom is enabled; on-demand sources
        // leave it to toggleController.
        if (isLiveStreaming(mVideoPath)) {
            if (isCanMove) {
                seekBar.setVisibility(View.VISIBLE);
            } else {
                seekBar.setVisibility(View.GONE);

            }
        } else if (!isARMode) {
            // Only non-live sources outside AR mode hide the status bar; onDestroy restores it
            // unless in AR mode, so live streams and AR mode never touch it.
            StatuBarUtil.setIsShowStatusBar(false, getActivity());
        }

        if (isCanMove) {
            // The drag listener is attached only when zoom is enabled at this point; later calls
            // to showZoomBar do not add it.
            framelayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // 视频未加载完成时拦截所有触摸
                    boolean consumed = true;
                    if (isVideoLoadFinish) {
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();

                        // Masking drops the pointer index, so secondary-finger down and up events
                        // fall outside the three cases.
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                startX = (int) event.getRawX();
                                startY = (int) event.getRawY();
                                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
                                // With the finger at raw x 500 and leftMargin 100, _xDelta is 400;
                                // moving the finger to 560 later sets leftMargin to 160.
                                _xDelta = x - lParams.leftMargin;
                                _yDelta = y - lParams.topMargin;
                                isCan = false;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Classifying first lets the check below compare the new gesture
                                // class with the previous one.
                                getGestures(event);

                                if (mTouchMode == UP || mTouchMode == LEFT
                                        || mTouchMode == DOWN || mTouchMode == RIGHT
                                        ) {
                                    // A drag that continues a directional move follows the finger
                                    // at once; one that follows a pinch or long press moves only
                                    // after more than 2 seconds since the last move event.
                                    if (!isCan) {
                                        if (beforeTouchMode == UP || beforeTouchMode == LEFT
                                                || beforeTouchMode == DOWN || beforeTouchMode == RIGHT
                                                ) {
                                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
                                            layoutParams.leftMargin = x - _xDelta;
                                            layoutParams.topMargin = y - _yDelta;
                                            mSurfaceView.setLayoutParams(layoutParams);
                                            mSurfaceView.postInvalidate();
                                        } else {
                                            if (System.currentTimeMillis() - beforeTime > 2000) {
                                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
                                                layoutParams.leftMargin = x - _xDelta;
                                                layoutParams.topMargin = y - _yDelta;
                                                mSurfaceView.setLayoutParams(layoutParams);
                                                mSurfaceView.postInvalidate();
                                            }
                                        }
                                    }
                                }
                                // Recorded on every move, so the 2-second gap is measured between
                                // consecutive move events.
                                beforeTime = System.currentTimeMillis();

                                break;
                            case MotionEvent.ACTION_UP:
                                isCan = false;
                                // 水平滑动超过50像素时消费该事件
                                if (startX - event.getRawX() > 50 || event.getRawX() - startX > 50) {
                                    return true;
                                }

                                break;
                        }
                        // Returning false lets the view's own touch handling, such as the click
                        // that toggles the controller, run; only events before load and long
                        // horizontal swipes are consumed.
                        consumed = false;

                    }
                    return consumed;
                }
            });
        }


        mAVOptions = new AVOptions();
        if (isLiveStreaming(mVideoPath)) {

        }
        // Decoding mode comes from the "mediaCodec" argument and defaults to software decoding.
        int codec = getArguments().getInt("mediaCodec", AVOptions.MEDIA_CODEC_SW_DECODE);
        mAVOptions.setInteger(AVOptions.KEY_MEDIACODEC, codec);

        // With 0 the player does not start by itself after preparing; onPrepared calls start.
        mAVOptions.setInteger(AVOptions.KEY_START_ON_PREPARED, 0);

        // Focus taken here is abandoned in onDestroy with the same null listener.
        if (mContext != null) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        // Starts the progress poll for on-demand sources.
        initControllerParam();
    }

    /**
     * 获取手势的方向
     *
     * @param event
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void getGestures(MotionEvent event) {
        // Saving the old mode first lets onTouch tell whether the previous move was also
        // directional.
        beforeTouchMode = mTouchMode;
        if (event.getPointerCount() >= 2) {
            // 双指
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            // Straight-line distance between the first two pointers.
            float fingerDistance = (float) Math.sqrt(x * x + y * y);
            // 初始化两指之间的距离
            if (mFingerSpace == 0) {
                mFingerSpace = fingerDistance;
            } else {
                // 如果双指抬起或者向放下时间小于50毫秒不做改变
                if (System.currentTimeMillis() - mStartTime > 50) {
                    float fingerDistanceChange = fingerDistance - mFingerSpace;
                    // A change must exceed 15 pixels: growing from 200 to 220 gives AMPLIFICATION
                    // and stores 220, while 200 to 210 changes nothing.
                    if (Math.abs(fingerDistanceChange) > MIN_MOVE_DISTANCE) {
                        // 判断是放大还是缩小
                        if (fingerDistance / mFingerSpace > 1) {
                            mTouchMode = AMPLIFICATION;
                        } else {
                            mTouchMode = NARROW;
                        }
                        mStartTime = System.currentTimeMillis();
                        mFingerSpace = fingerDistance;
                    }
                }
            }
        } else {
            // 单指X方向的偏移
            float offsetX = Math.abs(event.getX() - mStartX);
            // 单指Y方向的偏移
            float offsetY = Math.abs(event.getY() - mStartY);
            // 如果长按时间超过10秒并且坐标变化范围不大，则认定为长按事件
            if (System.currentTimeMillis() - mStartTime > 10 * 1000
                    && Math.abs(offsetX) < MIN_MOVE_DISTANCE
                    && Math.abs(offsetY) < MIN_MOVE_DISTANCE) {
                mTouchMode = LONG_PRESS;
            } else {
                // Directions are re-evaluated at most once per 50 ms, and the larger offset wins:
                // moveX 30 and moveY -10 give RIGHT.
                if (System.currentTimeMillis() - mStartTime > 50) {
                    // 是否左右滑动
                    float moveX = event.getX() - mStartX;
                    // 是否上下滑动
                    float moveY = event.getY() - mStartY;
                    if (Math.abs(moveX) > Math.abs(moveY)) {

                        if (moveX > 0) {
                            // -------------->
                            mTouchMode = RIGHT;

                        } else {
                            // <--------
                            mTouchMode = LEFT;
                        }
                    } else {
                        if (moveY > 0) {
                            // ↓
                            mTouchMode = DOWN;
                        } else {
                            // ↑
                            mTouchMode = UP;
                        }

                    }
                    // The reference point moves here, so the next direction is measured from this
                    // event rather than from the first touch.
                    mStartTime = System.currentTimeMillis();
                    mStartX = event.getX();
                    mStartY = event.getY();
                }
            }

        }
    }

    /**
     * Builds "mm:ss", or "hh:mm:ss" once there is an hour; days are split off and not printed, and
     * milliseconds are dropped. For 3,725,000 ms this gives hour 1, minute 2, second 5, so
     * "01:02:05"; 65,000 ms gives "01:05". The argument is unboxed, so it must not be null.
     */
    public String formatTime(Long ms) {
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        // Subtracting whole days keeps hours below 24.
        Long day = ms / dd;
        Long hour = (ms - day * dd) / hh;
        Long minute = (ms - day * dd - hour * hh) / mi;
        Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
        Long milliSecond = ms - day * dd - hour * hh - minute * mi - second
                * ss;

        StringBuffer sb = new StringBuffer();
        if (hour > 0) {
            if (hour >= 10) {
                sb.append(hour + ":");
            } else {
                sb.append("0" + hour + ":");
            }
        }
        if (minute >= 0) {
            if (!(hour <= 0)) {
                if (minute >= 10) {
                    sb.append(minute + ":");
                } else {
                    sb.append("0" + minute + ":");
                }

            } else {
                if (minute >= 10) {
                    sb.append(minute + ":");
                } else {
                    sb.append("0" + minute + ":");
                }

            }

        } else {
            if (!(hour <= 0)) {
                sb.append("00");
            } else {
                sb.append("00:");
            }
        }
        if (second >= 0) {
            if (second >= 10) {
                sb.append("" + second);
            } else {
                sb.append("0" + second);
            }

        } else {
            sb.append("00");
        }
        return sb.toString();
    }

    /**
     * The first progress tick comes one second after setup; live sources are never polled.
     */
    private void initControllerParam() {
        if (!isLiveStreaming(mVideoPath)) {
            mHandler.postDelayed(mSeekBarRunnable, 1000);


        }

    }

    /**
     * Live sources leave the button image as it is.
     */
    private void updateStartButtonDrawable() {
        if (!isLiveStreaming(mVideoPath)) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mButtonStart.setImageResource(R.drawable.pldroidplayer_icon_review_stop);
            } else {
                mButtonStart.setImageResource(R.drawable.pldroidplayer_icon_review_play);
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Tears down in a fixed order: status bar, player, audio focus, then every pending runnable,
     * so none fires after the fragment is gone.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onDestroy() {

        super.onDestroy();
        // Mirrors onActivityCreated, which hid the status bar only outside AR mode.
        if(!isARMode){
            StatuBarUtil.setIsShowStatusBar(true, getActivity());
        }
        release();
        if (mContext != null) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(null);
        }
        // The reconnect runnable dereferences mMediaPlayer without a null check, so it must not
        // run after release() has cleared the field.
        mHandler.removeCallbacks(mLoadingTimeoutRunnable);
        mHandler.removeCallbacks(reconnectRunnable);
        mHandler.removeCallbacks(mSeekBarRunnable);
        hidePlayLoading();
        if (null != onVideoHorizontalListener) {
            onVideoHorizontalListener.onDestroy();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        mIsActivityPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsActivityPaused = true;
    }

    /**
     * Detaches the surface but keeps the player, so a later surfaceCreated only reattaches the
     * display in prepare().
     */
    public void releaseWithoutStop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    /**
     * Clearing the field makes the next prepare() build a fresh player.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // Creates the player on first call; after releaseWithoutStop it only reattaches the
            // new surface.
            prepare();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int width, int height) {
            mSurfaceWidth = width;
            mSurfaceHeight = height;


            // Keeps the height_weight frame the same size as the surface and centred.
            FrameLayout.LayoutParams height_weightlayout =
                    new FrameLayout.LayoutParams(width, height);
            height_weightlayout.gravity = Gravity.CENTER;
            height_weight.setLayoutParams(height_weightlayout);
        }


        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            releaseWithoutStop();
        }
    };

    /**
     * Builds the player once per lifetime and reuses it afterwards; the listeners set here drive
     * loading, retry and fitting.
     */
    private void prepare() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        } else {
            try {
                mMediaPlayer = new PLMediaPlayer(mAVOptions);
                // The custom frame layout receives the player when framelayout is one.
                if (framelayout instanceof CustomFrameLayout) {
                    ((CustomFrameLayout) framelayout).setMediaPlayer(mMediaPlayer);
                }

                mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
                mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
                mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
                mMediaPlayer.setOnErrorListener(mOnErrorListener);
                mMediaPlayer.setOnInfoListener(mOnInfoListener);
                mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
                // A partial wake lock is only set when a plugin context exists.
                if (mContext != null) {
                    mMediaPlayer.setWakeMode(mContext.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                }

                // Playback goes through the local HTTP proxy cache rather than the raw path.
                String cacheurl = HttpProxyCacheUtils.getProxy(getActivity()).getProxyUrl(mVideoPath);
                mMediaPlayer.setDataSource(cacheurl);
                mMediaPlayer.setDisplay(holder);
                mMediaPlayer.prepareAsync();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false here, so onVideoSizeChanged fits the video to the surface size instead of
     * calling reSizeSurface.
     */
    public boolean isInClass() {
        return false;
    }

    private PLMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLMediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(PLMediaPlayer mp, int width, int height) {
            // For a 1920x1080 video this gives 0.5625.
            videoScale = (height * 1.0) / width;
            Log.d("kk", "onVideoSizeChanged: " + "width:" + width + "..." + "height:" + height);
            if (width > height) {
                if (null != onVideoHorizontalListener) {
                }
            }

            if (isInClass()) {
                reSizeSurface();
            } else {
                // A zero dimension leaves the layout alone and keeps the drag listener blocked.
                if (width == 0 || height == 0) {

                } else {
                    // Same fit as the resize listener but against the last surface size: a
                    // 720x1280 video in a 640x640 surface gives ratios 1.125 and 2.0, so 360x640.
                    float ratioW = width / (float) mSurfaceWidth;
                    float ratioH = height / (float) mSurfaceHeight;
                    float ratio = Math.max(ratioW, ratioH);
                    int scaledWidth = (int) Math.ceil(width / ratio);
                    int scaledHeight = (int) Math.ceil(height / ratio);
                    FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(scaledWidth, scaledHeight);
                    layout.gravity = Gravity.CENTER;
                    mSurfaceView.setLayoutParams(layout);
                    // From here on the drag listener acts on touches.
                    isVideoLoadFinish = true;
                }
            }

        }

    };

    public void onVideoHorizontal() {

    }

    private PLMediaPlayer.OnPreparedListener mOnPreparedListener = new PLMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(PLMediaPlayer mp) {
            Log.i(TAG, "On Prepared !");
            // Started explicitly because the options turn off starting on prepare.
            mMediaPlayer.start();
            mIsStopped = false;
            if (!isARMode) {
                mLoadingView.setVisibility(View.GONE);
            }
            hidePlayLoading();
            // A successful prepare cancels any reconnect still pending.
            mHandler.removeCallbacks(reconnectRunnable);
        }
    };


    /**
     * Reschedules itself every second whether or not a player exists; only onDestroy stops it.
     */
    private Runnable mSeekBarRunnable = new Runnable() {

        @Override
        public void run() {
            if (mMediaPlayer != null) {
                long duration = mMediaPlayer.getDuration();
                long current = mMediaPlayer.getCurrentPosition();
                dateTitle.setText(formatTime(current) + "/" + formatTime(duration));

                if (current > 0 & duration > 0) {
                    if (framelayout instanceof CustomFrameLayout) {
                        // 用户拖动时不更新进度
                        if (((CustomFrameLayout) framelayout).getTouchType() != CustomFrameLayout.TOUTYPE_Horizontal) {
                            // Percent of duration: 30,000 ms played of 120,000 ms gives 25.
                            mSeekBar.setProgress((int) (100L * current / duration));

                        }
                    } else {
                        mSeekBar.setProgress((int) (100L * current / duration));

                    }
                }

                updateStartButtonDrawable();
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    private PLMediaPlayer.OnInfoListener mOnInfoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
            switch (what) {
                case PLMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    // 视频开始渲染
                    if (!isARMode) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    hidePlayLoading();
                    mHandler.removeCallbacks(mLoadingTimeoutRunnable);
                    mHandler.removeCallbacks(reconnectRunnable);
                    break;
                case PLMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    if (!isARMode) {
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                    showPlayLoading();

                    mHandler.removeCallbacks(mLoadingTimeoutRunnable);
                    mHandler.removeCallbacks(reconnectRunnable);
                    // Buffering longer than 10 seconds for a live source, or 60 seconds otherwise,
                    // triggers a reconnect.
                    mHandler.postDelayed(mLoadingTimeoutRunnable, isLiveStreaming(mVideoPath) ? 10 * 1000 : 60 * 1000);

                    break;
                case PLMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    if (!isARMode) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    hidePlayLoading();
                    mHandler.removeCallbacks(mLoadingTimeoutRunnable);
                    mHandler.removeCallbacks(reconnectRunnable);
                    break;
                default:
                    break;
            }
            // Returns true for every info code.
            return true;
        }
    };
    private Runnable mLoadingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            retry();
        }
    };
    private PLMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new PLMediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(PLMediaPlayer mp, int percent) {
            Log.d(TAG, "onBufferingUpdate: " + percent + "%");

        }
    };


    protected boolean shouldTip() {
        return true;
    }

    /**
     * Looping replays through the full reconnect path, so the next play begins 4 seconds after
     * completion.
     */
    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {


            Log.d(TAG, "播放完毕!");

            if (islooper) {
                retry();
            }
        }
    };

    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            // With looping off the error is only logged and playback stays stopped.
            Log.e(TAG, "Error happened, errorCode = " + errorCode);
            if (islooper) {
                retry();
            }

            return true;

        }
    };

    /**
     * Resets the same player and prepares it again; unlike prepare(), the source here is
     * mVideoPath itself, not the proxy URL.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                mMediaPlayer.reset();
                mMediaPlayer.setDisplay(holder);
                mMediaPlayer.setDataSource(mVideoPath);
                mMediaPlayer.prepareAsync();
                if (shouldTip() && (mContext != null)) {
                    Toast.makeText(mContext, "重连中...", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed reconnect schedules another one, so attempts repeat every 4 seconds
                // while setDataSource keeps throwing.
                retry();
            }
        }
    };

    /**
     * Removing before posting collapses repeated calls into one reconnect, 4 seconds after the
     * latest call.
     */
    private void retry() {
        mHandler.removeCallbacks(reconnectRunnable);
        mHandler.postDelayed(reconnectRunnable, 4000);
    }

    public boolean isLiveStreaming(String url) {
        return (url != null)
                && (!url.trim().equals(""))
                && ((url.startsWith("rtmp://")) || ((url
                .startsWith("http://")) && (url.endsWith(".m3u8"))));
    }


    /**
     * 动画加载
     */
    public void showPlayLoading() {
        // Setting the background again gives a fresh animation drawable, which is kept in anim so
        // hidePlayLoading can stop it.
        if (!isARMode) {
            mLoadingView.setVisibility(View.VISIBLE);
            imShowLoading.setBackgroundResource(R.drawable.pldroidplayer_media_play_loading_pl);
            anim = (AnimationDrawable) imShowLoading.getBackground();
            anim.start();
        }

    }

    public void hidePlayLoading() {
        if (!isARMode) {
            mLoadingView.setVisibility(View.GONE);
            imShowLoading.setBackgroundResource(R.drawable.pldroidplayer_media_play_loading_pl);
            // When no animation was started yet, the drawable just set is taken and stopped
            // instead.
            if (anim == null) {
                anim = ((AnimationDrawable) imShowLoading.getBackground());
                anim.stop();
            } else {
                anim.stop();
            }
        }

    }

    /**
     * Needed before onActivityCreated for audio focus and before the surface exists for the wake
     * lock; the reconnect toast also depends on it.
     */
    public void setPluginContext(Context context) {
        this.mContext = context;

    }

    @Override
    public void onClick(View v) {
        if (v == logo_container) {
            if (null != onClickBackListener) {
                onClickBackListener.onClickBack();
            }
        } else if (v == framelayout) {
            // The hook runs for every tap on the frame, but the controller toggles only for
            // on-demand sources outside AR mode.
            onSurfaceClick(mSurfaceView);
            if (!isLiveStreaming(mVideoPath) && !isARMode) {
                toggleController();
            }

        } else if (v == mButtonStart) {
            //暂停与播放
            if (null != mMediaPlayer) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    updateStartButtonDrawable();
                } else {
                    mMediaPlayer.start();
                    updateStartButtonDrawable();
                }
            }


        } else if (v == mSurfaceView) {

            onSurfaceClick((SurfaceView) v);
        }
    }

    /**
     * Does nothing when there is no player or it is already paused; start() mirrors this.
     */
    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void start() {
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    public void setOnClickBackListener(OnClickBackListener onClickBackListener) {
        this.onClickBackListener = onClickBackListener;
    }

    public interface OnClickBackListener {
        public void onClickBack();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mMediaPlayer != null) {
            int progress = seekBar.getProgress();
            if (mMediaPlayer.getDuration() > 0) {
                // Seeks to the released percent of the duration: progress 40 of 200,000 ms seeks
                // to 80,000 ms.
                mMediaPlayer.seekTo(mMediaPlayer.getDuration() * progress / 100);
            }
        }
    }

    /**
     * Building the decimals from Double.toString avoids binary rounding noise, and the quotient is
     * rounded half up to scale digits: div(100, 30, 5) is 3.33333. A zero divisor makes BigDecimal
     * throw, which the zoom listener avoids by skipping progress 0.
     */
    public static double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();

    }

    /**
     * Only sets the flag; onActivityCreated and toggleController read it.
     */
    public void showZoomBar() {
        isCanMove = true;
    }

    public void hideZoomBar() {
        isCanMove = false;
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    /**
     * 切换播放与暂停
     */
    protected void toggleStart() {
        // Same play and pause switch as the start button.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                updateStartButtonDrawable();
            } else {
                mMediaPlayer.start();
                updateStartButtonDrawable();
            }
        }
    }

    /**
     * Called for taps on the surface and the frame; it does nothing here.
     */
    public void onSurfaceClick(SurfaceView view) {
    }

    public double getVideoScale() {
        return videoScale;
    }

    public interface OnVideoHorizontalListener {
        void onHorizontal();

        void onDestroy();
    }

    /**
     * In full mode the size follows the display, with the daoHangLanHeigh value from ScreenUtils
     * taken off the height; otherwise the longer side is set to the dp_60_100 dimension. With that
     * dimension at 300 pixels and videoScale 1.5, the small surface becomes 200x300.
     */
    private void reSizeSurface() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        if (isFull) {
            int daoHangLanHeigh = ScreenUtils.getDaoHangLanHeight(getActivity());
            // When isScreenChange is true, a portrait video fills the display height and takes its
            // width from the scale.
            if (ScreenUtils.isScreenChange(getActivity())) {
                if (videoScale > 1) {
                    lp.width = (int) (display.getHeight() / videoScale);
                    lp.height = display.getHeight() - daoHangLanHeigh;
                } else {
                    lp.width = display.getWidth();
                    lp.height = (int) (display.getWidth() * videoScale) - daoHangLanHeigh;
                }
            } else {
                if (videoScale > 1) {
                    lp.width = display.getWidth();
                    lp.height = (int) (display.getWidth() * videoScale) - daoHangLanHeigh;
                } else {
                    lp.width = display.getWidth();
                    lp.height = (int) (display.getWidth() * videoScale) - daoHangLanHeigh;
                }
            }

        } else {
            int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.dp_60_100);
            if (videoScale > 1) {
                lp.width = (int) (dimensionPixelSize / videoScale);
                lp.height = dimensionPixelSize;
            } else {
                lp.width = dimensionPixelSize;
                lp.height = (int) (dimensionPixelSize * videoScale);
            }
        }


        mSurfaceView.setLayoutParams(lp);
    }

    /**
     * Read only by reSizeSurface.
     */
    public void setIsFull(boolean isFull) {
        this.isFull = isFull;
    }

    /**
     * Acts only when framelayout is empty: it moves the surface from its current parent into
     * framelayout, then sizes it to the dp_60_100 dimension keeping its old aspect ratio. A
     * previous 640x360 surface with a 300-pixel dimension becomes 300x168.
     */
    public void reAddSurface() {
        if (framelayout.getChildCount() == 0) {
            ViewGroup.LayoutParams beforeLp = mSurfaceView.getLayoutParams();
            int width = beforeLp.width;
            int height = beforeLp.height;
            ViewGroup parent = (ViewGroup) mSurfaceView.getParent();
            if (null != parent) {
                parent.removeView(mSurfaceView);
            }
            // Computed before the move so the ratio comes from the old size; a zero old width
            // would break it.
            float scale = (float) (height * 1.0 / width);
            framelayout.addView(mSurfaceView);
            int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.dp_60_100);
            ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
            if (scale > 1) {
                layoutParams.width = (int) (dimensionPixelSize / scale);
                layoutParams.height = dimensionPixelSize;
            } else {
                layoutParams.width = dimensionPixelSize;
                layoutParams.height = (int) (dimensionPixelSize * scale);
            }

            mSurfaceView.setLayoutParams(layoutParams);

        }

    }


    public void setOnVideoHorizontalListener(OnVideoHorizontalListener onVideoHorizontalListener) {
        this.onVideoHorizontalListener = onVideoHorizontalListener;
    }


}
