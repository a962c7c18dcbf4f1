/*
 * Base activity that tracks lifecycle flags, opens BaseFragment pages in the content view and adds
 * small helpers on top of AbstractActivity's result routing. pause, isStop and dead are set from
 * onResume, onPause, onStop and onDestroy, and isDead combines them with the platform's destroyed
 * state. Permission results are passed to registered listeners, postFinish makes the user press
 * twice to exit, and setWindowAlpha fades the window step by step on a Handler.
 */
package eldania.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.excoord.little.littleant_eldania.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import eldania.LocalClassApp;

public abstract class BaseActivity extends AbstractActivity{

	private boolean dead = false;
	public boolean pause = false;
	private Handler mHandler = new Handler();
	private List<onRequestPermissionListener> listeners = new ArrayList<BaseActivity.onRequestPermissionListener>();
	private long lastTime;

	public static final String TYPE_WINDOW = "WINDOW"; // 当前添加的fragment是否为一个新的窗口
	public static final String TYPE_CONTENT = "CONTENT"; // 当前添加的fragment是否为一般的碎片

	/**
	 * Sets the manager's private field named mStateSaved to false by reflection; the lookup checks
	 * only the manager's own runtime class, and any failure is printed and ignored.
	 */
	protected void checkOnsaved(FragmentManager manager) {
		try {
			Field field;
			field = manager.getClass().getDeclaredField("mStateSaved");
			field.setAccessible(true);
			field.set(manager, false);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first call only shows a toast and stores the time, and a second call within 2000 ms
	 * finishes. Calls at t and t+1500 finish, while a second call at t+2500 shows the toast again.
	 * lastTime starts at 0, so the very first call always shows the toast.
	 */
	protected void postFinish() {
		mHandler.post(finishRunnable);
	}
	
	private Runnable finishRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (System.currentTimeMillis() - lastTime< 2000) {
				// 按下了两次
				finish();
			} else {
				lastTime = System.currentTimeMillis();
				Toast.makeText(BaseActivity.this, getString(R.string.press_the_exit_procedure_again), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 向主页面添加一个碎片
	 * 
	 * @param fragment
	 *            添加的碎片
	 */
	public void startFragment(BaseFragment fragment) {
		if (fragment == null)
			return;
		if (isFinishing()||isDead())
			return;
		FragmentManager manager = getSupportFragmentManager();
		Fragment current = manager.findFragmentById(android.R.id.content);
		// If a BaseFragment already fills the content view, that fragment opens the new page
		// itself. Otherwise the new page becomes a window-type page whose random UUID names its
		// back-stack entry, committed with state loss allowed so that a commit after the state is
		// saved does not throw.
		if (current != null && current instanceof BaseFragment) {
			((BaseFragment) current).startFragment(fragment);
		} else {
			fragment.setStartType(TYPE_WINDOW);
			fragment.setUUID(UUID.randomUUID().toString());
			manager.beginTransaction().addToBackStack(fragment.getUUID()).replace(android.R.id.content, fragment).commitAllowingStateLoss();
		}
	}
	
	private Handler handler = new Handler();
	@Override
	protected void onResume() {
		super.onResume();
		pause = false;
		setStop(false);
	}
	@Override
	protected void onPause() {
		super.onPause();
		pause = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		setStop(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If super.onCreate throws, reboot relaunches this package through LocalClassApp and then
		// kills the current process.
		try {
			super.onCreate(savedInstanceState);
			mHandler = new Handler();
		} catch (Exception e) {
			reboot(this);
		}
	}

	public void post(Runnable run) {
		mHandler.post(run);
	}

	private static void reboot(Context context) {
		LocalClassApp.getInstance(context).runApp(context.getPackageName(), true);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dead = true;
	}

	/**
	 * On API 17 and later this is isDestroyed(); below that, it reads mDestroyed by reflection and
	 * falls back to the dead flag or isFinishing when the field can't be read.
	 */
	public boolean isDead() {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			result = isDestroyed();
		} else {
			Field f = getDeclaredField(this, "mDestroyed");
			if (f != null) {
				try {
					f.setAccessible(true);
					result = f.getBoolean(this);
					f.setAccessible(false);
					return result;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			result = dead || isFinishing();
		}
		return result;
	}

	/**
	 * Searches the runtime class and then its superclasses, stopping before Object, and returns
	 * the first declared field with that name, or null.
	 */
	public static Field getDeclaredField(Object object, String fieldName) {
		Field field = null;
		Class<?> clazz = object.getClass();
		while (clazz != Object.class) {
			try {
				field = clazz.getDeclaredField(fieldName);
				return field;
			} catch (Exception e) {
			}
			clazz = clazz.getSuperclass();
		}
		return null;
	}

	/**
	 * 设置屏幕透明度 0为完全透明 1为完全不透明
	 */
	public void setWindowAlpha(final float bgAlpha) {
		// The direction is chosen once from the current alpha. Each posted run moves alpha 0.05
		// toward the target and posts itself again, then snaps to the exact target, so going from
		// 1.0 to 0.5 takes about ten steps before the snap.
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		if (attributes.alpha > bgAlpha) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					if (lp.alpha <= bgAlpha) {
						lp.alpha = bgAlpha;
						getWindow().setAttributes(lp);
					} else {
						lp.alpha -= 0.05F;
						getWindow().setAttributes(lp);
						handler.post(this);
					}
					
				}
			});
		} else {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					if (lp.alpha >= bgAlpha) {
						lp.alpha = bgAlpha;
						getWindow().setAttributes(lp);
					} else {
						lp.alpha += 0.05F;
						getWindow().setAttributes(lp);
						handler.post(this);
					}
					
				}
			});
		}
	}

	public void addRequestPermissionsListener(onRequestPermissionListener listener) {
		listeners.add(listener);
	}

	public void removeRequestPermissionsListener(onRequestPermissionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * super runs first, then each listener receives every result, whatever its request code, in
	 * the order the listeners were added.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		onRequestResult(requestCode, permissions, grantResults);
	}

	private void onRequestResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
		for (onRequestPermissionListener listener : listeners) {
			listener.onRequestResult(requestCode, permissions, grantResults);
		}
	}

	public interface onRequestPermissionListener {
		void onRequestResult(int requestCode, @NonNull String[] permissions, int[] grantResults);
	}

	private boolean isStop;// 当前页面是否处于onStop状态
	public boolean isStop(){
		return isStop;
	}

    public void setStop(boolean stop) {
        isStop = stop;
    }
}
