/*
 * Stand-in for the PLDroid player SDK's com.pili.pldroid.player.PLMediaPlayer (a native library
 * that can't be had here): hands everything on to android.media.MediaPlayer. Until the media is
 * prepared, position and duration read 0, a seek is dropped and start() waits for the media to be
 * ready; the "start-on-prepared" option starts playback by itself. A released player calls no
 * listener any more.
 */
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

public class PLMediaPlayer {
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(PLMediaPlayer mp, int percent);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(PLMediaPlayer mp, int width, int height);
    }

    private final AVOptions mOptions;
    private final MediaPlayer mPlayer = new MediaPlayer();
    private boolean mPrepared;
    private boolean mStartPending;
    private boolean mReleased;

    private OnPreparedListener mOnPreparedListener;
    private OnInfoListener mOnInfoListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    /**
     * The PLDroid SDK's constructors also take a Context; this one takes only the options.
     */
    public PLMediaPlayer(AVOptions options) {
        // Of the options, only start-on-prepared is ever read. The mediacodec option, which picks
        // hardware or software decoding in the PLDroid SDK, has no effect here; decoding is left
        // to MediaPlayer.
        mOptions = options != null ? options : new AVOptions();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mReleased) {
                    return;
                }
                mPrepared = true;
                if (mStartPending || mOptions.getInteger(AVOptions.KEY_START_ON_PREPARED, 0) != 0) {
                    mStartPending = false;
                    mPlayer.start();
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(PLMediaPlayer.this);
                }
            }
        });
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return !mReleased && mOnInfoListener != null && mOnInfoListener.onInfo(PLMediaPlayer.this, what, extra);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!mReleased && mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(PLMediaPlayer.this);
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mPrepared = false;
                mStartPending = false;
                // The listener gets MediaPlayer's what code, not one of the PLDroid SDK's error
                // code constants, and extra is dropped.
                return !mReleased && mOnErrorListener != null && mOnErrorListener.onError(PLMediaPlayer.this, what);
            }
        });
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (!mReleased && mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(PLMediaPlayer.this, percent);
                }
            }
        });
        mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (!mReleased && mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(PLMediaPlayer.this, width, height);
                }
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setWakeMode(Context context, int mode) {
        mPlayer.setWakeMode(context, mode);
    }

    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    public void setDisplay(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    public void prepareAsync() {
        mPrepared = false;
        mPlayer.prepareAsync();
    }

    public void start() {
        if (mPrepared) {
            mPlayer.start();
        } else {
            mStartPending = true;
        }
    }

    public void pause() {
        mStartPending = false;
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void stop() {
        mStartPending = false;
        if (mPrepared) {
            mPlayer.stop();
        }
        mPrepared = false;
    }

    public void reset() {
        mPrepared = false;
        mStartPending = false;
        mPlayer.reset();
    }

    public void release() {
        mPrepared = false;
        mStartPending = false;
        mReleased = true;
        mPlayer.release();
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public void seekTo(long ms) {
        if (mPrepared) {
            mPlayer.seekTo((int) ms);
        }
    }

    public long getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }
}
