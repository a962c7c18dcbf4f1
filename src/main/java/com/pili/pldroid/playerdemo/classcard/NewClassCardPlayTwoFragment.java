/*
 * Adds touch gestures on the video frame to the inherited play fragment. When the frame is a
 * CustomFrameLayout, its listener sends volume and brightness slides to the music stream and
 * system screen brightness, seek slides and fast-seek touches to the player and seek bar, taps to
 * the controller and double taps to play/pause. One overlay (icon, vertical progress bar, time
 * text) shows the value being changed. Volume and brightness take each percent as an offset from a
 * baseline read at gesture start, and endGesture resets those baselines, so it has to run between
 * gestures.
 */
package com.pili.pldroid.playerdemo.classcard;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pili.pldroid.playerdemo.R;
import com.pili.pldroid.playerdemo.widget.CustomFrameLayout;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NewClassCardPlayTwoFragment extends NewClassCardVideoPlayTwoFragment {
    private ProgressBar vpb;
    private TextView tv_progress_time;
    private ImageView im_touch_type;
    private LinearLayout ll_touch_view;
    private AudioManager mAudioManager;
    /**
     * -1 until the first volume slide reads the stream; after that it is the baseline index for
     * the current gesture, refreshed by endGesture.
     */
    private int mVolume = -1;
    private int mMaxVolume;
    /**
     * Below zero means brightness has not been read for this gesture yet; otherwise it holds the
     * 0–255 setting read at gesture start.
     */
    private float mBrightness = -1f;
    private int leftProgress = 0;//左边亮度进度
    private int rightProgress = 0;//右边音量进度
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // initTouch looks up the overlay views inside the inflated layout, so it has to run after
        // super has built it.
        initTouch(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Taps on the video frame are left to the gesture listener's onClick and onDoubleClick;
        // any other view keeps the inherited click handling.
        if (v != framelayout)
            super.onClick(v);
    }

    private void initTouch(ViewGroup view) {
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        vpb = (ProgressBar) view.findViewById(R.id.vpb);
        tv_progress_time = (TextView) view.findViewById(R.id.tv_progress_time);
        ll_touch_view = (LinearLayout) view.findViewById(R.id.ll_touch_view);
        im_touch_type = (ImageView) view.findViewById(R.id.im_touch_type);
        // Gestures are wired only for a CustomFrameLayout; with any other frame the overlay is
        // never shown.
        if (framelayout instanceof CustomFrameLayout) {
            ((CustomFrameLayout) framelayout).setSeekbar(mSeekBar);
            ((CustomFrameLayout) framelayout).setOnTouchVedioListener(new CustomFrameLayout.onTouchVedioListener() {
                @Override
                public void onVolumeSlide(float percent) {
                    VolumeSlide(percent);
                }

                @Override
                public void onBrightnessSlide(float percent) {
                    SystemBrightnessSlide(percent);
                }

                @Override
                public void onVideoSeekSlide(long playPosition) {
                    notifyVideoProgress(playPosition);
                    mMediaController.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEndGesture() {
                    endGesture();
                }

                @Override
                public void onClick() {
                    toggleController();
                }

                @Override
                public void onDoubleClick() {
                    toggleStart();
                }

                @Override
                public void onTouchToFastBackwardOrForward(int percent, boolean isFastBackward) {
                    // percent is a 0–100 playback position, so it goes straight into the seek bar,
                    // and the volume bar is hidden in favour of the time text.
                    mSeekBar.setProgress(percent);
                    mMediaController.setVisibility(View.VISIBLE);
                    vpb.setVisibility(View.GONE);
                    if (isFastBackward) {
                        im_touch_type.setImageResource(R.drawable.icon_video_fast_ward);
                    } else {
                        im_touch_type.setImageResource(R.drawable.icon_video_fast_forward);
                    }
                    long duration = mMediaPlayer.getDuration();
                    // For example, duration 90000 ms and percent 40 give 36000 ms; the clamp below
                    // only matters when percent goes over 100.
                    long currentPosition = (duration * percent) / 100;
                    if (currentPosition > duration) {
                        currentPosition = duration;
                    }
                    ll_touch_view.setVisibility(View.VISIBLE);
                    tv_progress_time.setVisibility(View.VISIBLE);
                    tv_progress_time.setText(formatTime(currentPosition));
                }
            });
        }
    }


    private void endGesture() {
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Takes the volume as it is now, so the next volume slide starts from the real stream
        // level: index 6 of 15 gives progress 40.
        rightProgress = (mVolume * 100) / mMaxVolume;
        mBrightness = -1f;
        ll_touch_view.setVisibility(View.GONE);
        vpb.setProgress(rightProgress);
    }


    private void notifyVideoProgress(long playPosition) {
        if (mLoadingView.getVisibility() == View.GONE) {
            // playPosition is read as a percent of duration: 25 of 200000 ms seeks to 50000 ms. No
            // seek happens while the loading view is showing.
            mMediaPlayer.seekTo(mMediaPlayer.getDuration() * playPosition / 100);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 滑动改变声音大小
     */
    private void VolumeSlide(float percent) {
        mLoadingView.setVisibility(View.GONE);
        tv_progress_time.setVisibility(View.GONE);
        ll_touch_view.setVisibility(View.VISIBLE);
        vpb.setVisibility(View.VISIBLE);
        im_touch_type.setVisibility(View.VISIBLE);
        im_touch_type.setImageResource(R.drawable.icon__control_voice_bg);
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0)
                mVolume = 0;
            rightProgress = (mVolume * 100) / mMaxVolume;
            vpb.setProgress(rightProgress);
        }
        // Example with max 15 and baseline 6 (progress 40): percent 0.2 gives index 9 and bar 60,
        // and percent -0.5 gives -1, which is clamped to 0, with the bar clamped to 0.
        int index = (int) (percent * mMaxVolume) + mVolume;
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        int volumeProgress = rightProgress + (int) (percent * 100);
        if (volumeProgress > 100) {
            volumeProgress = 100;
        } else if (volumeProgress < 0) {
            volumeProgress = 0;
        }
        vpb.setProgress(volumeProgress);
    }

    /**
     * 修改系统亮度
     */
    public void SystemBrightnessSlide(float percent) {
        try {
            // Brightness is read at gesture start only (endGesture sets -1 again), so each step
            // adds the offset since the start to the value at gesture start.
            if (mBrightness < 0)
                mBrightness = Settings.System.getInt(getActivity().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (mBrightness < 0) {
            mBrightness = 0f;
        }
        mLoadingView.setVisibility(View.GONE);
        tv_progress_time.setVisibility(View.GONE);
        ll_touch_view.setVisibility(View.VISIBLE);
        im_touch_type.setVisibility(View.VISIBLE);
        im_touch_type.setImageResource(R.drawable.icon__control_light_bg);
        vpb.setVisibility(View.VISIBLE);
        // The bar starts from the baseline: 128 gives (int)(12800/255) = 50.
        leftProgress = (int) (mBrightness * 100 / 255);
        vpb.setProgress(leftProgress);
        // percent 0.1 over a baseline of 128 gives (int)153.5 = 153, clamped to the 0–255 range
        // the setting uses.
        int brightness = (int) (mBrightness + (percent * 255));
        if (brightness > 255)
            brightness = 255;
        else if (brightness < 0)
            brightness = 0;
        //设置亮度
        Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        leftProgress = leftProgress + (int) (percent * 100);
        if (leftProgress > 100) {
            leftProgress = 100;
        } else if (leftProgress < 0) {
            leftProgress = 0;
        }
        vpb.setProgress(leftProgress);
    }
}
