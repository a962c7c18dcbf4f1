/*
 * Plays one raw audio resource at a time through a single MediaPlayer held by a lazily created
 * singleton. startPlay releases any current player, then creates and starts a new one. It attaches
 * listeners that forward start, completion, seek and error events to the caller's listener. After
 * completion, mp is null, so pause, continuePlay and seekTo do nothing and the position getters
 * return 0.
 */
package eldania.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.RawRes;

public class AudioUtils {
	private static AudioUtils sInstance;
	private MediaPlayer mp;
	private String mUrl;
	public interface AudioPlayListener {
		void onStart();

		void onComplete();

		void onSeekComplete();

		void onError();
	}
	private Object mLock=new Object();

	private AudioUtils() {

	}

	/**
	 * Creates the instance on first call, without locking.
	 */
	public static AudioUtils getInstance() {
		if (sInstance == null) {
			sInstance = new AudioUtils();
		}
		return sInstance;
	}
	public String getPlayUrl(){
		return mUrl;
	}
	public boolean isPlaying(){
		boolean isPlay=false;
		if (mp != null){
			try {
				// A player in an invalid state can throw here; that case is reported as not
				// playing.
				isPlay=mp != null && mp.isPlaying();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return isPlay;
	}

	public void stopPlay() {
		if (mp != null) {
			if (mp != null) {
				// A released player cannot be reused, so mp is cleared and a new startPlay is
				// needed.
				mp.release();
				mp = null;
			}
		}
	}

	public void pause() {
		if (mp != null) {
			if (mp != null) {
				mp.pause();
			}
		}
	}

	public void continuePlay() {
		if (mp != null) {
			if (mp != null) {
				mp.start();
			}
		}
	}

	public void startPlay(Context context, @RawRes int resId,
			final AudioPlayListener listener) {
		// Returns silently without touching the current player or calling the listener.
		if (context == null) {
			return;
		}

		if(mp!=null){
			mp.release();
		}

			try {
				// create() returns an already prepared player and start() runs at once; its prepared
				// event is posted, so it reaches the listener set below. A null from create is
				// caught here.
				mp = MediaPlayer.create(context, resId);
				 mp.start();
			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onError();
				}
			}

			// Listeners are attached only when creation succeeded; on failure the listener has
			// already received onError.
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
							// Releases the callback's player and clears mp, so later calls are
							// no-ops until startPlay runs again.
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
								public boolean onError(MediaPlayer player,
											int what, int extra) {
									if (listener != null) {
										listener.onError();
									}
									// Returning false makes MediaPlayer also call the completion
									// listener, which releases the player and fires onComplete
									// after onError.
									return false;
								}
							});
						}
					}
				}

			}
	}
	public void seekTo(int progress){
		if(mp!=null){
			// progress is in milliseconds; the end of the seek is reported through onSeekComplete.
			mp.seekTo(progress);
		}
	}
	/**
	 * 获取当前播放的位置
	 * @return
	 */
	public int getCurrentPosition(){
		return mp==null?0:mp.getCurrentPosition();
	}
	/**
	 * 获取音频的时长
	 * @return
	 */
	public int getDuration(){
		return mp==null?0:mp.getDuration();
	}
}
