/*
 * Plays one video stream in a SurfaceView through PLMediaPlayer, with a loading animation, a
 * once-per-second progress readout, a vertical zoom bar and optional drag-to-move of the picture.
 * Set setPluginContext before the view is inflated; onCreateView then wires the views and the
 * surface callback. onActivityCreated reads the fragment arguments and builds the AVOptions, and
 * surface creation calls prepare(), which builds the player from them. Errors, completion and
 * buffering timeouts all go through retry(), which posts a single delayed reconnect on the shared
 * handler. The fragment's own resize, zoom and drag code, and the player's size callback, all
 * write the surface's layout params, so each overwrites the others' result.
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
import com.pili.pldroid.playerdemo.PLPlayerFragment;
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

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NewClassCardPlayFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Pixel threshold used by getGestures both to count a pinch distance change and to tell a
     * still long press from a drag.
     */
    private static final float MIN_MOVE_DISTANCE = 15;

    /**
     * Logs from this fragment appear under PLPlayerFragment's simple name, not this class's.
     */
    private static final String TAG = PLPlayerFragment.class.getSimpleName();
    protected FrameLayout framelayout;
    private Context mContext;
    /**
     * Read from the "isshowloading" argument (default true); when false the loading_layout block
     * is hidden once in onActivityCreated.
     */
    private boolean isshowloading = false;
    private AVOptions mAVOptions;

    private ImageView imShowLoading;

    protected PLMediaPlayer mMediaPlayer;
    public SurfaceView mSurfaceView;
    private SurfaceHolder holder;

    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;

    private String mVideoPath = null;
    private boolean mIsStopped = false;
    private boolean mIsActivityPaused = true;

    /**
     * Polling, buffering timeout, reconnect and resize work are all posted on this one handler, so
     * onDestroy cancels the repeating and delayed ones by removing those runnables from it.
     */
    private Handler mHandler = new Handler();

    public VideoContainer videoContainer;
    private boolean isLooper = false;
    private boolean isHasActionBar = true;
    private boolean isCancelTouch = false;

    protected View mMediaController;
    private RelativeLayout actionBar;
    private ImageView logo;
    private LinearLayout logo_container, loading_layout;
    private TextView title, dateTitle, dialog;
    private ImageView mButtonStart;
    protected SeekBar mSeekBar;
    protected View mLoadingView;
    private VerticalPageSeekBar seekBar;



    /**
     * Finger position minus the surface's left margin at ACTION_DOWN; on each move the margin is
     * set to the new finger X minus this, so the picture follows the finger without jumping.
     */
    private int _xDelta;
    private int _yDelta;
    private boolean isARMode;
    /**
     * Text of the zoom factor last chosen on the vertical zoom bar; it starts empty and is parsed
     * when the user lets go of the bar.
     */
    private String scaleNum = "";


    /**
     * Repeating task that refreshes the time label, the progress bar (0-100) and the play button
     * icon; it is started only for non-live paths by initControllerParam.
     */
    private Runnable mSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null) {
                long duration = mMediaPlayer.getDuration();
                long currentPosition = mMediaPlayer.getCurrentPosition();
                dateTitle.setText(formatTime(currentPosition) + "/" + formatTime(duration));
                // Both values must be positive before dividing; for example position 30000 ms of
                // 120000 ms gives progress 30000*100/120000 = 25.
                if (duration > 0 & currentPosition > 0) {
                    if (framelayout instanceof CustomFrameLayout) {
                        // While the CustomFrameLayout reports a horizontal touch, the bar is left
                        // alone so polling does not overwrite the position being dragged.
                        if (((CustomFrameLayout) framelayout).getTouchType() != CustomFrameLayout.TOUTYPE_Horizontal) {
                            mSeekBar.setProgress((int) (currentPosition * 100 / duration));
                        }
                    } else {

                        mSeekBar.setProgress((int) (currentPosition * 100 / duration));
                    }


                }
                updateStartButtonDrawable();
            }
            // Reposts itself every second even when the player is null, until onDestroy removes
            // it.
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Ties the player to the surface's lifecycle: creation attaches or builds the player,
     * destruction only detaches the display so playback state survives.
     */
    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            prepare();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The surface size is recorded here and used by the video size callback as the area to
            // fit the video into.
            mSurfaceWidth = width;
            mSurfaceHeight = height;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only detaches the display; the player is kept, and the next surfaceCreated
            // reattaches it through prepare's non-null branch.
            releaseWithoutStop();
        }
    };
    private PLPlayerFragment.OnVideoHorizontalListener onVideoHorizontalListener;
    private double videoScale;

    /**
     * Records the video's height-to-width ratio and, outside class mode, shrinks the surface to
     * fit the last reported surface size while keeping the aspect ratio.
     */
    private PLMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(PLMediaPlayer mp, int width, int height) {
            // Height divided by width, for example 1920/1080 ≈ 1.78 for a portrait video;
            // reSizeSurface and getVideoScale read it.
            videoScale = (height * 1D) / width;
            Log.d("kk", "onVideoSizeChanged: width:" + width + "...height:" + height);

            if (width > height) {
                if (onVideoHorizontalListener != null) {
                }

            }

            // isInClass returns false here, so the fit branch below runs unless a subclass
            // overrides it.
            if (isInClass()) {
                reSizeSurface();
            } else {
                if (width != 0 && height != 0) {
                    // The larger ratio decides the scale; a 1280x720 video in a 1080x1920 surface
                    // gives ratios 1.185 and 0.375, so it becomes about 1080x608, centred.
                    float ratioW = (float) width / mSurfaceWidth;
                    float ratioH = (float) height / mSurfaceHeight;
                    float ratio = Math.max(ratioW, ratioH);
                    int scaledWidth = (int) Math.ceil((float) width / ratio);
                    int scaledHeight = (int) Math.ceil((float) height / ratio);
                    FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(scaledWidth, scaledHeight);
                    layout.gravity = Gravity.CENTER;
                    mSurfaceView.setLayoutParams(layout);
                    // Only set on this branch; the drag listener consumes every touch until it is
                    // true.
                    isVideoLoadFinish = true;
                }
            }
        }
    };

    public void onVideoHorizontal() {

    }

    /**
     * Starts playback itself once preparation completes, hides the loading views and cancels any
     * reconnect still pending.
     */
    private PLMediaPlayer.OnPreparedListener mOnPreparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer mp) {
            Log.i(TAG, "On Prepared !");
            mMediaPlayer.start();
            mIsStopped = false;
            if (!isARMode) {
                mLoadingView.setVisibility(View.GONE);
            }
            hidePlayLoading();
            // A successful prepare means the stream works again, so a queued reconnect would only
            // restart it needlessly.
            mHandler.removeCallbacks(reconnectRunnable);
        }
    };

    /**
     * Shows the loading views while buffering and arms a timeout that forces a reconnect if
     * buffering never ends; rendering start or buffering end clears both timers.
     */
    private PLMediaPlayer.OnInfoListener mOnInfoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer mp, int what, int extra) {

            switch (what) {
                case PLMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    if (!isARMode) {
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                    showPlayLoading();
                    // Old timers are cleared first so only one timeout and no stale reconnect are
                    // pending per buffering period.
                    mHandler.removeCallbacks(mLoadingTimeoutRunnable);
                    mHandler.removeCallbacks(reconnectRunnable);

                    long timeout = 60 * 1000;//点播模式下，网络缓冲超时时间
                    if (isLiveStreaming(mVideoPath)) {
                        timeout = 10 * 1000;//直播模式下，网络缓冲超时时间
                    }
                    // On timeout retry() reconnects; live paths give up after 10 s, on-demand
                    // paths after 60 s.
                    mHandler.postDelayed(mLoadingTimeoutRunnable, timeout);
                    break;
                case PLMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    if (!isARMode) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    hidePlayLoading();
                    mHandler.removeCallbacks(mLoadingTimeoutRunnable);
                    mHandler.removeCallbacks(reconnectRunnable);

                    break;
                case PLMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    if (!isARMode) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    hidePlayLoading();
                    mHandler.removeCallbacks(mLoadingTimeoutRunnable);
                    mHandler.removeCallbacks(reconnectRunnable);
                    break;
            }
            return true;
        }
    };

    /**
     * Fired when buffering lasts past its timeout; it only schedules the normal reconnect.
     */
    private Runnable mLoadingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            retry();
        }
    };

    private PLMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new PLMediaPlayer
            .OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer mp, int percent) {
            Log.d(TAG, "onBufferingUpdate: " + percent + "%");
        }
    };

    /**
     * A finished video is reopened through retry(), so playback restarts about 4 s after the end
     * even without looping.
     */
    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer mp) {
            Log.d(TAG, "播放完毕!");
            retry();

        }
    };

    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            // Returning true marks the error handled by this listener.
            Log.e(TAG, "Error happened, errorCode = " + errorCode);
            // every error triggers a reconnect
            retry();
            return true;
        }
    };

    /**
     * Rebuilds playback on the existing player: reset, reattach the display, reload the path and
     * prepare asynchronously; onPrepared then starts it.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                mMediaPlayer.reset();
                mMediaPlayer.setDisplay(holder);
                // Uses the raw mVideoPath, whereas the first prepare goes through the HTTP cache
                // proxy URL.
                mMediaPlayer.setDataSource(mVideoPath);
                mMediaPlayer.prepareAsync();
                if (shouldTip()) {
                    Toast.makeText(mContext, "重连中...", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed reload schedules another attempt, so reconnects repeat every 4 s until
                // one prepares.
                retry();
            }
        }
    };



    /**
     * measure the two point's distance
     */
    private float mFingerSpace;
    /**
     * Gesture codes that getGestures stores in mTouchMode; the drag code only reacts to the four
     * directional ones.
     */
    public static final int PRESS = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int UP = 4;
    public static final int DOWN = 5;
    public static final int LONG_PRESS = 6;
    public static final int AMPLIFICATION = 7;
    public static final int NARROW = 8;
    public static final float SCALE_MAX = 4.0f;
    /**
     * Time of the last accepted gesture sample; getGestures ignores changes within 50 ms of it.
     */
    private long mStartTime;
    private int mTouchMode;
    /**
     * Mode from the previous move event; a drag continues at once only if the previous mode was
     * also directional.
     */
    private int beforeTouchMode;
    private long beforeTime;
    private float mStartX;
    private float mStartY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with mContext, so setPluginContext must have been called before the view is
        // created.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.new_play_classcar_fragment, container, false);
        videoContainer = (VideoContainer) rootView.findViewById(R.id.pldroidplayer_video_container);
        mMediaController = rootView.findViewById(R.id.pldroidplayer_media_controller);
        mButtonStart = (ImageView) rootView.findViewById(R.id.pldroidplayer_btn_start);
        mSeekBar = (SeekBar) rootView.findViewById(R.id.pldroidplayer_sb);
        seekBar = (VerticalPageSeekBar) rootView.findViewById(R.id.pldroidplayer_seekBar_pl);
        dialog = (TextView) rootView.findViewById(R.id.pldroidplayer_dialog_pl);
        dateTitle = (TextView) rootView.findViewById(R.id.dateTitle);
        title = (TextView) rootView.findViewById(R.id.title);
        loading_layout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        logo_container = (LinearLayout) rootView.findViewById(R.id.logo_container);
        actionBar = (RelativeLayout) rootView.findViewById(R.id.actionBar);
        logo = (ImageView) rootView.findViewById(R.id.logo);


        // Vertical zoom bar: while dragging it shows the factor in the dialog, and on release it
        // scales the surface from its baseline size.
        seekBar.setOnSeekBarChanListener(new VerticalPageSeekBar.OnSeekBarChanListener() {
            @Override
            public void onProgressChanged(VerticalPageSeekBar VerticalSeekBar, int progress, boolean fromUser) {

                // Progress 0 gives factor 0 without div, which would divide by zero. The factor is
                // 2 * progress / max; with max 100 and progress 50, div gives 2.0 and the factor
                // is "1.0".
                if (progress != 0) {
                    int max = seekBar.getMax();
                    double div = div(max, progress, 5);
                    double num = 2 / div;
                    String result = String.format(Locale.US, "%.1f", num);
                    dialog.setText("放大" + result + "倍");
                    // Stored as text and parsed again on release, so the surface uses exactly the
                    // one-decimal factor shown.
                    scaleNum = result;
                } else {
                    // Progress 0 means factor 0, which restores the baseline size on release.
                    scaleNum = "0";
                }
            }

            @Override
            public void onStartTrackingTouch(VerticalPageSeekBar VerticalSeekBar) {
                dialog.setVisibility(View.VISIBLE);

            }

            @Override
            public void onStopTrackingTouch(VerticalPageSeekBar VerticalSeekBar) {
                // The baseline is taken lazily from the surface's current size if the resize
                // listener has not recorded one yet.
                if(beginWidth==0||beginHeight==0){
                    beginWidth = mSurfaceView.getWidth();
                    beginHeight = mSurfaceView.getHeight();
                }
                // A surface that has not been laid out has no size to scale, so the bar is reset
                // instead.
                if (beginHeight == 0 || beginWidth == 0) {
                    seekBar.setProgress(0);
                    dialog.setVisibility(View.GONE);
                    return;
                }
                dialog.setVisibility(View.GONE);
                if (scaleNum != null) {
                    double v = 0;
                    try {
                        // The initial empty text fails to parse and leaves v at 0, which restores
                        // the baseline size.
                        v = Double.parseDouble(scaleNum);
                    } catch (Exception e) {

                    }
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
                    // The new size is baseline times (factor + 1); factor 1.0 on a 600x338
                    // baseline gives 1200x676.
                    layoutParams.width = (int) (beginWidth * (v+1));
                    layoutParams.height = (int) (beginHeight * (v+1));
                    mSurfaceView.setLayoutParams(layoutParams);
                }

            }
        });
        mSeekBar.setOnSeekBarChangeListener(this);
        mButtonStart.setOnClickListener(this);

        mLoadingView = rootView.findViewById(R.id.pldroidplayer_LoadingView);
        mSurfaceView = (SurfaceView) rootView.findViewById(R.id.pldroidplayer_SurfaceView);
        mSurfaceView.setOnClickListener(this);
        framelayout = (FrameLayout) rootView.findViewById(R.id.pldroidplayer_framelayout);
        framelayout.setOnClickListener(this);


        logo_container.setOnClickListener(this);
        imShowLoading = (ImageView) rootView.findViewById(R.id.pldroidplayer_iv_show_loading);
        showPlayLoading();

        // The callback is added here, so prepare runs only after the surface exists.
        holder = mSurfaceView.getHolder();
        holder.addCallback(mCallback);
        // When the container resizes, the surface is refitted to the new box with the same fit
        // rule as the video size callback, and zoom is reset.
        videoContainer.setOnResizeListener(new VideoContainer.ResizeListener() {
            @Override
            public void onResize(int width, int height) {
                if (mMediaPlayer != null) {

                    int videoWidth = mMediaPlayer.getVideoWidth();
                    int videoHeight = mMediaPlayer.getVideoHeight();
                    // With no video size known yet nothing is refitted, but the zoom bar is still
                    // reset.
                    if (videoWidth != 0 && videoHeight != 0) {
                        float ratioW = (float) videoWidth / width;
                        float ratioH = (float) videoHeight / height;
                        float ratio = Math.max(ratioW, ratioH);
                        final int w = (int) Math.ceil((float) videoWidth / ratio);
                        final int h = (int) Math.ceil((float) videoHeight / ratio);
                        ViewGroup.LayoutParams layout = mSurfaceView.getLayoutParams();
                        // Returning here when the size already matches skips the refit and also
                        // leaves the zoom bar untouched.
                        if (layout == null || (layout.width == w && layout.height == h)) {
                            return;
                        }
                        // The layout change is posted rather than applied inside the resize
                        // callback, and the fitted size becomes the new zoom baseline.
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
                    seekBar.setProgress(0);
                    dialog.setVisibility(View.GONE);
                }
            }
        });
        return rootView;
    }
    /**
     * Reads the fragment arguments into flags, sets the views' visibility, sets up dragging and
     * player options, takes audio focus and starts progress polling.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        WindowManager wm;
        wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Display size is read later by reSizeSurface for full-screen layout.
        display = wm.getDefaultDisplay();
        mVideoPath = getArguments().getString(
                "videoPath");
        String name = getArguments().getString("name");
        isCancelTouch = getArguments().getBoolean("isCancelTouch", false);
        boolean isShowProgress = getArguments().getBoolean("isShowProgress", false);
        isHasActionBar = getArguments().getBoolean("isHasActionBar", true);
        isLooper = getArguments().getBoolean("islooper", false);
        boolean isTop = getArguments().getBoolean("isTop", false);
        // With "isTop" true the surface is drawn above the window, covering views such as the
        // controller.
        mSurfaceView.setZOrderOnTop(isTop);
        isARMode=getArguments().getBoolean("isARMode",false);
        isshowloading = getArguments().getBoolean("isshowloading", true);
        if (!isshowloading) {
            if (null != loading_layout) {
                loading_layout.setVisibility(View.GONE);
            }
        }
        // AR mode hides loading, controller and action bar, but the isShowProgress block below
        // still sets controller and action bar visibility afterwards.
        if(isARMode){

            mLoadingView.setVisibility(View.GONE);
            mMediaController.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);

        }
        // This block runs after the AR block, so its setting of the controller, back button and
        // action bar is what remains.
        if (isShowProgress) {
            mMediaController.setVisibility(View.VISIBLE);
            logo_container.setVisibility(View.VISIBLE);

            actionBar.setVisibility(View.VISIBLE);
        } else {
            mMediaController.setVisibility(View.GONE);
            logo_container.setVisibility(View.GONE);

            actionBar.setVisibility(View.GONE);
        }
        // A false "isHasActionBar" hides the action bar even when isShowProgress showed it.
        if (!isHasActionBar) {

            actionBar.setVisibility(View.GONE);
        }
        title.setText(name);

        // The "isZoom" argument sets isCanMove, which controls both the zoom bar and whether
        // dragging is set up.
        boolean isCanZoom = getArguments().getBoolean("isZoom");
        if (isCanZoom) {
            showZoomBar();
        } else {
            hideZoomBar();
        }



        // For live paths the zoom bar shows only when zoom is allowed; for on-demand paths the
        // status bar is hidden, and onDestroy shows it again outside AR mode.
        if (isLiveStreaming(mVideoPath)) {
            if (isCanMove) {
                seekBar.setVisibility(View.VISIBLE);

            } else {
                seekBar.setVisibility(View.GONE);

            }
        } else {
            StatuBarUtil.setIsShowStatusBar(false, getActivity());
        }
        // The drag listener is registered only if zoom was allowed at this moment; later
        // showZoomBar calls do not add it.
        if (isCanMove) {
            framelayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Until the video size callback has fitted the surface, every touch is
                    // consumed and ignored.
                    if (isVideoLoadFinish) {
                        final int X = (int) event.getRawX();
                        final int Y = (int) event.getRawY();
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            // Records the touch start for swipe detection and the finger's offset
                            // from the margins; with leftMargin 0 and raw X 300, _xDelta is 300.
                            case MotionEvent.ACTION_DOWN:
                                startX = (int) event.getRawX();
                                startY = (int) event.getRawY();
                                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams)
                                        mSurfaceView.getLayoutParams();
                                _xDelta = X - lParams.leftMargin;
                                _yDelta = Y - lParams.topMargin;
                                isCan = false;
                                break;
                            case MotionEvent.ACTION_UP:
                                isCan = false;
                                // A horizontal travel over 50 px consumes the up event, so a swipe
                                // does not also count as a click; 80 px right returns true here.
                                if (startX - event.getRawX() > 50 || (
                                        event.getRawX()
                                                - startX) > 50) {
                                    return true;

                                }
                                break;

                            case MotionEvent.ACTION_POINTER_DOWN:
                                break;


                            case MotionEvent.ACTION_POINTER_UP:
                                break;


                            // The gesture is classified first; a directional move then shifts the
                            // surface by setting its margins, for example raw X 350 with _xDelta
                            // 300 gives leftMargin 50.
                            case MotionEvent.ACTION_MOVE:
                                getGestures(event);
                                if ((mTouchMode == UP || mTouchMode == LEFT
                                        || mTouchMode == RIGHT || mTouchMode == DOWN)
                                       ) {
                                    if (!isCan) {
                                        // Consecutive directional moves drag continuously.
                                        if (beforeTouchMode == UP || beforeTouchMode == LEFT
                                                || beforeTouchMode == RIGHT || beforeTouchMode == DOWN) {
                                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                                                    mSurfaceView.getLayoutParams();
                                            layoutParams.leftMargin = X - _xDelta;
                                            layoutParams.topMargin = Y - _yDelta;
                                            mSurfaceView.setLayoutParams(layoutParams);
                                            mSurfaceView.postInvalidate();
                                        } else {
                                            // After a pinch or long press, dragging resumes only
                                            // if more than 2000 ms passed since the previous move
                                            // event, which stops the picture from jumping right
                                            // after a pinch.
                                            if (System.currentTimeMillis() - beforeTime > 2000) {
                                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                                                        mSurfaceView.getLayoutParams();
                                                layoutParams.leftMargin = X - _xDelta;
                                                layoutParams.topMargin = Y - _yDelta;
                                                mSurfaceView.setLayoutParams(layoutParams);
                                                mSurfaceView.postInvalidate();
                                            }
                                        }

                                    }

                                }
                                // Stamped on every move, so the 2000 ms gap above is measured
                                // between move events.
                                beforeTime = System.currentTimeMillis();
                                break;
                        }
                        // Returning false lets the frame's own touch handling still run, so taps
                        // still reach onClick.
                        return false;
                    } else { return true; }
                }
            });
        }

        // Decoder comes from the "mediaCodec" argument, defaulting to software decoding.
        mAVOptions = new AVOptions();
        int codec = getArguments().getInt("mediaCodec", AVOptions.MEDIA_CODEC_SW_DECODE);
        mAVOptions.setInteger(AVOptions.KEY_MEDIACODEC, codec);
        // onPrepared starts playback itself, so automatic start after prepare is turned off here.
        mAVOptions.setInteger(AVOptions.KEY_START_ON_PREPARED, 0);

        // Requests music-stream focus without a change listener; onDestroy abandons it.
        AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        manager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager
                .AUDIOFOCUS_GAIN);
        initControllerParam();

    }

    private int startX, startY;
    private boolean isCan;
    int beginWidth, beginHeight;

    /**
     * detect current gesture
     *
     * @param event the motion event
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void getGestures(MotionEvent event) {
        // Records the previous mode first so the caller can compare old and new gestures.
        beforeTouchMode = mTouchMode;
        // With two fingers the distance between them is compared with the last stored distance;
        // the first sample only stores it.
        if (event.getPointerCount() >= 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            float value = (float) Math.sqrt(x * x + y * y);
            if (mFingerSpace == 0) {
                mFingerSpace = value;
            } else {
                // A change counts only after 50 ms and more than 15 px; 200 px growing to 230 px
                // gives AMPLIFICATION and 230 becomes the new reference.
                if (System.currentTimeMillis() - mStartTime > 50) {
                    float changeScale = value - mFingerSpace;
                    if (Math.abs(changeScale) > MIN_MOVE_DISTANCE) {
                        if (value / mFingerSpace > 1) {
                            mTouchMode = AMPLIFICATION;
                        } else {
                            mTouchMode = NARROW;
                        }
                        mStartTime = System.currentTimeMillis();
                        mFingerSpace = value;
                    }
                }
            }
        } else {
            // Offsets are measured in view coordinates from the last accepted sample, while
            // dragging uses raw screen coordinates.
            float offsetX = Math.abs(event.getX() - mStartX);
            float offsetY = Math.abs(event.getY() - mStartY);
            // A finger that has stayed within 15 px for over 10 s since the last accepted sample
            // is a long press.
            if (System.currentTimeMillis() - mStartTime > 10000 && Math.abs(offsetX) < MIN_MOVE_DISTANCE && Math.abs
                    (offsetY) < MIN_MOVE_DISTANCE) {
                mTouchMode = LONG_PRESS;
            } else if (System.currentTimeMillis() - mStartTime > 50) {
                float changeX = event.getX() - mStartX;
                float changeY = event.getY() - mStartY;
                // The dominant axis decides the direction; a change of (20, -5) gives RIGHT, and
                // (3, -40) gives UP.
                if (Math.abs(changeX) > Math.abs(changeY)) {
                    if (changeX > 0) {
                        mTouchMode = RIGHT;
                    } else {
                        mTouchMode = LEFT;
                    }
                } else {
                    if (changeY > 0) {
                        mTouchMode = DOWN;
                    } else {
                        mTouchMode = UP;
                    }
                }
                // Each accepted direction sample becomes the new start point and time, so
                // directions describe recent motion, not the whole drag.
                mStartTime = System.currentTimeMillis();
                mStartX = event.getX();
                mStartY = event.getY();
            }
        }
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss from one hour up; 65000 gives "01:05" and 3725000
     * gives "01:02:05".
     */
    public String formatTime(Long ms) {
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;
        // Whole days are split off and never printed, so 90000000 ms (25 h) shows as "01:00:00".
        Long day = ms / dd;
        Long hour = (ms - day * dd) / hh;
        Long minute = (ms - day * dd - hour * hh) / mi;
        Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
        StringBuffer sb = new StringBuffer();
        // The hour part is written only when it is positive, zero-padded to two digits.
        if (hour > 0) {
            if (hour >= 10) {
                sb.append(hour + ":");
            } else {
                sb.append("0" + hour + ":");
            }
        }

        if (minute >= 0) {
            if (hour > 0) {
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
        } else if (hour <= 0) {
            sb.append("00:");
        } else {
            sb.append("00");
        }
        // Negative seconds fall back to "00"; -5000 ms gives "00:00".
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
     * Progress polling is started only for on-demand paths, since live streams have no useful
     * duration.
     */
    private void initControllerParam() {
        if (!isLiveStreaming(mVideoPath)) {
            mHandler.postDelayed(mSeekBarRunnable, 1000);
        }
    }

    /**
     * Live paths keep whatever icon they have; on-demand paths show stop while playing and play
     * otherwise.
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
     * Tears down in order: status bar restored (outside AR mode), player stopped and released,
     * audio focus dropped, pending runnables cancelled, loading hidden, listener told.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!isARMode) {
            StatuBarUtil.setIsShowStatusBar(true, getActivity());

        }
        release();
        AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        manager.abandonAudioFocus(null);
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
     * Used when the surface goes away: the player keeps its state and only loses its display.
     */
    public void releaseWithoutStop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }

    }

    /**
     * After this the field is null, so a later prepare builds a fresh player.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Reattaches an existing player to the surface, or on first call builds one from mAVOptions,
     * registers all listeners and starts asynchronous preparation.
     */
    private void prepare() {
        // The surface can be destroyed and recreated while the player lives on, so only the
        // display needs rebinding.
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        } else {
            try {
                mMediaPlayer = new PLMediaPlayer(mAVOptions);
                // The custom frame gets the player too, so its own touch handling can use it.
                if (framelayout instanceof CustomFrameLayout) {
                    ((CustomFrameLayout) framelayout).setMediaPlayer(mMediaPlayer);
                }
                mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
                mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
                mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
                mMediaPlayer.setOnErrorListener(mOnErrorListener);
                mMediaPlayer.setOnInfoListener(mOnInfoListener);
                mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
                if (isLooper) {
                    mMediaPlayer.setLooping(true);
                }
                mMediaPlayer.setWakeMode(mContext.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                // The first load goes through the HTTP cache proxy URL for mVideoPath.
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
     * Hook for class mode; when true the video size callback uses reSizeSurface instead of fitting
     * to the surface.
     */
    public boolean isInClass() {
        return false;
    }


    /**
     * Removing first keeps at most one reconnect pending, and each new trigger pushes it back to
     * 4000 ms from now.
     */
    private void retry() {
        mHandler.removeCallbacks(reconnectRunnable);
        mHandler.postDelayed(reconnectRunnable, 4000);
    }

    /**
     * Hook deciding whether a reconnect shows the short toast; true here.
     */
    protected boolean shouldTip() {
        return true;
    }

    public boolean isLiveStreaming(String url) {
        if (url != null && !url.trim().equals("")) {
            if (url.startsWith("rtmp://")) {
                return true;
            } else if (url.startsWith("http://") && url.endsWith(".m3u8")) {
                return true;
            }
        }
        return false;
    }

    private AnimationDrawable anim;

    /**
     * Sets the frame animation as the icon's background and starts it; skipped in AR mode.
     */
    public void showPlayLoading() {
        if (!isARMode) {
            mLoadingView.setVisibility(View.VISIBLE);
            imShowLoading.setBackgroundResource(R.drawable.pldroidplayer_media_play_loading_pl);
            anim = (AnimationDrawable) imShowLoading.getBackground();
            anim.start();
        }
    }

    /**
     * Hides the loading view and stops the animation; skipped in AR mode.
     */
    public void hidePlayLoading() {
        if (!isARMode) {
            mLoadingView.setVisibility(View.GONE);
            imShowLoading.setBackgroundResource(R.drawable.pldroidplayer_media_play_loading_pl);
            if (anim == null) {
                anim = (AnimationDrawable) imShowLoading.getBackground();
                anim.stop();
            } else {
                anim.stop();
            }
        }
    }

    /**
     * Must be called before onCreateView, which inflates with this context; prepare,
     * onActivityCreated and onDestroy also use it.
     */
    public void setPluginContext(Context context) {
        this.mContext = context;
    }


    /**
     * Routes taps: back button to the back listener, frame and surface to the onSurfaceClick hook,
     * start button to play/pause.
     */
    @Override
    public void onClick(View view) {
        if (view == logo_container) {
            if (null != onClickBackListener) {
                onClickBackListener.onClickBack();
            }
        } else if (view == framelayout) {

            onSurfaceClick(mSurfaceView);
            if (!isLiveStreaming(mVideoPath) && isARMode) {
            }
        } else if (view == mButtonStart) {
            // Toggles between pause and start and refreshes the icon at once instead of waiting
            // for the next poll.
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    updateStartButtonDrawable();
                } else {
                    mMediaPlayer.start();
                    updateStartButtonDrawable();
                }
            }
        } else if (view == mSurfaceView) {
            onSurfaceClick((SurfaceView) view);
        }
    }

    /**
     * Pauses only when playing, so repeated calls are harmless; does nothing without a player.
     */
    public void pause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
    }

    /**
     * Starts only when not already playing; does nothing without a player.
     */
    public void start() {
        if (mMediaPlayer != null) {
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            }
        }
    }

    private PLPlayerFragment.OnClickBackListener onClickBackListener;

    public interface OnClickBackListener {
        void onClickBack();
    }

    /**
     * Takes PLPlayerFragment's listener type; the back button calls it when set.
     */
    public void setOnClickBackListener(PLPlayerFragment.OnClickBackListener onClickBackListener) {
        this.onClickBackListener = onClickBackListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeks when the user releases the bar, mapping 0-100 onto the duration.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mMediaPlayer != null) {
            int pos = seekBar.getProgress();
            if (mMediaPlayer.getDuration() > 0) {
                // A duration of 200000 ms and progress 40 seeks to 80000 ms.
                long time = mMediaPlayer.getDuration() * pos / 100;
                mMediaPlayer.seekTo(time);
            }


        }
    }

    /**
     * @param scale 精确到小数点后几位
     */
    public static double div(double v1, double v2, int scale) {

        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // Going through Double.toString gives the decimal the double prints as, not its exact
        // binary value, before dividing.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Result has scale decimal places, rounded half up; div(100, 30, 5) is 3.33333, and a zero
        // divisor makes BigDecimal throw ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Set from the "isZoom" argument via showZoomBar and hideZoomBar; onActivityCreated reads it
     * to show the zoom bar and set up dragging.
     */
    public boolean isCanMove = false;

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
     * Same play/pause toggle as the start button, for subclasses.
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

    /**
     * Hook called on frame and surface taps; empty here.
     */
    public void onSurfaceClick(SurfaceView surfaceView) {

    }

    /**
     * Height-to-width ratio of the last reported video size, 0 before any.
     */
    public double getVideoScale() {
        return videoScale;
    }

    /**
     * Set once the surface has been fitted to the video; gates all drag handling.
     */
    private boolean isVideoLoadFinish;
    private Display display;

    /**
     * Class-mode sizing: full screen fills the display minus the navigation bar height, otherwise
     * the video fits a fixed square box.
     */
    private void reSizeSurface() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        if (isFull) {
            int daoHangLanHeigh = ScreenUtils.getDaoHangLanHeight(getActivity());
            // The check is labelled as landscape; a portrait video there takes full height and a
            // proportional width.
            if (ScreenUtils.isScreenChange(getActivity())) { // 判断是否横屏
                if (videoScale > 1) {
                    // Display height 1080, no navigation bar and ratio 1.78 give about 607x1080.
                    lp.width = (int) (display.getHeight() / videoScale);
                    lp.height = display.getHeight() - daoHangLanHeigh;
                } else {
                    lp.width = display.getWidth();
                    lp.height = (int) ((display.getWidth()) * videoScale) - daoHangLanHeigh;
                }

            } else {
                // In portrait both branches use full width and proportional height.
                if (videoScale > 1) {
                    lp.width = display.getWidth();
                    lp.height = (int) ((display.getWidth()) * videoScale) - daoHangLanHeigh;
                } else {
                    lp.width = display.getWidth();
                    lp.height = (int) ((display.getWidth()) * videoScale) - daoHangLanHeigh;
                }

            }
        } else {
            // Fits the video inside a square of this dimension; with 300 px and ratio 0.5625 the
            // surface is 300x168.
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

    private boolean isFull;

    /**
     * Read by reSizeSurface to choose between full-screen and small-box sizing.
     */
    public void setIsFull(boolean isFull) {
        this.isFull = isFull;
    }

    /**
     * Moves the surface back into the frame and sizes it into the small box, keeping its previous
     * aspect ratio.
     */
    public void reAddSurface() {
        // A frame that already has children is left alone, so repeated calls do nothing.
        if (framelayout.getChildCount() != 0) {
            return;
        }
        ViewGroup.LayoutParams beforeLp = mSurfaceView.getLayoutParams();
        int width = beforeLp.width;
        int height = beforeLp.height;
        ViewGroup parent = (ViewGroup) mSurfaceView.getParent();
        if (parent != null) {

            parent.removeView(mSurfaceView);
        }
        // The ratio comes from the old layout params before the view is moved; 400x800 gives 2.0.
        float scale = (float) (height * 1.0 / width);
        framelayout.addView(mSurfaceView);
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.dp_60_100);
        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        // Taller than wide fits the box height: ratio 2.0 in a 300 px box gives 150x300.
        if (scale > 1) {
            layoutParams.width = (int) (dimensionPixelSize / scale);
            layoutParams.height = dimensionPixelSize;
        } else {
            layoutParams.width = dimensionPixelSize;
            layoutParams.height = (int) (dimensionPixelSize * scale);
        }
        mSurfaceView.setLayoutParams(layoutParams);


    }

    /**
     * Stored for onDestroy, which calls its onDestroy.
     */
    public void setOnVideoHorizontalListener(PLPlayerFragment.OnVideoHorizontalListener onVideoHorizontalListener) {
        this.onVideoHorizontalListener = onVideoHorizontalListener;
    }

    /**
     * Nested callback type; the setter above and the field use PLPlayerFragment's interface
     * instead.
     */
    public interface OnVideoHorizontalListener {
        void onHorizontal();

        void onDestroy();
    }

}
