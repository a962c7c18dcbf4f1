/*
 * Hooks the video frame's gesture listener into the inherited play fragment, but only seek slides
 * and the end of a gesture have any effect. Volume, brightness, tap, double-tap and fast-seek
 * callbacks are left empty. A seek slide moves the player by a percent of its duration. endGesture
 * hides the touch overlay and resets the volume and brightness baselines used by the slide
 * helpers.
 */
package com.pili.pldroid.playerdemo.classcard;

import android.annotation.TargetApi;
import android.app.Service;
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
public class NewClassCardVideoPlayFragment extends NewClassCardPlayFragment {
    private ProgressBar vpb;
    private TextView tv_progress_time;
    private ImageView im_touch_type;
    private LinearLayout ll_touch_view;
    private AudioManager mAudioManager;
    /**
     * Starts at -1, which tells the volume helper to read the stream; endGesture replaces it with
     * the current index.
     */
    private int mVolume = -1;
    private int mMaxVolume;
    /**
     * A negative value forces SystemBrightnessSlide to read the system setting again; endGesture
     * sets it back to -1.
     */
    private float mBrightness = -1f;
    private int leftProgress = 0;
    private int rightProgress = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        initTouch(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks on the video frame do not reach the inherited handler; the listener's onClick is
        // empty, so tapping the frame does nothing here.
        if (v != framelayout)
            super.onClick(v);
    }

    private void initTouch(ViewGroup view) {
        // The audio service and the max music volume are fetched once, when the view is created,
        // and reused by the gesture handlers.
        mAudioManager = (AudioManager) getActivity().getSystemService(Service.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        vpb = (ProgressBar) view.findViewById(R.id.vpb);
        tv_progress_time = (TextView) view.findViewById(R.id.tv_progress_time);
        ll_touch_view = (LinearLayout) view.findViewById(R.id.ll_touch_view);
        im_touch_type = (ImageView) view.findViewById(R.id.im_touch_type);
        // The listener is set only when the frame is a CustomFrameLayout; otherwise gestures on
        // the frame trigger nothing from this class.
        if (framelayout instanceof CustomFrameLayout) {
            ((CustomFrameLayout) framelayout).setOnTouchVedioListener(new CustomFrameLayout.onTouchVedioListener() {
                @Override
                public void onVolumeSlide(float percent) {
                }

                @Override
                public void onBrightnessSlide(float percent) {
                }

                @Override
                public void onVideoSeekSlide(long playPosition) {
                    notifyVideoProgress(playPosition);
                }

                @Override
                public void onEndGesture() {
                    endGesture();
                }

                @Override
                public void onClick() {
                }

                @Override
                public void onDoubleClick() {
                }

                @Override
                public void onTouchToFastBackwardOrForward(int percent, boolean isFastBackward) {
                }
            });
        }
    }


    private void endGesture() {
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Progress is the stream index as a percent of the maximum, truncated: index 7 of 15 gives
        // 46. It is written to the bar for the next time the bar is shown.
        rightProgress = (mVolume * 100) / mMaxVolume;
        mBrightness = -1f;
        ll_touch_view.setVisibility(View.GONE);
        vpb.setProgress(rightProgress);
    }


    private void notifyVideoProgress(long playPosition) {
        // Seeking is skipped while the loading view is visible. Otherwise playPosition is a
        // percent, so 50 on a 120000 ms video seeks to 60000 ms.
        if (mLoadingView.getVisibility() == View.GONE) {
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
            // Read at gesture start only (endGesture sets -1 again); percent is the offset since.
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
        // A stored brightness of 255 gives progress 100 and 64 gives 25. The bar shows this
        // baseline first, then the offset is added below.
        leftProgress = (int) (mBrightness * 100 / 255);
        vpb.setProgress(leftProgress);
        // The offset is scaled to the 0–255 range: percent -0.3 from 64 gives (int)-12.5 = -12,
        // which is clamped to 0.
        int brightness = (int) (mBrightness + (percent * 255));
        if (brightness > 255)
            brightness = 255;
        else if (brightness < 0)
            brightness = 0;
        //设置亮度
        Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        // Adds the same offset in percent points, clamped to 0–100, so the bar follows the
        // brightness that was written.
        leftProgress = leftProgress + (int) (percent * 100);
        if (leftProgress > 100) {
            leftProgress = 100;
        } else if (leftProgress < 0) {
            leftProgress = 0;
        }
        vpb.setProgress(leftProgress);
    }
}
