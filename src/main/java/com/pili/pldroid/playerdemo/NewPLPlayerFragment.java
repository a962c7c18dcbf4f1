/*
 * Adds touch gestures to the live player fragment when its video layout is a CustomFrameLayout.
 * Listener callbacks change the music stream volume, the system screen brightness or the playback
 * position. A tap toggles the controller and a double tap toggles playback. An overlay made of an
 * icon, the vpb bar and a time label shows the current value during a gesture and is hidden again
 * by endGesture. The starting volume and brightness are kept in fields between callbacks, so every
 * slide callback applies its offset to the same base until the gesture ends.
 */
package com.pili.pldroid.playerdemo;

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

import com.pili.pldroid.playerdemo.widget.CustomFrameLayout;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NewPLPlayerFragment extends PLPlayerFragment {

    private ProgressBar vpb;//音量/亮度进度
    private TextView tv_progress_time;
    private LinearLayout ll_touch_view;
    private ImageView im_touch_type;
    /**
     * -1 means the stream volume has not been read yet; endGesture replaces it with the current
     * volume.
     */
    private int mVolume = -1;
    /**
     * -1 makes the next brightness slide read the system setting, a value from 0 to 255.
     */
    private float mBrightness = -1f;
    /**
     * Brightness percentage shown in vpb, 0–100.
     */
    private int leftProgress = 0;
    /**
     * Volume percentage shown in vpb, 0–100.
     */
    private int rightProgress = 0;
    private int mMaxVolume;
    private AudioManager mAudioManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater,container,savedInstanceState);
        initTouch(rootView);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Taps on the video area are left to the gesture listener's onClick, which toggles the
        // controller; other views reach the parent.
        if(v != framelayout){
            super.onClick(v);
        }
    }

    private void initTouch(ViewGroup rootView) {
        //音量
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // 最大音量
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //音量/亮度的进度条
        vpb = (ProgressBar) rootView.findViewById(R.id.vpb);
        tv_progress_time = (TextView) rootView.findViewById(R.id.tv_progress_time);
        ll_touch_view = (LinearLayout) rootView.findViewById(R.id.ll_touch_view);
        im_touch_type = (ImageView) rootView.findViewById(R.id.im_touch_type);
        // Without a CustomFrameLayout no gesture handling is set up; the layout also gets the seek
        // bar.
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
                public void onVideoSeekSlide(long percent) {
                    // Seeks, then shows the controller so the user sees the new position.
                    notifyVideoProgress(percent);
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
                public void onTouchToFastBackwardOrForward(int progress, boolean fastBackward) {
                    mSeekBar.setProgress(progress);
                    mMediaController.setVisibility(View.VISIBLE);
                    vpb.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.GONE);
                    if (fastBackward) {
                        im_touch_type.setImageResource(R.drawable.icon_video_fast_ward);
                    } else {
                        im_touch_type.setImageResource(R.drawable.icon_video_fast_forward);
                    }
                    long duration = mMediaPlayer.getDuration();
                    // progress counts as a percent: at duration 90000 ms, progress 50 gives 45000
                    // ms; anything above 100 is capped at the duration.
                    long current = duration * progress / 100;
                    if (current > duration) {
                        current = duration;
                    }
                    ll_touch_view.setVisibility(View.VISIBLE);
                    tv_progress_time.setVisibility(View.VISIBLE);
                    tv_progress_time.setText(formatTime(current));
                }
            });
        }
    }

    private void endGesture() {
        // The current volume becomes the base for the next volume slide; volume 5 of max 10 shows
        // 50 in the bar.
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        rightProgress = mVolume * 100 / mMaxVolume;
        mBrightness = -1f;
        ll_touch_view.setVisibility(View.GONE);
        vpb.setProgress(rightProgress);
    }

    //设置当前的进度
    private void notifyVideoProgress(long percent) {
        //加载视图隐藏时才跳转播放进度
        if (mLoadingView.getVisibility() == View.GONE) {
            // Seeks to percent of duration, but only once the loading view is hidden.
            mMediaPlayer.seekTo(percent * mMediaPlayer.getDuration() / 100);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Passes straight through to the parent.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 滑动改变声音大小
     *
     * @param percent
     */
    private void VolumeSlide(float percent) {
        mLoadingView.setVisibility(View.GONE);
        tv_progress_time.setVisibility(View.GONE);
        ll_touch_view.setVisibility(View.VISIBLE);
        vpb.setVisibility(View.VISIBLE);
        im_touch_type.setVisibility(View.VISIBLE);
        im_touch_type.setImageResource(R.drawable.icon__control_voice_bg);
        // The stream volume is read only while no base is stored; a negative reading becomes 0.
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0)
                mVolume = 0;
            // 计算滑动之前的百分比
            rightProgress = mVolume * 100 / mMaxVolume;
            vpb.setProgress(rightProgress);
        }
        // The offset fraction times the maximum is added to the base: max 10, base 5, percent -0.3
        // give -3 + 5 = 2, clamped to 0..max; flag 0 shows no system UI.
        int index = (int) (percent * mMaxVolume) + mVolume;
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;
        // 将计算好的音量设置进去
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        // 计算进度条显示的百分比
        int tempRight = rightProgress + (int) (percent * 100f);
        if (tempRight > 100) {
            tempRight = 100;
        } else if (tempRight < 0) {
            tempRight = 0;
        }
        vpb.setProgress(tempRight);
    }

    /**
     * 滑动改变系统亮度
     */
    public void SystemBrightnessSlide(float percent) {
        // Brightness is read at the gesture's start only (endGesture sets -1 again), and percent,
        // the offset since that start, is added to it. If the read fails, 0 is used.
        try {
            if (mBrightness < 0)
                mBrightness = android.provider.Settings.System.getInt(getActivity().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // Covers a failed read, which leaves -1.
        if (mBrightness < 0)
            mBrightness = 0;

        mLoadingView.setVisibility(View.GONE);
        tv_progress_time.setVisibility(View.GONE);
        ll_touch_view.setVisibility(View.VISIBLE);
        im_touch_type.setVisibility(View.VISIBLE);
        im_touch_type.setImageResource(R.drawable.icon__control_light_bg);
        vpb.setVisibility(View.VISIBLE);
        // Recomputed from the starting value every call, so offsets don't accumulate; 204 gives
        // (int) 80.0 = 80.
        leftProgress = (int) (mBrightness * 100f / 255);
        vpb.setProgress(leftProgress);


        // Example: start 204, percent 0.3 give (int) 280.5 = 280, capped to 255.
        int brightness = (int) (mBrightness + percent * 255f);
        if (brightness > 255) {
            brightness = 255;
        } else if (brightness < 0) {
            brightness = 0;
        }
        // Needs the WRITE_SETTINGS permission and changes the device-wide setting, not just this
        // window.
        android.provider.Settings.System.putInt(getActivity().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);

        // The same offset in percent: 80 + 30 = 110, capped to 100.
        leftProgress += (int) (percent * 100f);
        if (leftProgress > 100) {
            leftProgress = 100;
        } else if (leftProgress < 0) {
            leftProgress = 0;
        }
        vpb.setProgress(leftProgress);
    }
}
