/*
 * Plays a raw audio resource through one MediaPlayer held by an instance that getInstance creates
 * once and then shares. startPlay releases any earlier player, creates and starts a new one from
 * the resource, then wires the player's prepared, completion, seek and error callbacks to the
 * caller's AudioPlayListener. The pause, resume, seek and query methods act on whichever player is
 * current. They do nothing, or return false or 0, when no player exists, such as after stopPlay or
 * after playback completes.
 */
package com.lantavel.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.RawRes;

public class AudioUtils {

    /**
     * Created on the first getInstance call and kept for the process, so every caller controls the
     * same current player.
     */
    private static AudioUtils sInstance;
    /**
     * The current player. It is null before the first start, after stopPlay, and once playback
     * completes, so every control method checks it first.
     */
    private MediaPlayer mp;
    private String mUrl;

    private Object mLock = new Object();

    private AudioUtils() {

    }

    public static AudioUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AudioUtils();
        }
        return sInstance;
    }

    public String getPlayUrl() {
        return mUrl;
    }


    public boolean isPlaying() {
        boolean playing = false;
        if (sInstance != null && mp != null) {
            // MediaPlayer.isPlaying throws IllegalStateException in some states. The catch turns
            // that into a false result instead of an exception.
            try {
                if (mp != null) {
                    playing = mp.isPlaying();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return playing;
    }

    public void stopPlay() {
        if (sInstance != null && mp != null) {
            // Releasing frees the native player, and nulling the field turns pause, continuePlay
            // and seekTo into no-ops and makes the getters return 0.
            mp.release();
            mp = null;
        }
    }

    public void pause() {
        if (sInstance != null && mp != null) {
            mp.pause();
        }
    }

    public void continuePlay() {
        if (sInstance != null && mp != null) {
            mp.start();
        }
    }

    public void startPlay(Context context, @RawRes int resId, final AudioPlayListener listener) {
        if (context != null) {
            // Only one player is kept, so the previous one is released, which also stops its
            // sound, before a new one replaces it.
            if (mp != null) {
                mp.release();
            }
            try {
                // MediaPlayer.create returns an already prepared player, or null when the resource
                // cannot be opened. With null, start throws a NullPointerException, and the catch
                // then reports onError.
                mp = MediaPlayer.create(context,resId);
                mp.start();
            }catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }
            if (mp != null) {
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                });
                if (mp != null) {
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The released player is dropped from the field too, so later
                            // calls are no-ops until startPlay runs again.
                            mp.release();
                            AudioUtils.this.mp = null;
                            if (listener != null) {
                                listener.onComplete();
                            }
                        }
                    });
                    if (mp != null) {
                        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(MediaPlayer mp) {
                                if (listener != null) {
                                    listener.onSeekComplete();
                                }
                            }
                        });
                        if (mp != null) {
                            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    if (listener != null) {
                                        listener.onError();
                                    }
                                    // Returning false marks the error as unhandled, so MediaPlayer
                                    // goes on to call the completion listener, which releases the
                                    // player and reports onComplete after onError.
                                    return false;
                                }
                            });
                        }
                    }
                }
            }
        }
    }


    public void seekTo(int progress) {
        if (mp != null) {
            mp.seekTo(progress);
        }
    }

    public int getCurrentPosition() {
        // Positions and durations are in milliseconds, and 0 is returned when there is no player.
        return mp == null ? 0 : mp.getCurrentPosition();
    }

    public int getDuration() {
        return mp == null ? 0 : mp.getDuration();
    }

    /**
     * Callbacks that startPlay forwards from the player. The listener may be null, in which case
     * nothing is reported.
     */
    public interface AudioPlayListener {
        void onStart();

        void onComplete();

        void onError();

        void onSeekComplete();
    }
}
