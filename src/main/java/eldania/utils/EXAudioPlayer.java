/*
 * Wraps one MediaPlayer at a time behind a singleton that is made lazily. startPlay stops any
 * earlier sound, builds a new player and prepares it asynchronously. The prepared callback starts
 * playback and sets mPrepared, which each query and control method checks before it touches the
 * player. mCompleted marks the end of playback until a seek or a new startPlay clears it.
 */
package eldania.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 播放一个网络（或本地）音频：全局唯一的 MediaPlayer，新的播放会先停掉旧的。
 * Until the sound is prepared, position and duration read 0, pause and continue do nothing and a
 * seek ends at once; after completion continuePlay does nothing (startPlay plays it again). The
 * methods may be called from a timer thread.
 */
public class EXAudioPlayer {

    private static EXAudioPlayer sPlayer;

    public static EXAudioPlayer getInstance() {
        if (sPlayer == null) {
            sPlayer = new EXAudioPlayer();
        }
        return sPlayer;
    }

    /**
     * The current player: null before the first startPlay and after stopPlay.
     */
    private MediaPlayer mMediaPlayer;
    private AudioPlayListener mListener;
    /**
     * True only from the current player's onPrepared until the next error or stopPlay. Whenever it
     * is true, mMediaPlayer is not null.
     */
    private boolean mPrepared;
    private boolean mCompleted;

    private EXAudioPlayer() {
    }

    /**
     * Synchronized on the single instance, so reads from a timer thread do not interleave with
     * startPlay or stopPlay. stopPlay clears mListener, so the new listener has to be stored after
     * it.
     */
    public synchronized void startPlay(String url, AudioPlayListener listener) {
        stopPlay();
        mListener = listener;
        final MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Each callback compares its player with mMediaPlayer and ignores a player that
                // later calls have already replaced or stopped.
                if (mp != mMediaPlayer) {
                    return;
                }
                mPrepared = true;
                mp.start();
                if (mListener != null) {
                    mListener.onStart();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mMediaPlayer) {
                    return;
                }
                mCompleted = true;
                if (mListener != null) {
                    mListener.onComplete();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp != mMediaPlayer) {
                    return true;
                }
                // After an error the player counts as unprepared, so the queries read 0 and the
                // controls do nothing.
                mPrepared = false;
                if (mListener != null) {
                    mListener.onError();
                }
                // Handled here, so no completion follows.
                return true;
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mp == mMediaPlayer && mListener != null) {
                    mListener.onSeekComplete();
                }
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            // A bad address or a wrong state fails here, and the listener hears onError before
            // startPlay returns. The player stays set but never becomes prepared.
            e.printStackTrace();
            if (mListener != null) {
                mListener.onError();
            }
        }
    }

    public synchronized boolean isPlaying() {
        // mPrepared guards the call, so an unprepared or missing player reads as not playing.
        return mPrepared && mMediaPlayer.isPlaying();
    }

    public synchronized int getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    public synchronized int getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public synchronized void seekTo(int msec) {
        if (mPrepared) {
            // Seeking clears the completed mark, so continuePlay can resume after a seek back from
            // the end.
            mCompleted = false;
            mMediaPlayer.seekTo(msec);
        } else if (mListener != null) {
            // Nothing to seek in yet: the seek is over at once.
            mListener.onSeekComplete();
        }
    }

    public synchronized void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public synchronized void continuePlay() {
        if (mPrepared && !mCompleted && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    public synchronized void stopPlay() {
        if (mMediaPlayer != null) {
            try {
                // stop runs only on a prepared player. release runs on any existing player, and
                // the fields are reset even when there is no player.
                if (mPrepared) {
                    mMediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
        mListener = null;
        mPrepared = false;
        mCompleted = false;
    }

    /**
     * 播放状态回调，都在主线程
     */
    public interface AudioPlayListener {
        /** 开始播放 */
        void onStart();

        void onComplete();

        void onError();

        void onSeekComplete();
    }
}
