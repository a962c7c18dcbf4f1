/*
 * Plays one video path, taken from the fragment arguments, with PLMediaPlayer onto a SurfaceView,
 * and wraps it in playback controls, a loading overlay and automatic reconnection.
 * setPluginContext must be called before the view is created, because inflation, audio focus and
 * the wake lock all use that context. The player is created lazily when the surface appears and
 * keeps running across surface loss. Buffering, error and completion callbacks all route through
 * retry(), and a one-second Handler loop drives the time label and progress bar. When zoom is
 * enabled through the arguments, a vertical bar scales the surface and single-finger drags move it
 * inside its container by changing its margins.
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
import com.pili.pldroid.playerdemo.utils.StatuBarUtil;
import com.pili.pldroid.playerdemo.widget.CustomFrameLayout;
import com.pili.pldroid.playerdemo.widget.VerticalPageSeekBar;
import com.pili.pldroid.playerdemo.widget.VideoContainer;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

/**
 * 我是老师播放教室回看fragment
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PLClassReviewPlayerFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private final static String TAG = PLClassReviewPlayerFragment.class.getSimpleName();
    /**
     * Last surface size reported by surfaceChanged; onVideoSizeChanged fits the video into it and
     * the screen toggle compares its two sides.
     */
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;

    /**
     * Read once in onActivityCreated and reused by prepare() and by every reconnect.
     */
    private String mVideoPath = null;
    private boolean mIsStopped = false;

    public VideoContainer videoContainer;
    public SurfaceView mSurfaceView;
    protected View mMediaController;
    protected View mLoadingView;
    private ImageView imShowLoading;
    private ImageView screenImage;
    private RelativeLayout actionBar;
    private FrameLayout screenLayout;
    private LinearLayout logo_container;
    protected SeekBar mSeekBar;
    private TextView title;
    private TextView dateTitle;
    private ImageView mButtonStart;
    private ImageView left_btn_play;
    private ImageView right_btn_play;
    private SurfaceHolder holder;
    //顶部
    private VerticalPageSeekBar seekBar; //拖动条
    private TextView dialog;//拖动提示
    protected FrameLayout framelayout;
    /**
     * Raw screen point of the last ACTION_DOWN, used on ACTION_UP to tell a horizontal swipe from
     * a click.
     */
    private int startX, startY;
    /**
     * Baseline surface size for the zoom bar; each zoom multiplies this value, not the current
     * size, so zoom steps do not compound.
     */
    int beginWidth;
    int beginHeight;
    /**
     * 拖动条放大倍数
     */
    private String scaleNum = "";

    private boolean isHaveMore = true;//是否显示左右按钮

    private boolean isShowScale = true;//是否显示横竖屏切换

    private boolean isShowProgress = false;//是否显示头部

    /**
     * Tracks the full-screen toggle state, which sets both the icon and status-bar visibility.
     */
    private boolean isScreen;

    /**
     * Context injected by setPluginContext and used in place of the fragment's own context for
     * inflation and system services.
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates from the injected context, so the layout resources resolve against it.
        ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.new_ploroidplayer_elearning_activity_layout, container, false);
        videoContainer = (VideoContainer) view.findViewById(R.id.pldroidplayer_video_container);
        mMediaController = view.findViewById(R.id.pldroidplayer_media_controller);
        mButtonStart = (ImageView) view.findViewById(R.id.pldroidplayer_btn_start);
        left_btn_play = (ImageView) view.findViewById(R.id.left_btn_play);
        screenImage = (ImageView) view.findViewById(R.id.screenImage);
        screenLayout = (FrameLayout) view.findViewById(R.id.screenLayout);
        screenLayout.setOnClickListener(this);
        right_btn_play = (ImageView) view.findViewById(R.id.right_btn_play);
        left_btn_play.setOnClickListener(this);
        actionBar = (RelativeLayout) view.findViewById(R.id.actionBar);
        logo_container = (LinearLayout) view.findViewById(R.id.logo_container);
        right_btn_play.setOnClickListener(this);
        title = (TextView) view.findViewById(R.id.title);

        mSeekBar = (SeekBar) view.findViewById(R.id.pldroidplayer_sb);
        seekBar = (VerticalPageSeekBar) view.findViewById(R.id.pldroidplayer_seekBar_pl);
        dialog = (TextView) view.findViewById(R.id.pldroidplayer_dialog_pl);
        dateTitle = (TextView) view.findViewById(R.id.dateTitle);
        seekBar.setOnSeekBarChanListener(new VerticalPageSeekBar.OnSeekBarChanListener() {
            @Override
            public void onProgressChanged(VerticalPageSeekBar VerticalSeekBar, int progress, boolean fromUser) {
                // Progress 0 is handled on its own because div() would divide by zero; scaleNum
                // "0" gives a factor of 1, which is the baseline size.
                if (progress != 0) {
                    int max = seekBar.getMax();
                    //获取百分比
                    double div = div(max, progress, 5);
                    // 2 / (max / progress) equals 2 * progress / max, so the label runs from 0.0
                    // to 2.0; with max 100 and progress 50, div is 2.0 and the label reads 1.0.
                    double num = 2 / div;
                    String result = String.format(Locale.US, "%.1f", num);
                    dialog.setText("放大" + result + "倍");
                    scaleNum = result;
                } else {
                    scaleNum = "0";
                }
            }

            @Override
            public void onStartTrackingTouch(VerticalPageSeekBar VerticalSeekBar) {
                dialog.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(VerticalPageSeekBar VerticalSeekBar) {
                // Falls back to the surface's current size when onResize has not recorded a
                // baseline yet.
                if (beginWidth == 0 || beginHeight == 0) {
                    beginWidth = mSurfaceView.getWidth();
                    beginHeight = mSurfaceView.getHeight();
                }
                //如果视频没加载好，设置后大小会为0
                if (beginHeight != 0 && beginWidth != 0) {
                    dialog.setVisibility(View.GONE);
                    if (scaleNum != null) {
                        // A parse failure, including the initial empty scaleNum, leaves v at 0,
                        // which restores the baseline size.
                        double v = 0;
                        try {
                            v = Double.parseDouble(scaleNum);
                        } catch (Exception e) {

                        }
                        // Reuses the existing params so that any drag margins survive the zoom;
                        // with a 1080x608 baseline and v = 1.0 the surface becomes 2160x1216.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
                        //设置宽
                        layoutParams.width = (int) (beginWidth * (v + 1));
                        //设置高
                        layoutParams.height = (int) (beginHeight * (v + 1));
                        mSurfaceView.setLayoutParams(layoutParams);
                    }
                } else {
                    // While the video has no size yet, the zoom bar is reset to 0 and its label
                    // hidden so neither shows a factor that was never applied.
                    seekBar.setProgress(0);
                    dialog.setVisibility(View.GONE);
                }

            }
        });
        mSeekBar.setOnSeekBarChangeListener(this);
        mButtonStart.setOnClickListener(this);
        mLoadingView = view.findViewById(R.id.pldroidplayer_LoadingView);
        mSurfaceView = (SurfaceView) view.findViewById(R.id.pldroidplayer_SurfaceView);
        mSurfaceView.setOnClickListener(this);
        framelayout = (FrameLayout) view.findViewById(R.id.pldroidplayer_framelayout);
        framelayout.setOnClickListener(this);
        logo_container.setOnClickListener(this);
        imShowLoading = (ImageView) view.findViewById(R.id.pldroidplayer_iv_show_loading);
        showPlayLoading();


        holder = mSurfaceView.getHolder();
        holder.addCallback(mCallback);
        // Fits the video inside the container while keeping its aspect ratio, and re-centres it
        // whenever the container size changes.
        videoContainer.setOnResizeListener(new VideoContainer.ResizeListener() {
            @Override
            public void onResize(int width, int height) {
                if (mMediaPlayer != null) {
                    int videoWidth = mMediaPlayer.getVideoWidth();
                    int videoHeight = mMediaPlayer.getVideoHeight();

                    if (videoWidth != 0 && videoHeight != 0) {
                        // The larger ratio sets the scale, so the video fits both sides; for a
                        // 1280x720 video in a 1080x1920 container the ratio is about 1.185, giving
                        // 1080x608.
                        float ratioW = (float) videoWidth / (float) width;
                        float ratioH = (float) videoHeight / (float) height;
                        float ratio = Math.max(ratioW, ratioH);
                        videoWidth = (int) Math.ceil((float) videoWidth / ratio);
                        videoHeight = (int) Math.ceil((float) videoHeight / ratio);

                        ViewGroup.LayoutParams layout = mSurfaceView.getLayoutParams();
                        // Returns early when the size already matches, which also skips the zoom
                        // reset below.
                        if (layout == null || (layout.width == videoWidth && layout.height == videoHeight)) {
                            return;
                        }
                        final int w = videoWidth;
                        final int h = videoHeight;
                        // Posted so that the new params are applied after the current resize pass;
                        // the runnable also records the fitted size as the new zoom baseline.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(w, h);
                                beginWidth = w;
                                beginHeight = h;
                                layout.gravity = Gravity.CENTER;
                                mSurfaceView.setLayoutParams(layout);
                            }
                        });
                    }
                    // A resize replaces any zoomed size, so the zoom bar returns to 0 to match.
                    seekBar.setProgress(0);
                    dialog.setVisibility(View.GONE);
                }
            }

        });

        return view;
    }

    /**
     * Shows or hides the bottom controller; the top bar follows it only when isShowProgress is
     * set, and the zoom bar only when zoom is enabled.
     */
    protected void toggleController() {
        if (mMediaController.getVisibility() == View.VISIBLE) {
            mMediaController.setVisibility(View.GONE);
            if (isShowProgress) {
                actionBar.setVisibility(View.GONE);
            }
            if (isCanMove)
                seekBar.setVisibility(View.GONE);
        } else {
            mMediaController.setVisibility(View.VISIBLE);
            if (isShowProgress) {
                actionBar.setVisibility(View.VISIBLE);
            }
            if (isCanMove)
                seekBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every configuration value comes from the arguments; getArguments() must be non-null, and
        // the booleans default as shown, with isZoom defaulting to false.
        mVideoPath = getArguments().getString("videoPath");
        String name = getArguments().getString("name");

        isHaveMore = getArguments().getBoolean("isHaveMore", true);

        isShowScale = getArguments().getBoolean("isShowScale", true);

        isShowProgress = getArguments().getBoolean("isShowProgress", false);

        // isZoom only sets isCanMove through showZoomBar or hideZoomBar; the drag listener below
        // is attached solely at this point, so a later showZoomBar call does not enable dragging.
        boolean isCanZoom = getArguments().getBoolean("isZoom");

        if (isShowProgress) {
            actionBar.setVisibility(View.VISIBLE);
        } else {
            actionBar.setVisibility(View.GONE);
        }
        title.setText(name);
        //判断是否显示左右按钮
        if (isHaveMore) {
            left_btn_play.setVisibility(View.VISIBLE);
            right_btn_play.setVisibility(View.VISIBLE);
        } else {
            left_btn_play.setVisibility(View.GONE);
            right_btn_play.setVisibility(View.GONE);
        }
        //是否显示缩放按钮
        if (isShowScale) {
            screenLayout.setVisibility(View.VISIBLE);
            screenImage.setVisibility(View.VISIBLE);
        } else {
            screenImage.setVisibility(View.GONE);
            screenLayout.setVisibility(View.GONE);
        }
        //是否显示操作条
        if (isCanZoom) {
            showZoomBar();
        } else {
            hideZoomBar();
        }

        // For live URLs the zoom bar starts in its final visibility; for other URLs it follows
        // toggleController.
        if (isLiveStreaming(mVideoPath)) {
            if(isCanMove){
                seekBar.setVisibility(View.VISIBLE);
            }else {
                seekBar.setVisibility(View.GONE);
            }
        }
        // Dragging moves the surface by setting its left and top margins from raw screen
        // coordinates.
        if (isCanMove) {
            framelayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 视频未加载完成时消费事件
                    if (!isVideoLoadFinish) {
                        // Touches are swallowed until onVideoSizeChanged has set
                        // isVideoLoadFinish, so no drag starts before the surface has its fitted
                        // size.
                        return true;
                    }
                    final int X = (int) event.getRawX();
                    final int Y = (int) event.getRawY();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            startX = (int) event.getRawX();
                            startY = (int) event.getRawY();

                            FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) mSurfaceView
                                    .getLayoutParams();
                            // Stores the offset between the finger and the current margins, so
                            // that later moves keep the surface at the same spot under the finger.
                            _xDelta = X - lParams.leftMargin;
                            _yDelta = Y - lParams.topMargin;
                            isCan = false;
                            break;
                        case MotionEvent.ACTION_UP:
                            isCan = false;
                            // A horizontal travel over 50 px is consumed, so it does not also
                            // reach the click handler that toggles the controller.
                            if (startX - event.getRawX() > 50 || event.getRawX() - startX > 50) {
                                return true;
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:

                            // Classifies the move before panning; only the four direction modes
                            // move the surface, while pinch and long-press modes do not.
                            getGestures(event);
                            if (mTouchMode == UP || mTouchMode == LEFT
                                    || mTouchMode == RIGHT || mTouchMode == DOWN) {
                                if (!isCan) {
                                    // A move directly after another directional move pans at once.
                                    if (beforeTouchMode == UP || beforeTouchMode == LEFT
                                            || beforeTouchMode == RIGHT || beforeTouchMode == DOWN) {
                                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSurfaceView
                                                .getLayoutParams();
                                        layoutParams.leftMargin = X - _xDelta;
                                        layoutParams.topMargin = Y - _yDelta;
                                        mSurfaceView.setLayoutParams(layoutParams);
                                        mSurfaceView.postInvalidate();
                                    } else {
                                        // After a pinch or long press, panning resumes only when
                                        // more than 2000 ms have passed since the previous move
                                        // event, because beforeTime is refreshed on every move.
                                        if (System.currentTimeMillis() - beforeTime > 2000) {
                                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSurfaceView
                                                    .getLayoutParams();
                                            layoutParams.leftMargin = X - _xDelta;
                                            layoutParams.topMargin = Y - _yDelta;
                                            mSurfaceView.setLayoutParams(layoutParams);
                                            mSurfaceView.postInvalidate();
                                        }
                                    }
                                }

                            }
                            // Runs on every ACTION_MOVE, whether or not the surface moved.
                            beforeTime = System.currentTimeMillis();
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
        // The options must be built here, before the surface callback runs prepare(), because the
        // player is constructed from them.
        mAVOptions = new AVOptions();

        if (isLiveStreaming(mVideoPath)) {
        }
        // The decoder mode comes from the arguments and defaults to software decoding;
        // start-on-prepared is turned off because onPrepared calls start() itself.
        int codec = getArguments().getInt("mediaCodec", AVOptions.MEDIA_CODEC_SW_DECODE);
        mAVOptions.setInteger(AVOptions.KEY_MEDIACODEC, codec);

        // 准备播放 , 设置自动播放 : 不自动播放
        mAVOptions.setInteger(AVOptions.KEY_START_ON_PREPARED, 0);

        final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Audio focus is requested without a listener and abandoned in onDestroy.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        initControllerParam();
    }

    private AnimationDrawable anim;
    /**
     * Resets the overlay background to the loading animation and starts it; the drawable is kept
     * in anim so that hidePlayLoading can stop it.
     */
    private void showPlayLoading(){
        mLoadingView.setVisibility(View.VISIBLE);
        imShowLoading.setBackgroundResource(R.drawable.pldroidplayer_media_play_loading_pl);
        anim = (AnimationDrawable)imShowLoading.getBackground();
        anim.start();
    }

    /**
     * Hides the overlay and stops the loading animation, taking it from the background when anim
     * has not been set yet.
     */
    private void hidePlayLoading(){
        mLoadingView.setVisibility(View.GONE);
        imShowLoading.setBackgroundResource(R.drawable.pldroidplayer_media_play_loading_pl);
        if(anim == null){
            anim = (AnimationDrawable) imShowLoading.getBackground();
            anim.stop();
        }else {
            anim.stop();
        }

    }

    /**
     * Finger distance measured at the last accepted pinch step; 0 means no baseline has been taken
     * yet.
     */
    private float mFingerSpace;//两手指的距离

    /**
     * Time of the last accepted gesture step, used to rate-limit classification to one step per 50
     * ms.
     */
    private long mStartTime;//手指滑动开始时间

    public static final float SCALE_MAX = 4.0f;//当前版本允许的最大放大倍数

    public boolean isCanMove = false;

    /**
     * Cleared on down, up and move and read only before panning, so panning is never blocked by
     * it.
     */
    boolean isCan;

    //禁止触摸计时器
    private long beforeTime;

    /**
     * Mode from the previous getGestures call, so the drag code can see what the gesture changed
     * from.
     */
    private int beforeTouchMode;

    /**
     * Finger-to-margin offsets captured on ACTION_DOWN.
     */
    private int _xDelta;

    private int _yDelta;

    /**
     * 长按
     */
    public static final int LONG_PRESS = 6;
    /**
     * 手势向左操作
     */
    public static final int LEFT = 2;
    /**
     * 手势向右操作
     */
    public static final int RIGHT = 3;

    /**
     * 手势向上操作
     */
    public static final int UP = 4;
    /**
     * 手势向下操作
     */
    public static final int DOWN = 5;

    /**
     * 双指放大
     */
    public static final int AMPLIFICATION = 7;
    /**
     * 双指缩小
     */
    public static final int NARROW = 8;
    /**
     * 是否可以移动图片
     */
    private boolean isVideoLoadFinish;
    /**
     * 手指移动的最小值
     */
    private static final float MIN_MOVE_DISTANCE = 15f;

    /**
     * 图片模式
     */
    private int mTouchMode;

    /**
     * Last sampled view-relative finger position for single-finger direction detection; unlike the
     * panning code, it uses getX and getY rather than raw coordinates.
     */
    private float mStartX;

    private float mStartY;


    protected PLMediaPlayer mMediaPlayer;

    /**
     * 双击
     */
    public static final int PRESS = 1;

    /**
     * 获取手势
     *
     * @param event
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void getGestures(MotionEvent event) {
        // Saves the previous mode before any branch below overwrites it.
        beforeTouchMode = mTouchMode;

        // Two or more pointers are treated as a pinch, using only the first two.
        if (event.getPointerCount() >= 2) {//多点触摸

            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            float distance = (float) Math.sqrt(x * x + y * y);//计算二指距离
            // The first two-finger sample only sets the baseline distance and changes no mode.
            if (mFingerSpace == 0) {
                mFingerSpace = distance;
            } else {
                // A new pinch step needs both 50 ms since the last step and a distance change
                // above 15 px; the baseline then moves to the current distance.
                if (System.currentTimeMillis() - mStartTime > 50) {//延时


                    float change = distance - mFingerSpace;//变化量
                    if (Math.abs(change) > MIN_MOVE_DISTANCE) {//超出最小范围才计算
                        // A distance ratio above 1 means the fingers spread; with a baseline of
                        // 100 px and a current distance of 130 px, the change is 30 and the mode
                        // becomes AMPLIFICATION.
                        if ((distance / mFingerSpace) > 1) {
                            mTouchMode = AMPLIFICATION;
                        } else {
                            mTouchMode = NARROW;
                        }
                        mStartTime = System.currentTimeMillis();
                        mFingerSpace = distance;
                    }
                }

            }
        } else {//单指


            float xDistance = Math.abs(event.getX() - mStartX);
            float yDistance = Math.abs(event.getY() - mStartY);
            //计算单指
            if (System.currentTimeMillis() - mStartTime > 10000 && Math.abs(xDistance) < MIN_MOVE_DISTANCE && Math.abs(yDistance) < MIN_MOVE_DISTANCE) {
                // Long press requires more than 10 s since the last step while the finger stays
                // within 15 px on both axes.
                mTouchMode = LONG_PRESS;
            } else {
                // Directional samples are taken at most every 50 ms, each against the previous
                // sample.
                if (System.currentTimeMillis() - mStartTime > 50) {//延时
                    xDistance = event.getX() - mStartX;//X轴位移距离
                    yDistance = event.getY() - mStartY;//Y轴位移距离

                    // The dominant axis decides the mode; for dx = 30 and dy = -10 it is RIGHT,
                    // and for dx = 5 and dy = -20 it is UP.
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
                    // Moves the reference point and time, so the next direction is measured from
                    // here.
                    mStartTime = System.currentTimeMillis();

                    //记录触摸点坐标


                    mStartX = event.getX();
                    mStartY = event.getY();
                }
            }


        }
    }


    /**
     * logo点击跳转老师端事件
     */
    private PLPlayerFragment.OnClickBackListener onClickBackListener;

    /**
     * Formats milliseconds as MM:SS, or HH:MM:SS when at least one hour remains; 3,725,000 ms
     * gives "01:02:05" and 65,000 ms gives "01:05".
     */
    public String formatTime(Long ms){
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        // Whole days are split off and never printed, so 25 hours (90,000,000 ms) gives
        // "01:00:00".
        Long day = ms / dd;
        Long hour = (ms - day * dd) / hh;
        Long minute = (ms - day * dd - hour * hh) / mi;
        Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
        Long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;

        StringBuffer sb = new StringBuffer();
        // The hour field is written only when positive and is padded to two digits.
        if(hour>0){
            if (hour >= 10) {
                sb.append(hour + ":");
            } else {
                sb.append("0" + hour + ":");
            }
        }
        // Minutes are padded to two digits; for negative input, such as -5000 ms, integer division
        // yields a negative minute and the else branch writes "00:".
        if(minute>=0){
            if (hour <= 0) {
                if(minute>=10){
                    sb.append(minute + ":");
                }else {
                    sb.append("0"+minute+":");
                }
            } else if (minute >= 10) {
                sb.append(minute + ":");
            } else {
                sb.append("0" + minute + ":");
            }
        }else {
            if(hour<=0) {
                sb.append("00:");
            }else {
                sb.append("00");
            }
        }
        // A negative second count prints as "00", so -5000 ms formats as "00:00".
        if(second>=0){
            if(second>=10){
                sb.append(""+second);
            }else {
                sb.append("0"+second);
            }

        }else {
            sb.append("00");
        }


        return sb.toString();
    }

    /**
     * 初始化控条参数
     */
    private void initControllerParam() {
        // The progress loop runs only for non-live URLs; its first tick comes one second after
        // creation.
        if (!isLiveStreaming(mVideoPath)) {
            mHandler.postDelayed(mSeekBarRunnable, 1000);
        }
    }

    /**
     * Shows the stop icon while playing and the play icon otherwise; live URLs leave the button
     * untouched.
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

    private AVOptions mAVOptions;
    private Handler mHandler = new Handler();
    /**
     * Refreshes the time label and progress bar every second, rescheduling itself until onDestroy
     * removes it.
     */
    private Runnable mSeekBarRunnable = new Runnable() {
        @Override
        public void run() {


            if (mMediaPlayer != null) {
                long length = mMediaPlayer.getDuration();
                long position = mMediaPlayer.getCurrentPosition();
                dateTitle.setText(formatTime(position)+"/"+formatTime(length));
                // The label is updated even when both values are 0, but the bar moves only once
                // duration and position are positive.
                if (length > 0 & position > 0) {
                    //如果是单指拖动 则不更新进度条
                    if(framelayout instanceof CustomFrameLayout){
                        // The bar is skipped during a horizontal drag on the custom frame, so the
                        // polled position does not overwrite the user's seek.
                        if(((CustomFrameLayout)framelayout).getTouchType()!=CustomFrameLayout.TOUTYPE_Horizontal){
                            // Progress is a percentage; 30,000 ms of 120,000 ms gives 25.
                            mSeekBar.setProgress((int) (100 * position / length));
                        }
                    }else {
                        mSeekBar.setProgress((int) (100 * position / length));
                    }

                }
                updateStartButtonDrawable();
            }
            // Rescheduled even while no player exists, so the loop keeps running until it is
            // removed.
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onDestroy() {
        // The player is released before callbacks are removed; both happen on the main thread, so
        // no queued reconnect can run in between.
        super.onDestroy();
        release();
        StatuBarUtil.setIsShowStatusBar(true,getActivity());
        // Pairs with the audio focus request made in onActivityCreated.
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
        // Removes every runnable this fragment posts, so none can fire after destruction.
        mHandler.removeCallbacks(mLoadingTimeoutRunnable);
        mHandler.removeCallbacks(reconnectRunnable);
        //关闭所有 handler runable 避免造成内存泄露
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

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks on release of the bar only; 25 percent of a 120,000 ms duration seeks to 30,000
        // ms.
        if (mMediaPlayer != null) {
            int progress = seekBar.getProgress();
            if (mMediaPlayer.getDuration() > 0) {
                long time = progress * mMediaPlayer.getDuration() / 100;
                mMediaPlayer.seekTo(time);
            }
        }
    }


    /**
     * Detaches only the surface, so playback state survives and prepare() can reattach a new
     * surface.
     */
    public void releaseWithoutStop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    /**
     * Stops and frees the player and clears the field, so the next prepare() would build a new
     * one.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Ties the player to the surface lifecycle.
     */
    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // On the first surface this creates the player; on later surfaces it only reattaches
            // the display.
            prepare();
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            mSurfaceWidth = width;
            mSurfaceHeight = height;

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Surface loss keeps the player so that playback can resume on the next
            // surfaceCreated.
            releaseWithoutStop();
        }
    };

    /**
     * An existing player only gets the new holder; otherwise one is built, wired to every listener
     * and prepared asynchronously.
     */
    private void prepare() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        } else {
            try {
                // The custom frame receives the same player instance for its own drag handling.
                mMediaPlayer = new PLMediaPlayer(mAVOptions);
                if(framelayout instanceof CustomFrameLayout){
                    ((CustomFrameLayout)framelayout).setMediaPlayer(mMediaPlayer);
                }

                mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
                mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
                mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
                mMediaPlayer.setOnErrorListener(mOnErrorListener);
                mMediaPlayer.setOnInfoListener(mOnInfoListener);
                mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);

                mMediaPlayer.setWakeMode(mContext.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                mMediaPlayer.setDataSource(mVideoPath);
                mMediaPlayer.setDisplay(holder);
                // Preparation completes in onPrepared; exceptions in this block are only logged.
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
     * Fits the reported video size into the last surface size, keeping its aspect ratio and
     * centring it.
     */
    private PLMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int width, int height) {
            // Zero sizes are ignored, so no division by zero occurs below.
            if (width == 0 || height == 0) {
                return;
            }
            float ratioW = (float) width / (float) mSurfaceWidth;
            float ratioH = (float) height / (float) mSurfaceHeight;
            float ratio = Math.max(ratioW, ratioH);
            int videoWidth = (int) Math.ceil((float) width / ratio);
            int videoHeight = (int) Math.ceil((float) height / ratio);

            // Fresh params drop any drag margins and zoom size, so the surface snaps back to the
            // fitted centre.
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(videoWidth, videoHeight);
            //让图片居中
            layout.gravity = Gravity.CENTER;
            mSurfaceView.setLayoutParams(layout);
            // From here on, the drag listener accepts touches.
            isVideoLoadFinish = true;
        }
    };

    private PLMediaPlayer.OnPreparedListener mOnPreparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer plMediaPlayer) {
            Log.i(TAG, "On Prepared !");
            // Starts playback itself because the options disable start-on-prepared; this also
            // restarts playback after each reconnect.
            mMediaPlayer.start();
            mIsStopped = false;
            mLoadingView.setVisibility(View.GONE);
            hidePlayLoading();
            // A successful prepare cancels any reconnect still queued.
            mHandler.removeCallbacks(reconnectRunnable);

        }
    };

    /**
     * Buffering start shows the loader and arms a timeout; buffering end or first render hides it
     * and cancels both pending runnables.
     */
    private PLMediaPlayer.OnInfoListener mOnInfoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
            switch (what) {
                case PLMediaPlayer.MEDIA_INFO_BUFFERING_START: // 开始缓冲
                    mLoadingView.setVisibility(View.VISIBLE);
                    showPlayLoading();
                    mHandler.removeCallbacks(mLoadingTimeoutRunnable);
                    mHandler.removeCallbacks(reconnectRunnable);
                    // A stall is tolerated for 10 s on live URLs and 60 s otherwise before a
                    // reconnect is scheduled.
                    mHandler.postDelayed(mLoadingTimeoutRunnable, isLiveStreaming(mVideoPath) ? 10 * 1000 : 60 * 1000);
                    break;
                case PLMediaPlayer.MEDIA_INFO_BUFFERING_END: // 缓冲结束
                    mLoadingView.setVisibility(View.GONE);
                    hidePlayLoading();
                    mHandler.removeCallbacks(mLoadingTimeoutRunnable);
                    mHandler.removeCallbacks(reconnectRunnable);
                    break;
                case PLMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: // 开始渲染视频
                    mLoadingView.setVisibility(View.GONE);
                    hidePlayLoading();
                    mHandler.removeCallbacks(mLoadingTimeoutRunnable);
                    mHandler.removeCallbacks(reconnectRunnable);
                    break;

            }
            // Returns true for every info code, including those it does not handle.
            return true;
        }
    };

    /**
     * Reached only when buffering outlasts its timeout.
     */
    private Runnable mLoadingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            retry();

        }
    };

    private PLMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int percent) {
            Log.d(TAG, "onBufferingUpdate: " + percent + "%");

        }
    };
    /**
     * Completion schedules a reconnect, which reopens the source and starts it again from the
     * beginning.
     */
    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            Log.d(TAG, "播放完毕!");
            retry();
        }
    };

    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
            Log.e(TAG, "Error happened, errorCode = " + errorCode);
            retry();
            // Return true means the error has been handled
            return true;
        }
    };

    private boolean mIsActivityPaused = true;

    /**
     * Cancels any pending reconnect before posting a new one, so a burst of errors yields a single
     * reconnect 4 s after the last call.
     */
    private void retry() {
        mHandler.removeCallbacks(reconnectRunnable);
        mHandler.postDelayed(reconnectRunnable, 4 * 1000);
    }

    /**
     * Reuses the same player: reset, reattach surface, set the source again and prepare;
     * onPrepared then starts it.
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
                // A failed reopen schedules another attempt 4 s later.
                retry();
            }
        }
    };

    private boolean isLiveStreaming(String url) {

        if (url == null || url.trim().equals("")) {
            return false;
        }
        if (url.startsWith("rtmp://")) {
            return true;
        }
        if (url.startsWith("http://") && url.endsWith(".m3u8")) {
            return true;
        }
        return false;
    }

    /**
     * Must be called before the view is created.
     */
    public void setPluginContext(Context context) {
        mContext = context;
    }

    /**
     * The listener is fired when the logo area is clicked.
     */
    public void setOnClickBackListener(PLPlayerFragment.OnClickBackListener onClickListener) {
        this.onClickBackListener = onClickListener;
    }

    /**
     * Routes clicks by the view instance; the frame toggles the controller only for non-live URLs.
     */
    @Override
    public void onClick(View v) {
        if (v == logo_container) {
            if (onClickBackListener != null) {
                onClickBackListener.onClickBack();
            }
        } else if (v == framelayout) {
            Log.d("xgw2", "_onClick");
            if (!isLiveStreaming(mVideoPath)) {
                toggleController();
            }
        } else if (v == mButtonStart) {
            // Same pause and resume logic as toggleStart.
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    updateStartButtonDrawable();
                } else {
                    mMediaPlayer.start();
                    updateStartButtonDrawable();
                }
            }
        } else if (v == left_btn_play) {
            if (onClickVideoListener != null) {
                onClickVideoListener.onLeftClickVideo();
            }
        } else if (v == right_btn_play) {
            if (onClickVideoListener != null) {
                onClickVideoListener.onRightClickVideo();
            }
        } else if (v == screenLayout) {
            // Flips full-screen state and its icon; the status bar is hidden while isScreen is
            // true.
            if (!isScreen) {
                isScreen = true;
                screenImage.setImageResource(R.drawable.pldroidplayer_icon_review_screen_small);
            } else {
                screenImage.setImageResource(R.drawable.pldroidplayer_icon_screen_review);
                isScreen = false;
            }
            StatuBarUtil.setIsShowStatusBar(!isScreen, getActivity());
            if (onClickVideoListener != null) {

                // Reports portrait when the surface is not wider than it is tall, using the size
                // last set by surfaceChanged.
                if (mSurfaceWidth <= mSurfaceHeight) {
                    onClickVideoListener.onScreenClickVideo(true);
                } else {
                    onClickVideoListener.onScreenClickVideo(false);
                }
                Log.d("xgw2", "width:" + mSurfaceWidth + "height:" + mSurfaceHeight);
            }
        }
    }

    /**
     * 设置视频为小屏模式 图片
     */
    public void setVideoSmall() {
        // Resets only the flag and icon; the status bar and listener are not touched.
        isScreen = false;
        screenImage.setImageResource(R.drawable.pldroidplayer_icon_screen_review);
    }

    private OnClickVideoListener onClickVideoListener;

    public void setOnClickVideoListener(OnClickVideoListener onClickVideoListener) {
        this.onClickVideoListener = onClickVideoListener;
    }

    /**
     * Callbacks the host implements to switch videos and change orientation.
     */
    public interface OnClickVideoListener {
        //点击左侧监听
        void onLeftClickVideo();
        //点击右侧监听
        void onRightClickVideo();
        //点击横竖屏监听
        void onScreenClickVideo(boolean isPortrait);
    }

    /**
     * Callback for the logo click.
     */
    public interface OnClickBackListener {
        void onClickBack();
    }


    // 除法运算
    public static double div(double v1, double v2, int scale) {
        // A negative scale is rejected; a zero v2 makes BigDecimal.divide throw
        // ArithmeticException.
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }

        // Going through Double.toString keeps the decimal form, so 0.1 becomes exactly 0.1 rather
        // than its binary expansion.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));

        // Rounds half-up to scale digits; div(100, 30, 5) gives 3.33333.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 显示视频操作拖动条
     */
    public void showZoomBar() {
        // Only sets the flag; the bar's visibility changes on the next controller toggle.
        isCanMove = true;

    }

    /**
     * Only clears the flag; the drag listener, if attached, still checks isCanMove only through
     * the controller toggle.
     */
    public void hideZoomBar() {
        isCanMove = false;
    }

    /**
     * Pauses when playing, otherwise starts, then syncs the button icon; it does nothing before
     * the player exists or after release.
     */
    protected void toggleStart() {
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

}
