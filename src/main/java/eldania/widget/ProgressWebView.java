/*
 * WebView that shows an animated loading image while a page loads and reports when loading ends.
 * The constructor inflates a loading layout into the view, keeps its image, and installs an
 * internal WebChromeClient through the base setter. The overridden setWebChromeClient then only
 * stores the caller's client, and the internal client forwards its callbacks to it. Progress
 * updates are handled internally instead: they toggle the image through setProgressVisibility and
 * call the OnPageLoadListener, and isLoading reads the image's visibility.
 */
package eldania.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.excoord.little.littleant_eldania.R;

public class ProgressWebView extends WebView {

	/**
	 * Image inside the inflated loading layout; its visibility is the loading state that isLoading
	 * reads.
	 */
	private final ImageView mGifImageView;

	/**
	 * Called on every progress update of 100 or more; when null, nobody is told.
	 */
	private OnPageLoadListener onPageLoadListener;

	public void setOnPageLoadListener(OnPageLoadListener onPageLoadListener) {
		this.onPageLoadListener = onPageLoadListener;
	}

	/**
	 * Callback for the end of a page load, as judged by the progress value.
	 */
	public interface OnPageLoadListener {
		void onPageLoaded();
	}

	/**
	 * Client set by callers through setWebChromeClient. Until one is set, each forwarded callback
	 * does nothing or returns false.
	 */
	private WebChromeClient chromeClient;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this view adds the loading layout as a child of the WebView.
		LayoutInflater.from(context).inflate(R.layout.layout_loading_view, this, true);
		mGifImageView = (ImageView) findViewById(R.id.gif_view);
		// Calling the base setter directly installs this client on the WebView itself; going
		// through the override would only store it in chromeClient.
		super.setWebChromeClient(new WebChromeClient() {

			// Each void callback below passes straight to the stored client when one is set and
			// otherwise does nothing.
			@Override
			public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
					WebStorage.QuotaUpdater quotaUpdater) {
				if (chromeClient != null) {
					chromeClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
				}
			}

			@Override
			public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
					long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
				if (chromeClient != null) {
					chromeClient.onExceededDatabaseQuota(url, databaseIdentifier, quota,
							estimatedDatabaseSize, totalQuota, quotaUpdater);
				}
			}

			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				if (chromeClient != null) {
					chromeClient.onConsoleMessage(message, lineNumber, sourceID);
				}
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				if (chromeClient != null) {
					chromeClient.onShowCustomView(view, callback);
				}
			}

			@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			@Override
			public void onShowCustomView(View view, int requestedOrientation,
					CustomViewCallback callback) {
				if (chromeClient != null) {
					chromeClient.onShowCustomView(view, requestedOrientation, callback);
				}
			}

			// Callbacks that return a boolean report false without a stored client and otherwise
			// return that client's answer.
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				return (chromeClient == null) ? false : chromeClient
						.onConsoleMessage(consoleMessage);
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
					Message resultMsg) {
				return (chromeClient == null) ? false : chromeClient.onCreateWindow(view, isDialog,
						isUserGesture, resultMsg);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return (chromeClient == null) ? false : chromeClient.onJsAlert(view, url, message,
						result);
			}

			@Override
			public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
				return (chromeClient == null) ? false : chromeClient.onJsBeforeUnload(view, url,
						message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return (chromeClient == null) ? false : chromeClient.onJsConfirm(view, url, message,
						result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return (chromeClient == null) ? false : chromeClient.onJsPrompt(view, url, message,
						defaultValue, result);
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean onShowFileChooser(WebView webView,
					ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

				return (chromeClient == null) ? false : chromeClient.onShowFileChooser(webView,
						filePathCallback, fileChooserParams);
			}

			@Override
			public void onCloseWindow(WebView window) {
				if (chromeClient != null) {
					chromeClient.onCloseWindow(window);
				}
			}

			@Override
			public void onGeolocationPermissionsHidePrompt() {
				if (chromeClient != null) {
					chromeClient.onGeolocationPermissionsHidePrompt();
				}
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				if (chromeClient != null) {

					chromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
				}

			}

			@Override
			public void onHideCustomView() {
				if (chromeClient != null) {
					chromeClient.onHideCustomView();
				}
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onPermissionRequest(PermissionRequest request) {
				if (chromeClient != null) {
					chromeClient.onPermissionRequest(request);
				}
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onPermissionRequestCanceled(PermissionRequest request) {
				if (chromeClient != null) {
					chromeClient.onPermissionRequestCanceled(request);
				}
			}

			// The overlay shows below 100 and hides at 100 or above, where the page-load listener is
			// told. This method does not forward to the stored client, so a caller's client never
			// sees progress updates.
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Example: a run of 10, 60 and 100 shows the image twice and hides it once,
				// calling the listener at 100; any further report of 100 would call it again.
				if (newProgress >= 100) {
					setProgressVisibility(false);
					if (onPageLoadListener != null) {
						onPageLoadListener.onPageLoaded();
					}
				} else {
					setProgressVisibility(true);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				if (chromeClient != null) {
					chromeClient.onReceivedIcon(view, icon);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (chromeClient != null) {
					chromeClient.onReceivedTitle(view, title);
				}
			}

			@Override
			public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
				if (chromeClient != null) {
					chromeClient.onReceivedTouchIconUrl(view, url, precomposed);
				}
			}

			@Override
			public void onRequestFocus(WebView view) {
				if (chromeClient != null) {
					chromeClient.onRequestFocus(view);
				}
			}

			@Override
			public boolean onJsTimeout() {
				return (chromeClient == null) ? false : chromeClient.onJsTimeout();
			}
		});
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		// Replaces the forwarding target only; the internal client installed in the constructor
		// stays in place, and passing null stops forwarding.
		this.chromeClient = client;
	}

	/**
	 * True while the loading image is visible; before any progress update, the result depends on
	 * the inflated layout.
	 */
	public boolean isLoading(){
		return mGifImageView.getVisibility() == VISIBLE;
	}

	/**
	 * Shows or hides the loading image; the first time it is shown, Glide loads the GIF into it
	 * and the view's tag is set to true as a marker.
	 */
	public void setProgressVisibility(boolean visible){
		mGifImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
		Object isGlideLoad = mGifImageView.getTag();
		// A tag that reads as "true" means the GIF is already loaded, so later calls only change
		// visibility; any other or missing tag triggers a load.
		if (visible && !(isGlideLoad != null && Boolean.parseBoolean(isGlideLoad.toString()))){
			Glide.with(getContext())
					.load(R.drawable.loading)
					.asGif()
					.into(mGifImageView);
			mGifImageView.setTag(true);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 不处理滚动变化
	}
}
