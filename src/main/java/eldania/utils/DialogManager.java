/*
 * Shows and hides a translucent loading dialog built from R.layout.dialog_view. Each
 * showAlertDialog call builds a new dialog and keeps only the latest in mDialog.
 * disMissAlertDialog therefore closes only that latest dialog.
 */
package eldania.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.excoord.little.littleant_eldania.R;

/**
 * Loading-dialog singleton; its dialog is built on the context of the latest getInstance call.
 */
public class DialogManager {
	private static DialogManager sInstance;
	private Context mContext;
	private AlertDialog mDialog;

	private DialogManager(Context context) {
		mContext = context;
	}

	public static DialogManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (DialogManager.class) {
				if (sInstance == null) {
					sInstance = new DialogManager(context);
				}
			}
		}
		// The context is overwritten even on the first call, so the newest caller's context builds
		// the dialog.
		sInstance.mContext = context;
		return sInstance;
	}

	public void showAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialog);
		mDialog = builder.create();
		mDialog.show();
		// Called after show, once AlertDialog has installed its own layout, so this layout
		// replaces it.
		mDialog.setContentView(R.layout.dialog_view);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The alpha applies to the whole dialog window, including its content.
		params.alpha = 0.4f;// 设置背景透明度
		window.setAttributes(params);
	}

	public void disMissAlertDialog() {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}
}
