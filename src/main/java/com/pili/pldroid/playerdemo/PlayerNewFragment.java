/*
 * Plays one video with PLMediaPlayer on a SurfaceView, with a play/pause button, a percent
 * progress bar, a time label, a loading animation and an optional zoom slider and drag of the
 * picture. The arguments bundle read in onActivityCreated gives the path, title and which controls
 * show. surfaceCreated then creates and prepares the player, whose listeners start playback, fit
 * the view to the video and hide the loading view. Completion, any error and a buffering timeout
 * all go to retry, which reconnects after 4 s on the shared Handler. mContext must be set through
 * setPluginContext before onCreateView, because inflation, audio focus, the wake mode and toasts
 * all use it.
 */
package com.pili.pldroid.playerdemo;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.playerdemo.widget.CustomFrameLayout;
import com.pili.pldroid.playerdemo.widget.VerticalPageSeekBar;
import com.pili.pldroid.playerdemo.widget.VideoContainer;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PlayerNewFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = PlayerNewFragment.class.getSimpleName();
    /**
     * Surface size reported by surfaceChanged; onVideoSizeChanged fits the video inside it. Both
     * stay 0 until the first surfaceChanged.
     */
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;

    /**
     * Comes from the "videoPath" argument; isLiveStreaming on it decides whether the progress
     * loop, the controller toggle and the start-button icon apply.
     */
    private String mVideoPath = null;

    private ImageView mButtonStart;

    private SeekBar mSeekBar;


    /**
     * Shown and hidden by toggleController when framelayout is tapped, for non-live paths only.
     */
    private View mMediaController;

    private SurfaceHolder holder;
    private View mLoadingView;
    public SurfaceView mSurfaceView;

    private boolean mIsStopped = false;
    /**
     * Starts true and follows onResume and onPause.
     */
    private boolean mIsActivityPaused = true;
    private FrameLayout framelayout;

    /**
     * Every delayed task here is posted to this handler: the once-a-second progress refresh,
     * reconnects, the buffering timeout and the fitted-size update. onDestroy removes the first
     * three.
     */
    private Handler mHandler = new Handler();

    public VideoContainer videoContainer;
    /**
     * Loading animation, fetched from imShowLoading's background in showPlayLoading.
     */
    private AnimationDrawable anim;
    private ImageView imShowLoading;

    private ImageView left_btn_play;
    private ImageView right_btn_play;
    private ImageView screenImage;
    private TextView title;
    private RelativeLayout actionBar;

    /**
     * Base surface size that the zoom slider multiplies. onResize sets it to the fitted size, or
     * the first slider release copies the surface's current size.
     */
    int beginWidth;
    int beginHeight;
    /**
     * Extra scale factor as text, written while the slider moves and parsed on release. Left at
     * "", it fails to parse, so the factor stays 0 and the surface keeps its base size.
     */
    private String scaleNum = "";
    private TextView dialog;
    private VerticalPageSeekBar seekBar;
    private LinearLayout logo_container;

    private TextView dateTitle;

    /**
     * Set true in onVideoSizeChanged once the video has a non-zero size; the drag handler ignores
     * gestures until then.
     */
    private boolean isVideoLoadFinish;
    /**
     * Set from the "isZoom" argument through showZoomBar and hideZoomBar. It decides whether the
     * drag handler is installed and whether the zoom slider is shown.
     */
    public boolean isCanMove = false;
    /**
     * Pixel threshold in getGestures: a pinch must change the finger distance by more than this,
     * and a long press must stay within it on both axes.
     */
    private static final float MIN_MOVE_DISTANCE = 15;
    // 手指按下时的坐标
    private int startX, startY;
    //点击位置
    private int _xDelta, _yDelta;
    /**
     * Time of the previous ACTION_MOVE. A drag that follows a non-directional mode resumes only if
     * more than 2 s have passed since then.
     */
    private long beforeTime;
    /**
     * Cleared on every down and up; the move branch drags the surface only while it is false.
     */
    boolean isCan;
    /**
     * Defaults used when the arguments lack these keys: side buttons and the screen button shown,
     * action bar hidden.
     */
    private boolean isHaveMore = true;
    private boolean isShowScale = true;
    private boolean isShowProgress = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates through mContext rather than the supplied inflater, so setPluginContext must
        // already have run.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(mContext).
                inflate(R.layout.ploroidplayer_elearning_activity_layout, container, false);

        videoContainer = (VideoContainer)rootView.findViewById(R.id.pldroidplayer_video_container);

        mMediaController = rootView.findViewById(R.id.pldroidplayer_media_controller);

        mButtonStart = (ImageView) rootView.findViewById(R.id.pldroidplayer_btn_start);
        left_btn_play = (ImageView) rootView.findViewById(R.id.left_btn_play);
        screenImage = (ImageView) rootView.findViewById(R.id.screenImage);
        screenImage.setOnClickListener(this);
        right_btn_play = (ImageView) rootView.findViewById(R.id.right_btn_play);
        left_btn_play.setOnClickListener(this);
        actionBar = (RelativeLayout) rootView.findViewById(R.id.actionBar);
        logo_container = (LinearLayout) rootView.findViewById(R.id.logo_container);
        right_btn_play.setOnClickListener(this);
        title = (TextView) rootView.findViewById(R.id.title);
        mSeekBar = (SeekBar) rootView.findViewById(R.id.pldroidplayer_sb);

        seekBar = (VerticalPageSeekBar) rootView.findViewById(R.id.pldroidplayer_seekBar_pl);
        dialog = (TextView) rootView.findViewById(R.id.pldroidplayer_dialog_pl);
        dateTitle = (TextView) rootView.findViewById(R.id.dateTitle);
        seekBar.setOnSeekBarChanListener(new VerticalPageSeekBar.OnSeekBarChanListener() {
            public void onProgressChanged(VerticalPageSeekBar VerticalSeekBar, int progress, boolean fromUser) {


                // Progress 0 would make div divide by zero. The label then keeps its last value and
                // scaleNum is 0, the base size.
                if (progress != 0) {
                    // The factor is 2 divided by max/progress. With a max of 100: progress 50
                    // gives div 2.0 and num 1.0 ("放大1.0倍"); progress 100 gives 2.0; progress 10
                    // gives 0.2.
                    int max = seekBar.getMax();
                    double div = div(max, progress, 5);
                    double num = 2 / div;
                    String result = String.format(Locale.US, "%.1f", num);
                    dialog.setText("放大" + result + "倍");
                    scaleNum = result;
                } else {
                    scaleNum = "0";
                }
            }

            public void onStartTrackingTouch(VerticalPageSeekBar VerticalSeekBar) {
                dialog.setVisibility(View.VISIBLE);
            }

            public void onStopTrackingTouch(VerticalPageSeekBar VerticalSeekBar) {
                // Falls back to the surface's present size when onResize has not set a base yet.
                if (beginWidth == 0 || beginHeight == 0) {
                    beginWidth = mSurfaceView.getWidth();
                    beginHeight = mSurfaceView.getHeight();
                }

                // With no measured size there is nothing to scale from, so the slider snaps back
                // to zero and its label goes.
                if (beginHeight == 0 || beginWidth == 0) {
                    seekBar.setProgress(0);
                    dialog.setVisibility(View.GONE);
                    return;
                }
                dialog.setVisibility(View.GONE);
                // Scales from the base size, not the current size, so repeated releases do not
                // compound. Example: base 640x360 with scaleNum "1.0" gives 1280x720; "0" restores
                // 640x360.
                if (scaleNum != null) {
                    double v = 0;
                    try {
                        v = Double.parseDouble(scaleNum);
                    } catch (Exception e) {

                    }
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
                    layoutParams.width = (int) (beginWidth * (v + 1));
                    layoutParams.height = (int) (beginHeight * (v + 1));
                    mSurfaceView.setLayoutParams(layoutParams);
                }

            }
        });

        // Only onStopTrackingTouch acts on this bar, so playback seeks once per release.
        mSeekBar.setOnSeekBarChangeListener(this);
        mButtonStart.setOnClickListener(this);

        mLoadingView = rootView.findViewById(R.id.pldroidplayer_LoadingView);


        //Video view
        mSurfaceView = (SurfaceView) rootView.findViewById(R.id.pldroidplayer_SurfaceView);
        mSurfaceView.setOnClickListener(this);
        framelayout = (FrameLayout) rootView.findViewById(R.id.pldroidplayer_framelayout);
        framelayout.setOnClickListener(this);
        logo_container.setOnClickListener(this);
        imShowLoading = (ImageView) rootView.findViewById(R.id.pldroidplayer_iv_show_loading);


        // The loading animation runs from the start until onPrepared or a buffering-end or
        // render-start event hides it.
        showPlayLoading();


        holder = mSurfaceView.getHolder();
        // Player creation is driven by this callback: prepare runs from surfaceCreated, not from
        // this method.
        holder.addCallback(mCallback);

        // Fits the video inside the container and keeps its aspect ratio by dividing both sides by
        // the larger ratio. Example: a 1920x1080 video in a 960x960 container gives ratios 2.0 and
        // 1.125, so the surface becomes 960x540.
        videoContainer.setOnResizeListener(new VideoContainer.ResizeListener() {
            @Override
            public void onResize(int width, int height) {
                if (mMediaPlayer != null) {
                    int videoWidth = mMediaPlayer.getVideoWidth();
                    int videoHeight = mMediaPlayer.getVideoHeight();
                    if (videoWidth != 0 && videoHeight != 0) {
                        float mw = (float) videoWidth / width;
                        float mh = (float) videoHeight / height;
                        float max = Math.max(mw, mh);
                        final int w = (int) Math.ceil(videoWidth / max);
                        final int h = (int) Math.ceil(videoHeight / max);

                        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
                        if (layoutParams == null) {
                            return;
                        }
                        // Skips the layout change when the surface already has the fitted size, so
                        // repeated resize reports do not relayout again.
                        if (layoutParams.width == w && layoutParams.height == h) {
                            return;
                        }
                        // The new size is applied through the handler, outside the resize
                        // callback, and it also becomes the zoom base.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);

                                beginWidth = w;
                                beginHeight = h;
                                layoutParams.gravity = Gravity.CENTER;
                                mSurfaceView.setLayoutParams(layoutParams);
                            }
                        });
                    }
                    // Any resize while a player exists resets the zoom slider to 0 and hides its
                    // label, even when the video size is still unknown.
                    seekBar.setProgress(0);
                    dialog.setVisibility(View.GONE);
                }
            }
        });


        return rootView;
    }

    /**
     * Shows or hides the controller. The action bar follows it only when isShowProgress is set,
     * and the zoom slider only when isCanMove is set.
     */
    private void toggleController() {
        if (mMediaController.getVisibility() == View.VISIBLE) {
            mMediaController.setVisibility(View.GONE);

            if (isShowProgress){
                actionBar.setVisibility(View.GONE);
            }
            if (isCanMove){
                seekBar.setVisibility(View.GONE);
            }

        } else {
            mMediaController.setVisibility(View.VISIBLE);
            if (isShowProgress){
                actionBar.setVisibility(View.VISIBLE);
            }
            if (isCanMove){
                seekBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Argument keys read here: videoPath, name, isHaveMore, isShowScale, isShowProgress,
        // isZoom and mediaCodec.
        mVideoPath = getArguments().getString("videoPath");
        String name = getArguments().getString("name");
        isHaveMore = getArguments().getBoolean("isHaveMore", true);
        isShowScale = getArguments().getBoolean("isShowScale", true);
        isShowProgress = getArguments().getBoolean("isShowProgress", false);
        boolean isCanZoom = getArguments().getBoolean("isZoom");

        if (isShowProgress){
            actionBar.setVisibility(View.VISIBLE);
        }else{
            actionBar.setVisibility(View.GONE);
        }

        title.setText(name);

        if (isHaveMore) {
            left_btn_play.setVisibility(View.VISIBLE);
            right_btn_play.setVisibility(View.VISIBLE);
        } else {
            left_btn_play.setVisibility(View.GONE);
            right_btn_play.setVisibility(View.GONE);
        }

        if (isShowScale){
            screenImage.setVisibility(View.VISIBLE);
        }else{
            screenImage.setVisibility(View.GONE);
        }

        // Must run before the live-stream check and the touch-listener install below, since both
        // read isCanMove.
        if (isCanZoom) {
            showZoomBar();
        } else {
            hideZoomBar();
        }

        // For live paths the zoom slider's visibility is fixed here, because toggleController
        // never runs for them.
        if (isLiveStreaming(mVideoPath)) {
            if (isCanMove) {
                seekBar.setVisibility(View.VISIBLE);
            } else {
                seekBar.setVisibility(View.GONE);
            }
        }

        if (isCanMove) {

            // Drag handler for the surface. ACTION_DOWN stores the finger's offset from the
            // surface margins, so the surface follows the finger without jumping. Example: a
            // finger at raw x 500 with leftMargin 100 gives _xDelta 400, and moving to 560 sets
            // leftMargin 160.
            framelayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Touches are consumed until the video size is known
                    if (!isVideoLoadFinish) {
                        return true;
                    }
                    final int X = (int) event.getRawX();
                    final int Y = (int) event.getRawY();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            startX = (int) event.getRawX();
                            startY = (int) event.getRawY();
                            FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
                            _xDelta = X - lParams.leftMargin;
                            _yDelta = Y - lParams.topMargin;
                            isCan = false;

                            break;
                        case MotionEvent.ACTION_UP:
                            isCan = false;
                            // An up event after more than 50 px of horizontal travel is consumed,
                            // so the drag does not also count as a tap that toggles the
                            // controller. Vertical travel is not checked.
                            if (startX - event.getRawX() > 50 || event.getRawX() - startX > 50) {
                                return true;
                            }

                            break;
                        case MotionEvent.ACTION_MOVE:
                            // getGestures updates mTouchMode first; only LEFT, RIGHT, UP and DOWN
                            // move the surface.
                            getGestures(event);
                            if (mTouchMode == UP || mTouchMode == LEFT || mTouchMode == RIGHT
                                    || mTouchMode == DOWN) {
                                if (!isCan) {
                                    // When the previous mode was also directional the surface
                                    // moves at once. After a pinch, long press or no mode, it
                                    // moves only if the last move event is more than 2 s old.
                                    if (beforeTouchMode == UP || beforeTouchMode == LEFT || beforeTouchMode == RIGHT
                                            || beforeTouchMode == DOWN) {
                                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
                                        layoutParams.leftMargin = X - _xDelta;
                                        layoutParams.topMargin = Y - _yDelta;
                                        mSurfaceView.setLayoutParams(layoutParams);
                                        mSurfaceView.postInvalidate();
                                    } else {

                                        if ((System.currentTimeMillis() - beforeTime) > 2 * 1000) {
                                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
                                            layoutParams.leftMargin = X - _xDelta;
                                            layoutParams.topMargin = Y - _yDelta;
                                            mSurfaceView.setLayoutParams(layoutParams);
                                            mSurfaceView.postInvalidate();
                                        }

                                    }
                                }
                            }
                            // Updated on every move event, including those that did not drag.
                            beforeTime = System.currentTimeMillis();
                            break;
                    }

                    // Returning false lets the view's own handling, including its click, go on.
                    return false;
                }
            });

        }


        // prepare reads mAVOptions, so it must exist before the surface is created.
        mAVOptions = new AVOptions();

        if (isLiveStreaming(mVideoPath)) {
        }
        // Without a "mediaCodec" argument the player uses software decoding.
        int codec = getArguments().getInt("mediaCodec",
                AVOptions.MEDIA_CODEC_SW_DECODE);
        mAVOptions.setInteger(AVOptions.KEY_MEDIACODEC, codec);

        // Set to 0; mOnPreparedListener starts playback itself by calling start.
        mAVOptions.setInteger(AVOptions.KEY_START_ON_PREPARED, 0);

        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested with no listener and given up in onDestroy.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);


        initControllerParam();
    }


    public static final float SCALE_MAX = 4.0f;

    /**
     * Gesture codes that getGestures stores in mTouchMode.
     */
    public static final int PRESS = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int UP = 4;
    public static final int DOWN = 5;
    public static final int LONG_PRESS = 6;
    public static final int AMPLIFICATION = 7;
    public static final int NARROW = 8;
    // 模式（拖动/放大/缩小）
    private int mTouchMode;
    /**
     * The mode from the previous getGestures call, copied before the new one is worked out.
     */
    private int beforeTouchMode;
    // 两个手指的开始距离
    private float mFingerSpace;
    /**
     * Last single-finger sample point, moved on each accepted sample.
     */
    private float mStartX, mStartY;
    // 防抖动（每50毫秒才做一次有效缩放）
    private long mStartTime;

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void getGestures(MotionEvent event) {
        beforeTouchMode = mTouchMode;
        if (event.getPointerCount() >= 2) {
            // 计算两指间的距离
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            float value = (float) Math.sqrt(x * x + y * y);

            if (mFingerSpace == 0) {
                mFingerSpace = value;
            } else {
                // 每50毫秒才做一次有效缩放
                if (System.currentTimeMillis() - mStartTime > 50) {
                    float fingerDistanceChange = value - mFingerSpace;
                    if (Math.abs(fingerDistanceChange) > MIN_MOVE_DISTANCE) {
                        // 放大
                        if (value / mFingerSpace > 1.0f) {
                            mTouchMode = AMPLIFICATION;
                        } // 缩小
                        else {
                            mTouchMode = NARROW;
                        }
                        mStartTime = System.currentTimeMillis();
                        mFingerSpace = value;
                    }
                }
            }

        } else {
            float offsetX = Math.abs(event.getX() - mStartX);
            float offsetY = Math.abs(event.getY() - mStartY);

            if ((System.currentTimeMillis() - mStartTime) > 10000
                    && Math.abs(offsetX) < MIN_MOVE_DISTANCE
                    && Math.abs(offsetY) < MIN_MOVE_DISTANCE) {
                mTouchMode = LONG_PRESS;
            } else if (System.currentTimeMillis() - mStartTime > 50) {
                // 每50毫秒才做一次有效拖动
                float xDistance = event.getX() - mStartX;
                float yDistance = event.getY() - mStartY;
                if (Math.abs(xDistance) > Math.abs(yDistance)) {
                    if (xDistance > 0) {
                        mTouchMode = RIGHT;
                    } else {
                        mTouchMode = LEFT;
                    }
                } else {
                    if (yDistance > 0) {
                        mTouchMode = DOWN;
                    } else {
                        mTouchMode = UP;
                    }
                }
                mStartTime = System.currentTimeMillis();
                mStartX = event.getX();
                mStartY = event.getY();
            }
        }
    }


    /**
     * Splits milliseconds into days, hours, minutes and seconds, then prints [hh:]mm:ss. Hours
     * appear only when above 0, and days are dropped. Example: 3,725,000 ms gives "01:02:05",
     * 65,000 gives "01:05", and 90,000,000 (25 h) gives "01:00:00".
     */
    public String formatTime(Long ms) {
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        Long day = ms / dd;
        Long hour = (ms - day * dd) / hh;
        Long minute = (ms - day * dd - hour * hh) / mi;
        Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
        Long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;

        StringBuffer sb = new StringBuffer();
        if (hour > 0) {
            if (hour >= 10) {
                sb.append(hour + ":");
            } else {
                sb.append("0" + hour + ":");
            }
        }
        if (minute >= 0) {
            if (hour <= 0) {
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
            if (hour <= 0) {
                sb.append("00:");
            } else {
                sb.append("00");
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
     * The first progress tick comes after 1 s. Live paths get no progress loop, so their time
     * label is never filled.
     */
    private void initControllerParam() {
        if (!isLiveStreaming(mVideoPath)) {
            mHandler.postDelayed(mSeekBarRunnable, 1000);
        }
    }

    /**
     * Reposts itself every second even while the player is null; only onDestroy stops it. Progress
     * is a percent of the duration: 30,000 ms of 120,000 gives 25.
     */
    private Runnable mSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null) {
                long duration = mMediaPlayer.getDuration();
                long currentPosition = mMediaPlayer.getCurrentPosition();
                dateTitle.setText(formatTime(currentPosition) + "/" + formatTime(duration));

                if (duration > 0 & currentPosition > 0) {
                    // 避免触碰SeekBar和播放进度更新之间发送冲突
                    if(framelayout instanceof CustomFrameLayout){
                        // This check applies only when framelayout is a CustomFrameLayout; a plain
                        // FrameLayout always takes the update.
                        if (((CustomFrameLayout) framelayout).getTouchType() != CustomFrameLayout.TOUTYPE_Horizontal) {
                            mSeekBar.setProgress((int) (100L * currentPosition / duration));

                        }
                    }else{
                        mSeekBar.setProgress((int) (100L * currentPosition / duration));
                    }

                }


                // Refreshed each tick, so the icon follows play-state changes not made through the
                // button.
                updateStartButtonDrawable();
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Does nothing for live paths, so their button keeps its layout icon.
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

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // release runs first, then the pending tasks are removed so none runs later.
        // reconnectRunnable in particular calls into mMediaPlayer, which release sets to null.
        release();

        ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);

        mHandler.removeCallbacks(mLoadingTimeoutRunnable);
        mHandler.removeCallbacks(reconnectRunnable);
        mHandler.removeCallbacks(mSeekBarRunnable);
        hidePlayLoading();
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
     * display in prepare.
     */
    public void releaseWithoutStop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    /**
     * Stops, frees and nulls the player, so a later prepare builds a new one.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Ties the player to the surface's life: created leads to prepare, changed stores the size,
     * destroyed detaches the display.
     */
    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            prepare();
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            mSurfaceWidth = width;
            mSurfaceHeight = height;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            releaseWithoutStop();
        }
    };

    /**
     * Reuses an existing player by giving it the new holder. Otherwise it builds one, attaches
     * every listener before prepareAsync and starts preparing. Exceptions are only logged, and a
     * player assigned before a throw stays in mMediaPlayer.
     */
    private void prepare() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        } else {
            try {
                mMediaPlayer = new PLMediaPlayer(mAVOptions);
                mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
                mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
                mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
                mMediaPlayer.setOnErrorListener(mOnErrorListener);
                mMediaPlayer.setOnInfoListener(mOnInfoListener);
                mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
                // A partial wake lock keeps the CPU running during playback.
                mMediaPlayer.setWakeMode(mContext.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                mMediaPlayer.setDataSource(mVideoPath);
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
     * Fits the video inside the surface size from surfaceChanged using the same larger-ratio rule
     * as onResize. Example: a 1080x720 video on a 540x960 surface gives ratios 2.0 and 0.75, so
     * the surface becomes 540x360.
     */
    private PLMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLMediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(PLMediaPlayer mp, int width, int height) {
            if (width == 0 || height == 0){
                return;
            }
            // 按比例缩放视频以适应 SurfaceView 尺寸
            float mw = (float) width / mSurfaceWidth;
            float mh = (float) height / mSurfaceHeight;
            float max = Math.max(mw, mh);

            int w = (int) Math.ceil(width / max);
            int h = (int) Math.ceil(height / max);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
            layoutParams.gravity = Gravity.CENTER;
            mSurfaceView.setLayoutParams(layoutParams);
            // Unlocks the drag handler now that the surface has a video-based size.
            isVideoLoadFinish = true;
        }
    };

    /**
     * Starts playback, hides the loading view and cancels any pending reconnect, since preparing
     * succeeded.
     */
    private PLMediaPlayer.OnPreparedListener mOnPreparedListener = new PLMediaPlayer.OnPreparedListener() {
        public void onPrepared(PLMediaPlayer mp) {
            Log.i(TAG, "On Prepared !");
            mMediaPlayer.start();
            mIsStopped = false;
            mLoadingView.setVisibility(View.GONE);
            hidePlayLoading();

            mHandler.removeCallbacks(reconnectRunnable);
        }
    };

    /**
     * When buffering starts, loading is shown and a timeout is armed: 10 s for live paths, 60 s
     * otherwise. If buffering has not ended by then, the timeout calls retry. Buffering end and
     * render start cancel both the timeout and any queued reconnect.
     */
    private PLMediaPlayer.OnInfoListener mOnInfoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
            switch (what) {
                case PLMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    mLoadingView.setVisibility(View.VISIBLE);
                    showPlayLoading();

                    mHandler.removeCallbacks(mLoadingTimeoutRunnable);
                    mHandler.removeCallbacks(reconnectRunnable);
                    mHandler.postDelayed(mLoadingTimeoutRunnable,
                            isLiveStreaming(mVideoPath) ? 10 * 1000 : 60 * 1000);
                    break;
                case PLMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    mLoadingView.setVisibility(View.GONE);
                    hidePlayLoading();
                    mHandler.removeCallbacks(mLoadingTimeoutRunnable);
                    mHandler.removeCallbacks(reconnectRunnable);
                    break;
                case PLMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    mLoadingView.setVisibility(View.GONE);
                    hidePlayLoading();
                    mHandler.removeCallbacks(mLoadingTimeoutRunnable);
                    mHandler.removeCallbacks(reconnectRunnable);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private PLMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer mp, int percent) {
            Log.d(TAG, "onBufferingUpdate: " + percent + "%");
        }
    };

    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer mp) {
            // Completion also goes through retry, so a finished video reloads from the same path
            // after 4 s and onPrepared starts it again.
            Log.d(TAG, "播放完毕!");
            retry();
        }
    };

    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            Log.e(TAG, "Error happened, errorCode = " + errorCode);
            // Every error code takes the same path: reconnect after 4 s.
            switch (errorCode) {
                default:
                    retry();
                    break;
            }
            return true;
        }
    };

    private AVOptions mAVOptions;

    /**
     * Removing before posting keeps at most one reconnect pending; each call pushes it back to 4 s
     * from now.
     */
    private void retry() {
        mHandler.removeCallbacks(reconnectRunnable);
        mHandler.postDelayed(reconnectRunnable, 4 * 1000);
    }

    private boolean isLiveStreaming(String path) {
        if (path == null || path.trim().equals("")) {
            return false;
        }
        return (path.startsWith("rtmp://")) || (path.startsWith("http://") && path.endsWith(".m3u8"));
    }

    /**
     * Resets the player and prepares the same path again, and onPrepared restarts playback. An
     * IOException schedules another try 4 s later, so attempts repeat until one gets through; the
     * toast shows only when no exception was thrown.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                mMediaPlayer.reset();
                mMediaPlayer.setDisplay(holder);
                mMediaPlayer.setDataSource(mVideoPath);
                mMediaPlayer.prepareAsync();
                Toast.makeText(mContext, "重连中...", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                retry();
            }
        }
    };

    /**
     * Fires only if buffering outlasts the delay armed in onInfo.
     */
    private Runnable mLoadingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            retry();
        }
    };

    private PLMediaPlayer mMediaPlayer;
    /**
     * Sets the background again before starting, so anim holds the freshly set drawable.
     */
    private void showPlayLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        imShowLoading.setBackgroundResource(R.drawable.pldroidplayer_media_play_loading_pl);
        anim = (AnimationDrawable) imShowLoading.getBackground();
        anim.start();
    }
    /**
     * Stops the drawable held in anim; it is fetched here only when showPlayLoading never ran.
     */
    private void hidePlayLoading() {
        mLoadingView.setVisibility(View.GONE);
        imShowLoading.setBackgroundResource(R.drawable.pldroidplayer_media_play_loading_pl);
        if (anim == null) {
            anim = (AnimationDrawable) imShowLoading.getBackground();
            anim.stop();
        } else {
            anim.stop();
        }

    }

    private Context mContext;

    /**
     * Required before onCreateView, which inflates with this context.
     */
    public void setPluginContext(Context context) {
        this.mContext = context;
    }

    private PLPlayerFragment.OnClickBackListener onClickBackListener;

    /**
     * Called when logo_container is tapped.
     */
    public void setOnClickBackListener(PLPlayerFragment.OnClickBackListener onClickBackListener) {
        this.onClickBackListener = onClickBackListener;
    }

    /**
     * Dispatches by view identity. Taps on framelayout toggle the controller only for non-live
     * paths. The start button flips play and pause, and the side and screen buttons are passed to
     * the host.
     */
    @Override
    public void onClick(View view) {
        if (view == logo_container){
            if (onClickBackListener!= null){
                onClickBackListener.onClickBack();
            }
        }else if (view == framelayout){
            Log.d("dev2", "_onClick");
            if (!isLiveStreaming(mVideoPath)) {
                toggleController();
            }
        }else if (view == mButtonStart) {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    updateStartButtonDrawable();
                } else {
                    mMediaPlayer.start();
                    updateStartButtonDrawable();
                }
            }

        }else if (view == left_btn_play){
            if (onClickVideoListener != null){
                onClickVideoListener.onLeftClickVideo();
            }
        } else if (view == right_btn_play){
            if (onClickVideoListener != null){
                onClickVideoListener.onRightClickVideo();
            }
        } else if (view == screenImage){
            // Only the icon and isScreen change here; the host's onScreenClickVideo does the
            // actual screen change.
            if (!isScreen){
                isScreen = true;
                screenImage.setImageResource(R.drawable.pldroidplayer_icon_review_screen_small);
            } else {
                screenImage.setImageResource(R.drawable.pldroidplayer_icon_screen_review);
                isScreen = false;
            }
            if (onClickVideoListener != null){
                onClickVideoListener.onScreenClickVideo();
            }

        }
    }

    /**
     * Screen-button state, false at start, flipped on each tap.
     */
    private boolean isScreen;

    public interface OnClickBackListener {
        void onClickBack();
    }

    private OnClickVideoListener onClickVideoListener;

    /**
     * Host callbacks for the side buttons, shown only when isHaveMore is set, and for the screen
     * button.
     */
    public interface OnClickVideoListener {
        void onLeftClickVideo();

        void onRightClickVideo();

        void onScreenClickVideo();
    }

    public void setOnClickVideoListener(OnClickVideoListener onClickVideoListener) {
        this.onClickVideoListener = onClickVideoListener;
    }


    /**
     * Left empty, so dragging the bar does not seek; seeking happens on release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Turns the percent into a position: progress 25 with a duration of 120,000 ms seeks to
     * 30,000. A non-positive duration means no seek.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mMediaPlayer != null) {
            int progress = seekBar.getProgress();
            if (mMediaPlayer.getDuration() > 0) {
                mMediaPlayer.seekTo(mMediaPlayer.getDuration() * progress / 100L);
            }
        }
    }

    /**
     * Divides through BigDecimal built from the decimal strings of the doubles and rounds half up
     * to scale digits: div(100, 3, 5) is 33.33333. A negative scale throws
     * IllegalArgumentException, and a zero divisor makes BigDecimal.divide throw
     * ArithmeticException.
     */
    public static double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Only sets the flag; the drag handler is installed only in onActivityCreated, so calling this
     * later does not add it.
     */
    public void showZoomBar() {
        isCanMove = true;
    }

    public void hideZoomBar() {
        isCanMove = false;
    }
}
