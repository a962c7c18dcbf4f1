/*
 * Plays one video URL with PLMediaPlayer inside a Fragment. It renders to a SurfaceView and layers
 * a playback controller, a loading animation, a vertical zoom slider and drag gestures over it.
 * onCreateView wires the views and registers mCallback; onActivityCreated then reads the arguments
 * bundle, builds mAVOptions and starts the one-second progress poll. When the surface is created,
 * prepare builds the player and prepares it asynchronously, and onPrepared starts playback.
 * Errors, completion and buffering timeouts all funnel into retry, which reuses the same player
 * after a delay, and onDestroy releases the player and clears the runnables posted to mHandler.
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
import com.pili.pldroid.playerdemo.utils.ScreenUtils;
import com.pili.pldroid.playerdemo.utils.StatuBarUtil;
import com.pili.pldroid.playerdemo.widget.CustomFrameLayout;
import com.pili.pldroid.playerdemo.widget.VerticalPageSeekBar;
import com.pili.pldroid.playerdemo.widget.VideoContainer;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PLPlayerFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	public static final float SCALE_MAX = 4.0f;

	/**
	 * Gesture modes written to mTouchMode by getGestures; the drag handler moves the surface only
	 * for the four direction modes UP, DOWN, LEFT and RIGHT.
	 */
	public static final int UP = 0x4;

	public static final int NARROW = 0x8;

	public static final int DOWN = 0x5;

	public static final int AMPLIFICATION = 0x7;

	public static final int RIGHT = 0x3;

	public static final int LEFT = 0x2;

	/**
	 * Pixel threshold used twice: a pinch must change the finger spacing by more than this, and a
	 * long press needs the finger to stay within it on both axes.
	 */
	private static final float MIN_MOVE_DISTANCE = 15.0F;

	public static final int PRESS = 0x1;

	public static final int LONG_PRESS = 0x6;

	public SurfaceView mSurfaceView;


	protected PLMediaPlayer mMediaPlayer;
	/**
	 * Last surface size reported by surfaceChanged; onVideoSizeChanged fits the video inside it.
	 */
	private int mSurfaceWidth = 0;

	private int mSurfaceHeight = 0;

	private String mVideoPath = null;

	private boolean mIsStopped = false;


	/**
	 * Mirrors the fragment lifecycle: false after onResume, true after onPause.
	 */
	private boolean mIsActivityPaused = true;

	protected View mMediaController;
	protected FrameLayout framelayout;
	/**
	 * Playback progress bar; its progress is treated as a percentage of the duration both when
	 * polled and when the user seeks.
	 */
	protected SeekBar mSeekBar;

	protected View mLoadingView;


	private ImageView mButtonStart;
	private AVOptions mAVOptions;
	/**
	 * One handler carries the progress poll, the loading timeout, the reconnect and the deferred
	 * resize, so onDestroy can cancel them in one place.
	 */
	private Handler mHandler = new Handler();

	private SurfaceHolder holder;

	private static final String TAG = PLPlayerFragment.class.getSimpleName();

	public VideoContainer videoContainer;

	private Context mContext;
	/**
	 * Vertical zoom slider, separate from mSeekBar; dialog shows its current factor while it is
	 * dragged.
	 */
	private VerticalPageSeekBar seekBar;

	private TextView dialog;

	private ImageView logo;
	boolean isCan;
	/**
	 * Offset between the finger's raw position and the surface margins at ACTION_DOWN, so a drag
	 * keeps the surface at the same spot under the finger.
	 */
	private int _xDelta;
	private int _yDelta;
	/**
	 * Raw position at ACTION_DOWN; ACTION_UP compares against it to detect a horizontal swipe.
	 */
	private int startX;
	private int startY;
	private Display display;
	/**
	 * Video height divided by width from the last size change, for example 1080 / 1920 = 0.5625; a
	 * value above 1 means a portrait video.
	 */
	private double videoScale;

	private OnVideoHorizontalListener onVideoHorizontalListener;
	private int mTouchMode;
	private float mFingerSpace;
	private float mStartX;
	private float mStartY;
	private long mStartTime;
	/**
	 * Unzoomed surface size that the zoom slider scales from; set by the resize handler or, if
	 * still zero, from the surface's current size when the slider is released.
	 */
	int beginWidth;


	int beginHeight;
	/**
	 * Zoom factor text from the slider; an unparsable value, such as the initial empty string,
	 * leaves the scale at 0, which means the base size.
	 */
	private String scaleNum = "";
	/**
	 * When true, taps never show or hide the controller.
	 */
	private boolean isCancelTouch = false;

	private boolean isHasActionBar = true;
	private int beforeTouchMode;

	private boolean isARMode;

	/**
	 * Stays false until onVideoSizeChanged fits the video; the drag listener consumes and ignores
	 * every touch until then.
	 */
	private boolean isVideoLoadFinish;

	private RelativeLayout actionBar;

	private TextView dateTitle;
	private TextView title;

	private LinearLayout logo_container;

	private ImageView imShowLoading;

	private AnimationDrawable anim;

	private boolean isFull;
	/**
	 * Time of the previous ACTION_MOVE; a drag that follows a non-directional mode waits until
	 * moves are more than 2000 ms apart.
	 */
	private long beforeTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A player the system recreates was given no plugin context; its activity serves.
		if (mContext == null)
			mContext = getActivity();
		ViewGroup rootView =  (ViewGroup)LayoutInflater.from(mContext)
				.inflate(R.layout.pldroidplayer_activity_media_player, container, false);

		videoContainer = (VideoContainer) rootView.findViewById(R.id.pldroidplayer_video_container);
		mMediaController = rootView.findViewById(R.id.pldroidplayer_media_controller);
		mButtonStart = (ImageView) rootView.findViewById(R.id.pldroidplayer_btn_start);
		mSeekBar = (SeekBar) rootView.findViewById(R.id.pldroidplayer_sb);
		seekBar = (VerticalPageSeekBar) rootView.findViewById(R.id.pldroidplayer_seekBar_pl);
		dialog = (TextView) rootView.findViewById(R.id.pldroidplayer_dialog_pl);
		dateTitle = (TextView) rootView.findViewById(R.id.dateTitle);
		title = (TextView) rootView.findViewById(R.id.title);
		logo_container = (LinearLayout) rootView.findViewById(R.id.logo_container);
		actionBar = (RelativeLayout) rootView.findViewById(R.id.actionBar);
		logo = (ImageView) rootView.findViewById(R.id.logo);



		seekBar.setOnSeekBarChanListener(
				new VerticalPageSeekBar.OnSeekBarChanListener() {

					@Override
					public void onProgressChanged(
							VerticalPageSeekBar VerticalSeekBar, int progress,
							boolean fromUser) {
						// Progress 0 zooms back to the base size and returns early, so the division
						// below never has a zero divisor.
						if (progress == 0) {
							scaleNum = "0";
							return;
						}

						int max = seekBar.getMax();

						// The factor works out to 2 * progress / max. With max 100 and progress
						// 50, div is 2.0 and num is 1.0, so release sizes the surface to twice its
						// base; at progress 100 the factor is 2.0 and the size triples.
						double div = div(max, progress, 5);

						double num = 2 / div;

						String result = String.format(Locale.US, "%.1f", num);

						dialog.setText("放大" + result + "倍");

						scaleNum = result;


					}

					@Override
					public void onStartTrackingTouch(
							VerticalPageSeekBar VerticalSeekBar) {

						dialog.setVisibility(View.VISIBLE);
					}

					@Override
					public void onStopTrackingTouch(
							VerticalPageSeekBar VerticalSeekBar) {
						// If no base size was captured yet, the surface's current size becomes the
						// base; if that is still zero the surface has not been laid out, so the
						// slider snaps back to 0 and nothing is resized.
						if (beginWidth == 0 || beginHeight == 0) {
							beginWidth = mSurfaceView.getWidth();
							beginHeight = mSurfaceView.getHeight();
						}
						if (beginHeight == 0 || beginWidth == 0) {
							seekBar.setProgress(0);
							dialog.setVisibility(View.GONE);
							return;
						}
						dialog.setVisibility(View.GONE);

						if (scaleNum != null) {

							double scale = 0;
							// A parse failure leaves scale at 0, so the surface returns to its
							// base size.
							try {
								scale = Double.parseDouble(scaleNum);
							} catch (Exception e) {

							}

							FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
							// Size is the base times one plus the factor, so factor 0 restores the
							// base size.
							layoutParams.width = (int) (beginWidth * (scale + 1));
							layoutParams.height = (int) (beginHeight * (scale + 1));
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


		holder = mSurfaceView.getHolder();
		holder.addCallback(mCallback);

		//播放器尺寸改变后重新缩放
		videoContainer.setOnResizeListener(new VideoContainer.ResizeListener() {

			@Override
			public void onResize(int width, int height) {
				// Nothing to fit before prepare has created a player or after release.
				if (mMediaPlayer == null) {
					return;
				}
				final int videoWidth = mMediaPlayer.getVideoWidth();
				int videoHeight = mMediaPlayer.getVideoHeight();

				if (videoWidth != 0 && videoHeight != 0) {
					// Fits the video inside the container while keeping its aspect ratio: the
					// larger of the two shrink ratios wins. For a 1280 by 720 video in a 640 by
					// 640 container, ratioW is 2.0 and ratioH 1.125, so ratio is 2.0 and the
					// surface becomes 640 by 360.
					float ratioW = (float) videoWidth / width;
					float ratioH = (float) videoHeight / height;
					float ratio = Math.max(ratioW, ratioH);
					final int w = (int) Math.ceil(videoWidth / ratio);
					final int h = (int) Math.ceil(videoHeight / ratio);
					ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
					// Skips the relayout when the surface already has this size.
					if (null == lp || (lp.width == w && lp.height == h)) {
						return;
					}

					// The new size is applied later on mHandler and also becomes the zoom base, so
					// a later zoom scales from the fitted size.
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
				// Any resize resets the zoom slider, even while the video size is still unknown.
				seekBar.setProgress(0);
				dialog.setVisibility(View.GONE);

			}

		});

		return rootView;
	}


	protected void toggleController() {
		// Controller and action bar hide and show together; the zoom slider follows only when
		// zooming is enabled, and the action bar reappears only if isHasActionBar allows it.
		if (!isCancelTouch) {
			if (mMediaController.getVisibility() == View.VISIBLE) {
				mMediaController.setVisibility(View.GONE);
				actionBar.setVisibility(View.GONE);
				if (isCanMove) {
					seekBar.setVisibility(View.GONE);
				}


			} else {
				mMediaController.setVisibility(View.VISIBLE);
				if (!isHasActionBar) {
					actionBar.setVisibility(View.GONE);
				} else {
					actionBar.setVisibility(View.VISIBLE);
				}
				if (isCanMove) {
					seekBar.setVisibility(View.VISIBLE);
				}

			}
		}
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		WindowManager wm = (WindowManager)
				getActivity().getSystemService(Context.WINDOW_SERVICE);

		display = wm.getDefaultDisplay();



		// getArguments() must return a bundle here; every option below comes from it, with the
		// default given in each call.
		mVideoPath = getArguments().getString("videoPath");

		String name = getArguments().getString("name");
		isCancelTouch = getArguments().getBoolean("isCancelTouch", false);


		boolean isShowProgress = getArguments().getBoolean("isShowProgress", false);

		isHasActionBar = getArguments().getBoolean("isHasActionBar", true);
		boolean isTop = getArguments().getBoolean("isTop", false);

		mSurfaceView.setZOrderOnTop(isTop);
		//判断是否处于AR模式下
		isARMode = getArguments().getBoolean("isARMode", false);
		// AR mode hides the loading view, controller and action bar, but the isShowProgress branch
		// below runs after it and can make the controller and action bar visible again.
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
		// Applied last so that no earlier branch can leave the action bar showing when it is
		// disabled.
		if (!isHasActionBar) {
			actionBar.setVisibility(View.GONE);
		}

		title.setText(name);


		// showZoomBar or hideZoomBar sets isCanMove, which the slider visibility and the touch
		// listener below read; enabling zoom after this method has run installs no drag listener.
		boolean isCanZoom = getArguments().getBoolean("isZoom");
		if(isCanZoom){
			showZoomBar();
		}else{
			hideZoomBar();
		}


		// Live streams keep the status bar; only on-demand playback outside AR mode hides it.
		if (isLiveStreaming(mVideoPath)) {
			if (isCanMove) {
				seekBar.setVisibility(View.VISIBLE);
			} else {
				seekBar.setVisibility(View.GONE);
			}

		} else if (!isARMode) {
			StatuBarUtil.setIsShowStatusBar(false, getActivity());
		}


		if (isCanMove) {
			framelayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes the event, so before the video is sized neither
					// drags nor the click on framelayout take effect.
					if(!isVideoLoadFinish){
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
							// A horizontal travel over 50 px consumes the ACTION_UP, which keeps
							// the framelayout click, and so the controller toggle, from firing
							// after a swipe.
							if (startX - event.getRawX() > 50 || event.getRawX() - startX > 50) {
								return true;
							}

							break;
						case MotionEvent.ACTION_MOVE:
							getGestures(event);
							// Moves the surface by its margins only for directional modes; if the
							// previous mode was a pinch, a long press or none, the move is applied
							// only after more than 2000 ms since the last move event.
							if ((mTouchMode == UP || mTouchMode == LEFT ||
									mTouchMode == RIGHT || mTouchMode == DOWN) && !isCan) {
								if(beforeTouchMode == UP || beforeTouchMode == LEFT || beforeTouchMode == RIGHT || beforeTouchMode == DOWN){
									FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
									layoutParams.leftMargin = X - _xDelta;
									layoutParams.topMargin = Y - _yDelta;
									mSurfaceView.setLayoutParams(layoutParams);
									mSurfaceView.postInvalidate();
								}else{
									if (System.currentTimeMillis() - beforeTime > 2000) {
										FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
										layoutParams.leftMargin = X - _xDelta;
										layoutParams.topMargin = Y - _yDelta;
										mSurfaceView.setLayoutParams(layoutParams);
										mSurfaceView.postInvalidate();
									}
								}


							}

							beforeTime = System.currentTimeMillis();
							break;


					}
					// Returning false lets framelayout's own click handling see the gesture.
					return false;
				}
			});
		}


		// prepare passes this object to the player it creates.
		mAVOptions = new AVOptions();

		if (isLiveStreaming(mVideoPath)) {

		}

		// 1 -> hw codec enable, 0 -> disable
		int codec = getArguments().getInt("mediaCodec", AVOptions.MEDIA_CODEC_SW_DECODE);
		mAVOptions.setInteger(AVOptions.KEY_MEDIACODEC, codec);

		// whether start play automatically after prepared
		mAVOptions.setInteger(AVOptions.KEY_START_ON_PREPARED, 0);


		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// Focus is requested with no listener and abandoned the same way in onDestroy.
		am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		initControllerParam();

	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private void getGestures(MotionEvent event) {
		// Saves the previous mode before deciding a new one; the drag handler compares the two.
		beforeTouchMode=mTouchMode;

		// With two or more fingers only the spacing of the first two matters. The first reading
		// becomes the baseline; later readings at least 50 ms apart set the mode when the spacing
		// moved more than MIN_MOVE_DISTANCE, then become the new baseline.
		if (event.getPointerCount() >= 2) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			float value = (float) Math.sqrt(x * x + y * y);
			if (mFingerSpace == 0) {
				mFingerSpace = value;
			} else if ((System.currentTimeMillis() - mStartTime) > 50) {
				float fingerDistanceChange = value - mFingerSpace;

				if (Math.abs(fingerDistanceChange) > MIN_MOVE_DISTANCE) {
					if (value / mFingerSpace > 1) {
						mTouchMode = AMPLIFICATION;// 放大
					} else {
						mTouchMode = NARROW;// 缩小
					}
					mStartTime = System.currentTimeMillis();
					mFingerSpace = value;
				}
			}
		} else {
			float offsetX = Math.abs(event.getX() - mStartX);
			float offsetY = Math.abs(event.getY() - mStartY);
			// With one finger, more than 10000 ms since the last sample while staying within
			// MIN_MOVE_DISTANCE counts as a long press. Otherwise, after 50 ms, the larger axis of
			// motion picks the direction: dx = 30 and dy = -10 gives RIGHT, and equal distances
			// take the vertical branch.
			if ((System.currentTimeMillis() - mStartTime) > 10000 && Math.abs(offsetX) < MIN_MOVE_DISTANCE &&
					Math.abs(offsetY) < MIN_MOVE_DISTANCE) {

				mTouchMode = LONG_PRESS;// 长按

			} else if ((System.currentTimeMillis() - mStartTime) > 50) {
				float xDistance = event.getX() - mStartX;
				float yDistance = event.getY() - mStartY;
				if (Math.abs(xDistance) > Math.abs(yDistance)) {
					if (xDistance > 0) {
						mTouchMode = RIGHT;// 右移
					} else {
						mTouchMode = LEFT;// 左移
					}
				} else {
					if (yDistance > 0) {
						mTouchMode = DOWN;// 下移
					} else {
						mTouchMode = UP;// 上移
					}
				}

				// The sample point and time reset only when a direction is chosen, so small moves
				// accumulate until 50 ms have passed.
				mStartTime = System.currentTimeMillis();
				mStartX = event.getX();
				mStartY = event.getY();

			}
		}
	}

	public String formatTime(Long ms) {

		// Splits milliseconds into days, hours, minutes and seconds, then prints hours, minutes
		// and seconds with two digits each, with hours shown only when nonzero. For example
		// 3725000 ms gives 01:02:05 and 65000 ms gives 01:05; days are dropped, so 25 hours prints
		// 01:00:00, and a negative input prints 00:00.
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
				sb.append(second + "");

			} else {
				sb.append("0" + second);

			}


		} else {
			sb.append("00");
		}

		return sb.toString();

	}


	private void initControllerParam() {
		// The progress poll starts only for on-demand sources, so for live streams the time text
		// and progress bar never update.
		if (!isLiveStreaming(mVideoPath)) {
			mHandler.postDelayed(mSeekBarRunnable, 1000);
		}
	}


	private void updateStartButtonDrawable() {
		// Live streams keep whatever icon the button already has.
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

		// The status bar is only restored outside AR mode. For live streams and in AR mode it was
		// never hidden.
		if (!isARMode) {
			StatuBarUtil.setIsShowStatusBar(true, getActivity());
		}

		// reconnectRunnable calls the player directly, so its pending run is removed here after
		// release nulls the player; mSeekBarRunnable reposts itself every second until removed
		// here.
		release();
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		am.abandonAudioFocus(null);
		mHandler.removeCallbacks(mLoadingTimeoutRunnable);
		mHandler.removeCallbacks(reconnectRunnable);
		mHandler.removeCallbacks(mSeekBarRunnable);
		hidePlayLoading();

		if (onVideoHorizontalListener != null) {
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
	 * Called when the surface goes away: the player keeps its state but loses its display, and the
	 * next surfaceCreated reattaches the holder through prepare.
	 */
	public void releaseWithoutStop() {
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}

	public void release() {
		// Nulling the field makes the next prepare build a fresh player.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}


	/**
	 * 准备初始化播放器
	 */
	private void prepare() {
		// An existing player, as after releaseWithoutStop, only gets the new surface.
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		} else {
			try {

				mMediaPlayer = new PLMediaPlayer(mAVOptions);
				// Listeners are set before prepareAsync so the prepared and info callbacks reach
				// this fragment.
				if (framelayout instanceof CustomFrameLayout) {
					((CustomFrameLayout) framelayout).setMediaPlayer(mMediaPlayer);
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

	private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			prepare();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// Stored for onVideoSizeChanged.
			mSurfaceWidth = width;
			mSurfaceHeight = height;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			releaseWithoutStop();
		}
	};

	/**
	 * Hook for subclasses: returning true routes video size changes through reSizeSurface, which
	 * uses isFull and videoScale, instead of fitting into the surface size; on that path
	 * isVideoLoadFinish stays false.
	 */
	public boolean isInClass() {

		return false;
	}

	public void onVideoHorizontal() {

	}

	private PLMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLMediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(PLMediaPlayer mp, int width, int height) {


			//高宽比
			videoScale = (height * 1.0) / width;

			Log.d("kk", "onVideoSizeChanged: width:" + width + "...height:" + height);

			if (width > height) {
				if (onVideoHorizontalListener != null) {
				}


			}

			if (isInClass()) {

				reSizeSurface();

			} else {
				if (width == 0 || height == 0) {
					return;
				}
				// Same fit as the container resize: a 1280 by 720 video on a 640 by 640 surface
				// becomes 640 by 360. If surfaceChanged has not run, both sizes are 0, the ratios
				// are infinite and the surface is laid out at 0 by 0.
				float ratioW = (float) width / mSurfaceWidth;
				float ratioH = (float) height / mSurfaceHeight;
				float ratio = Math.max(ratioW, ratioH);
				int w = (int) Math.ceil(width / ratio);
				int h = (int) Math.ceil(height / ratio);
				FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(w, h);
				layout.gravity = Gravity.CENTER;
				mSurfaceView.setLayoutParams(layout);
				// Only after this fit are drag gestures accepted.
				isVideoLoadFinish = true;

			}

		}
	};

	private PLMediaPlayer.OnPreparedListener mOnPreparedListener = new PLMediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(PLMediaPlayer mp) {
			Log.i(TAG, "On Prepared !");
			// Needed because KEY_START_ON_PREPARED is 0; a successful prepare also cancels any
			// reconnect still pending.
			mMediaPlayer.start();
			mIsStopped = false;
			if (!isARMode) {
				mLoadingView.setVisibility(View.GONE);
			}
			hidePlayLoading();

			mHandler.removeCallbacks(reconnectRunnable);
		}
	};

	private PLMediaPlayer.OnInfoListener mOnInfoListener = new PLMediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(PLMediaPlayer mp, int what, int extra) {

			switch (what) {
				// Rendering start and buffering end hide the loading view and cancel both the
				// timeout and any pending reconnect.
				case PLMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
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
					// Buffering arms a timeout of 10 s for live streams and 60 s otherwise; if
					// buffering has not ended by then, mLoadingTimeoutRunnable calls retry.
					mHandler.postDelayed(mLoadingTimeoutRunnable,
							isLiveStreaming(mVideoPath) ? 10 * 1000 : 60 * 1000);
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

	public void onSurfaceClick(SurfaceView surfaceView) {
	}

	private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(PLMediaPlayer mp) {
			Log.d(TAG, "播放完毕!");
			// Completion also reconnects, so after the 4 s delay the same source is prepared again
			// and onPrepared plays it again.
			retry();

		}
	};

	private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(PLMediaPlayer mp, int errorCode) {
			// Error code: PLMediaPlayer.ERROR_CODE_XXX
			Log.e(TAG, "Error happened, errorCode = " + errorCode);
			boolean isNeedReconnect = false;
			// Every error code falls to default, so every error schedules a reconnect.
			switch (errorCode) {
				default:
					isNeedReconnect = true;
					break;
			}
			if (isNeedReconnect) {
				retry();
			}
			return true;
		}
	};

	private Runnable reconnectRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Reuses the same player: reset, then reattach the surface and source before
				// preparing; onPrepared starts playback when preparation completes.
				mMediaPlayer.reset();
				mMediaPlayer.setDisplay(holder);
				mMediaPlayer.setDataSource(mVideoPath);


				mMediaPlayer.prepareAsync();


				if (shouldTip()) {
					Toast.makeText(mContext, "重连中...", Toast.LENGTH_SHORT).show();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failed data source schedules another attempt in 4 s, so failures keep retrying
				// until the callback is removed.
				retry();
			}
		}
	};

	private void retry() {

		// Removing before posting keeps at most one reconnect pending; each call pushes it to 4 s
		// after the latest call.
		mHandler.removeCallbacks(reconnectRunnable);
		mHandler.postDelayed(reconnectRunnable, 4 * 1000);
	}

	protected boolean shouldTip() {

		return true;
	}

	public boolean isLiveStreaming(String url) {
		if (url != null && !url.trim().equals("")) {
			if (url.startsWith("rtmp://")) {
				return true;
			}

			if (url.startsWith("http://")) {
				if (url.endsWith(".m3u8")) {
					return true;
				}
			}
		}

		return false;
	}

	public void showPlayLoading() {
		if (!isARMode) {
			// The background resource is cast to AnimationDrawable and its animation started; in
			// AR mode nothing is shown.
			mLoadingView.setVisibility(View.VISIBLE);
			//设置加载的loading
			imShowLoading.setBackgroundResource(R.drawable.pldroidplayer_media_play_loading_pl);
			anim = (AnimationDrawable) imShowLoading.getBackground();
			anim.start();
		}

	}

	public void hidePlayLoading() {
		if (!isARMode) {
			mLoadingView.setVisibility(View.GONE);
			imShowLoading.setBackgroundResource(R.drawable.pldroidplayer_media_play_loading_pl);

			// Stops the animation started by showPlayLoading, or the current background's
			// animation if none was started yet.
			if (anim == null) {
				anim = (AnimationDrawable) imShowLoading.getBackground();
				anim.stop();
			} else {
				anim.stop();
			}


		}
	}


	private Runnable mSeekBarRunnable = new Runnable() {


		@Override
		public void run() {


			// Runs every second for the fragment's life, whether or not a player exists; it stops
			// only when onDestroy removes it.
			if (mMediaPlayer != null) {
				long duration = mMediaPlayer.getDuration();
				long current = mMediaPlayer.getCurrentPosition();

				dateTitle.setText(formatTime(current) + "/" + formatTime(duration));

				// Progress is a percentage: current 30000 ms of 120000 ms gives 25. Updates pause
				// while CustomFrameLayout reports a horizontal touch.
				if (duration > 0 & current > 0) {

					//触摸类型为1时不更新进度条
					if (framelayout instanceof CustomFrameLayout) {
						if (((CustomFrameLayout) framelayout).getTouchType() != CustomFrameLayout.TOUTYPE_Horizontal) {
							mSeekBar.setProgress((int) (100 * current / duration));
						}
					} else {
						mSeekBar.setProgress((int) (100 * current / duration));
					}


				}
				updateStartButtonDrawable();
			}
			mHandler.postDelayed(this, 1 * 1000);
		}
	};


	/**
	 * Must be called before onCreateView to be used for inflation; the same context also serves
	 * the audio manager and the wake lock.
	 */
	public void setPluginContext(Context context) {
		this.mContext = context;


	}

	public interface OnClickBackListener {

		public void onClickBack();
	}

	private OnClickBackListener onClickBackListener;


	@Override
	public void onClick(View v) {


		// The back area only forwards the click to the registered listener, if any.
		if (v == logo_container) {

			if (onClickBackListener != null) {

				onClickBackListener.onClickBack();

			}

			return;

		}
		if (v == framelayout) {

			onSurfaceClick(mSurfaceView);
			// The controller toggles only for on-demand video outside AR mode; live streams and AR
			// mode still reach onSurfaceClick.
			if (!isLiveStreaming(mVideoPath)) {
				if (!isARMode) {
					toggleController();
				}

			}

			return;
		}

		if (v == mButtonStart) {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					updateStartButtonDrawable();
				} else {
					mMediaPlayer.start();
					updateStartButtonDrawable();
				}
			}
			return;
		}
		if (v == mSurfaceView) {
			onSurfaceClick((SurfaceView) v);
			return;
		}
	}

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
				// Maps percent to time: progress 40 of a 200000 ms video seeks to 80000 ms. No
				// seek happens until the duration is known.
				mMediaPlayer.seekTo(mMediaPlayer.getDuration() * progress / 100);
			}
		}
	}

	/**
	 * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指定 精度，以后的数字四舍五入。
	 *
	 * @param dividend //被除数
	 * @param divisor  //除数
	 * @param scale    //表示表示需要精确到小数点以后几位。
	 * @return 两个参数的商
	 */

	public static double div(double dividend, double divisor, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		}
		// Going through Double.toString gives BigDecimal the shortest decimal form of each double,
		// so div(100, 30, 5) yields 3.33333; a zero divisor makes BigDecimal.divide throw
		// ArithmeticException.
		BigDecimal b1 = new BigDecimal(Double.toString(dividend));
		BigDecimal b2 = new BigDecimal(Double.toString(divisor));
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Read in onActivityCreated for the slider and the drag listener, and by toggleController;
	 * changing it later affects only toggleController.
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
	 * Same toggle as the start button click.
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

	public double getVideoScale() {

		return videoScale;
	}

	private void reSizeSurface() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
		lp.gravity = Gravity.CENTER;
		// In full mode, when ScreenUtils.isScreenChange is true, portrait video takes the display
		// height less the ScreenUtils.getDaoHangLanHeight value, with a width of display height
		// over videoScale. Every other full-mode case takes the display width and a height of
		// width times videoScale minus that value.
		if (isFull) {
			int daoHangLanHeigh = ScreenUtils.getDaoHangLanHeight(getActivity());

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

			// Outside full mode the video fits a square of dp_60_100 pixels: with 300 px, a scale
			// of 1.5 gives 200 by 300 and 0.5625 gives 300 by 168.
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

	public void setIsFull(boolean isFull) {

		this.isFull = isFull;
	}

	//重新加入小surface
	public void reAddSurface() {
		// Runs only when framelayout is empty; the surface is detached from whatever parent holds
		// it and added back.
		if (framelayout.getChildCount() == 0) {
			ViewGroup.LayoutParams beforeLp = mSurfaceView.getLayoutParams();
			int width = beforeLp.width;
			int height = beforeLp.height;
			ViewGroup parent = (ViewGroup) mSurfaceView.getParent();
			if (parent != null) {
				parent.removeView(mSurfaceView);
			}
			// The aspect ratio comes from the surface's current layout size, then the surface is
			// fitted into the dp_60_100 square as in reSizeSurface.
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


	/**
	 * The fragment's onDestroy forwards to the registered listener's onDestroy.
	 */
	public interface OnVideoHorizontalListener {

		public void onHorizontal();

		public void onDestroy();
	}

	public void setOnVideoHorizontalListener(OnVideoHorizontalListener onVideoHorizontalListener) {

		this.onVideoHorizontalListener = onVideoHorizontalListener;
	}

}
