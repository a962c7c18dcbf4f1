/*
 * Drives a single-file audio screen around the shared EXAudioPlayer instance: onActivityPrepared
 * hands startPlay to post, the player reports back through PlayerListener, and its onStart
 * launches a 50 ms Timer whose MyTimeTask refreshes the time texts and seek bar through post.
 * Dragging the bar only records a target in mVideoProgress; the seek happens when the finger
 * lifts, behind a loading dialog that onSeekComplete closes. The flags isComplete, isError and
 * pausedOnStop carry state between callbacks: completion makes the next tap restart from path, an
 * error keeps onStop from pausing, and onStop and onStart pair up around the screen going out of
 * view. onDestroy stops playback and clears mPlayer, which each timer tick and handler pass checks
 * first.
 */
package eldania.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.excoord.little.littleant_eldania.R;

import java.util.Timer;
import java.util.TimerTask;

import eldania.base.BaseFragment;
import eldania.utils.DateUtil;
import eldania.utils.EXAudioPlayer;
import eldania.utils.ToastUtils;

/**
 * Plays one audio file through the shared EXAudioPlayer and shows its position on a seek bar; the
 * path and title come in through the constructor and are kept in the arguments, so a fragment the
 * system recreates gets them back in onCreate.
 */
public class AudioBroseFragment extends BaseFragment implements View.OnClickListener {

    public static final int UPDATE_SEEKBAR = 0;
    /**
     * Each UPDATE_SEEKBAR message calls setVideoProgress(0), which sends the next one a second
     * later, so once started this loop repeats until setVideoProgress finds mPlayer null and stops
     * re-sending.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_SEEKBAR:
                    setVideoProgress(0);
                    break;
            }
        }
    };

    private EXAudioPlayer mPlayer;
    private Timer timer;
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
        }
    };
    private String path;
    private String name;


    private ImageView btn_start;
    private ImageView im_back;
    private TextView tv_progress;
    private TextView tv_total_progress;
    private TextView tv_title;
    private SeekBar sb;
    /**
     * Set only by PlayerListener.onError and never cleared here; while true, onStop leaves the
     * player untouched.
     */
    private boolean isError;

    public AudioBroseFragment() {
    }

    public AudioBroseFragment(String path, String name) {
        this.path = path;
        this.name = name;
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("name", name);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            path = getArguments().getString("path");
            name = getArguments().getString("name");
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.audio_player_layout, container, false);
        im_back = (ImageView) view.findViewById(R.id.im_back);
        btn_start = (ImageView) view.findViewById(R.id.btn_start_or_stop);
        tv_title = (TextView) view.findViewById(com.lantavel.view.R.id.title);
        tv_progress = (TextView) view.findViewById(R.id.date_progress);
        tv_total_progress = (TextView) view.findViewById(R.id.dateTitle);
        sb = (SeekBar) view.findViewById(R.id.sb);
        im_back.setOnClickListener(this);
        btn_start.setOnClickListener(this);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every change, including setProgress calls from the timer, since fromUser
                // is not checked; e.g. progress 50 of max 100 with duration 200000 gives 100000.
                mVideoProgress = progress * mPlayer.getDuration() / seekBar.getMax();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The dialog stays up until PlayerListener.onSeekComplete dismisses it.
                showLoadingDialog();
                mPlayer.seekTo(mVideoProgress);
            }
        });
        return view;
    }


    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        mPlayer = EXAudioPlayer.getInstance();
        if (!TextUtils.isEmpty(path)) {
            post(new Runnable() {
                @Override
                public void run() {
                    startPlay(path);
                }
            });
        }
        boolean playing = mPlayer.isPlaying();
        if (playing) {
            btn_start.setImageResource(R.drawable.pldroidplayer_icon_review_play);
            long duration = mPlayer.getDuration();
            tv_total_progress.setText(DateUtil.formatTime(duration));
        } else {
            btn_start.setImageResource(R.drawable.pldroidplayer_icon_review_stop);
        }
        tv_title.setText(name);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPlayer != null) {
            // After an error nothing is paused; pausedOnStop marks that this pause came from
            // onStop.
            if (!isError && mPlayer.isPlaying()) {
                mPlayer.pause();
                pausedOnStop = true;
            }
        }
    }

    private boolean isComplete;
    private boolean pausedOnStop;

    @Override
    public void onStart() {
        super.onStart();
        if (mPlayer != null && pausedOnStop) {
            // Resumes only what onStop paused, not a pause of the user's.
            pausedOnStop = false;
            mPlayer.continuePlay();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            // mPlayer is the shared instance, so this stops its playback; nulling the reference
            // below makes pending timer ticks and handler passes return early.
            mPlayer.stopPlay();
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        mPlayer = null;
    }

    private int mVideoProgress;


    @Override
    public void onClick(View v) {
        if (v == btn_start) {
            boolean playing = mPlayer.isPlaying();
            if (playing) {
                mPlayer.pause();
                btn_start.setImageResource(R.drawable.pldroidplayer_icon_review_play);
            } else {
                // A finished track starts over from path with a new listener, whose onStart builds
                // a fresh timer in place of the one onComplete cancelled.
                if (isComplete) {
                    isComplete = false;
                    mPlayer.startPlay(path, new PlayerListener());
                } else {
                    mPlayer.continuePlay();
                }
                btn_start.setImageResource(R.drawable.pldroidplayer_icon_review_stop);
            }
        } else if (v == im_back) {
            finish();
        }
    }

    private class PlayerListener implements EXAudioPlayer.AudioPlayListener {

        @Override
        public void onStart() {
            // A new Timer per start; the task runs at once and then every 50 ms on the Timer's own
            // thread.
            timer = new Timer();
            timer.schedule(new MyTimeTask(), 0, 50);

        }

        @Override
        public void onComplete() {
            isComplete = true;
            // The field is not cleared, so onDestroy cancels it again, which Timer allows.
            if (timer != null) {
                timer.cancel();
            }
            btn_start.setImageResource(R.drawable.pldroidplayer_icon_review_play);
        }

        @Override
        public void onError() {
            ToastUtils.getInstance(getActivity()).show("连接失败-.-|!");
            // The timer keeps running after an error, but its ticks return early while the player
            // is not playing.
            isError = true;
            btn_start.setImageResource(R.drawable.pldroidplayer_icon_review_play);
        }


        @Override
        public void onSeekComplete() {
            dismissLoadingDialog();
        }
    }

    private void startPlay(String path) {
        mPlayer.startPlay(path, new PlayerListener());
    }

    private class MyTimeTask extends TimerTask {

        @Override
        public void run() {
            if (mPlayer == null) {
                return;
            }
            boolean playing = mPlayer.isPlaying();
            if (!playing) {
                return;
            }
            // View updates go through post rather than running on the Timer thread; mPlayer is
            // checked again because onDestroy may clear it between the tick and the posted run.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mPlayer == null) {
                        return;
                    }
                    long current = mPlayer.getCurrentPosition();
                    long all = mPlayer.getDuration();
                    tv_progress.setText(DateUtil.formatTime(current));
                    tv_total_progress.setText(DateUtil.formatTime(all));
                    // Progress is set as a percentage here, e.g. position 30000 of 120000 gives
                    // 25.
                    sb.setProgress((int) (current * 100 / all));
                }
            });

        }
    }

    public int setVideoProgress(int currentProgress) {
        if (mPlayer == null) {
            return -1;
        }
        // A positive argument is shown as given; zero or less falls back to the player's current
        // position.
        long time = currentProgress > 0 ? currentProgress : mPlayer.getCurrentPosition();
        long length = mPlayer.getDuration();
        // update progress bar
        sb.setMax((int) length);
        sb.setProgress((int) time);
        Message msg = new Message();
        msg.what = UPDATE_SEEKBAR;
        if (mHandler != null) {
            mHandler.sendMessageDelayed(msg, 1000);
        }
        return (int) time;
    }
}
