package eldania.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.excoord.little.littleant_eldania.R;
import com.pili.pldroid.playerdemo.NewPLPlayerFragment;
import com.pili.pldroid.playerdemo.PLPlayerFragment;

import eldania.base.BaseActivity;
import eldania.base.BaseFragment;
import eldania.utils.ToastUtils;

/**
 * 音视频播放页面
 */
@SuppressLint("ValidFragment")
public class MDPlayerFragment extends BaseFragment{


	private String mRtmpPath;

	private PLPlayerFragment.OnVideoHorizontalListener onVideoHorizontalListener;

	private NewPLPlayerFragment playerFragment;
	private String name;

	public MDPlayerFragment() {
	}

	/**
	 * videoPath and name are passed to the player as the "videoPath" and "name" arguments, and kept
	 * in this fragment's arguments, so a fragment the system recreates gets them back in onCreate.
	 */
	public MDPlayerFragment(String videoPath,String name) {
		mRtmpPath=videoPath;
		Log.d("kk", "MDPlayerFragment: "+videoPath);
		this.name=name;
		Bundle args = new Bundle();
		args.putString("videoPath", videoPath);
		args.putString("name", name);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mRtmpPath = getArguments().getString("videoPath");
			name = getArguments().getString("name");
		}
	}


	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.md_player_layout, container, false);
	}
	protected boolean isSetActivityFlags()
	{
		return true;
	}
	@Override
	protected boolean isTransparent() {
		return true;
	}

	@Override
	protected boolean isConsumeTouchEvent() {
		return false;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		// Goes fullscreen while the player is shown. onDestroy clears this flag again.
		if (isSetActivityFlags())
		{
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// A null or empty path shows a toast and closes the page before any player is created.
		if (mRtmpPath==null || mRtmpPath.isEmpty()) {
			ToastUtils.getInstance(getActivity()).show("文件路径不能为空!");
			finish();
			return;
		}

		checkAndPlay(mRtmpPath);
	}

	private void checkAndPlay(String path) {
		playRtmp(path);
	}

	@SuppressLint("NewApi")
	private void playRtmp(String path){


		playerFragment = new NewPLPlayerFragment();
		// The listener has to be set before playRtmp to reach the player, because it is only
		// copied over here.
		if (onVideoHorizontalListener!=null){
			playerFragment.setOnVideoHorizontalListener(onVideoHorizontalListener);
		}
		playerFragment.setPluginContext(getActivity());
		Bundle bundle = new Bundle();
		bundle.putString("videoPath", path);
		bundle.putString("name", name);
		bundle.putBoolean("isShowProgress",true);
		playerFragment.setArguments(bundle);
		// commitAllowingStateLoss lets the player be added even after the activity state has been
		// saved. It is added at once, while video_container is on screen: a recreated activity may
		// replace this fragment before the framework manager would run the transaction.
		getActivity().getFragmentManager().beginTransaction().replace(R.id.video_container, playerFragment).commitAllowingStateLoss();
		getActivity().getFragmentManager().executePendingTransactions();
		playerFragment.setOnClickBackListener(new PLPlayerFragment.OnClickBackListener() {
			@Override
			public void onClickBack() {
				MDPlayerFragment.this.finish();
			}
		});
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the fullscreen and no-limits flags so the host activity gets its normal window
		// back.
		if (isSetActivityFlags()) {
			WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().setAttributes(attrs);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		// The player is removed only when the activity is still alive and the player is still
		// added.
		if (getActivity()!=null && !((BaseActivity) getActivity()).isDead()) {
			if (playerFragment!=null && playerFragment.isAdded())
				getActivity().getFragmentManager().beginTransaction().remove(playerFragment).commitAllowingStateLoss();
		}
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	public void setOnVideoHorizontalListener(PLPlayerFragment.OnVideoHorizontalListener onVideoHorizontalListener) {
		this.onVideoHorizontalListener = onVideoHorizontalListener;
	}
}
