/*
 * Sends web-service calls through the app's shared Volley queue, with one WebService per
 * application context. A method such as checkForUpdates2 fills a params map, and request() wraps
 * it as a single JSON field. request() also sets the service URL, version and device headers and
 * the tag, then queues the caller's ObjectRequest. An instance built without a context sends
 * nothing.
 */
package eldania.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import eldania.LocalClassApp;
import eldania.bean.Apk;
import eldania.request.ObjectRequest;
import eldania.request.QXResponse;

public class WebService {

	/**
	 * The HashMap has no synchronization, so getInstance should be called from one thread.
	 */
	private static Map<Context, WebService> sMap = new HashMap<Context, WebService>();

	public static WebService getInstance(Context context) {
		WebService instance = null;

		// Keying by application context lets every Activity share one instance. A null context
		// yields a fresh instance that is not cached.
		if (context != null && context.getApplicationContext() != null) {
			Context applicationContext = context.getApplicationContext();
			if (sMap.containsKey(applicationContext)) {
				instance = sMap.get(applicationContext);
			} else {
				WebService service = new WebService(applicationContext);
				sMap.put(applicationContext, service);
				instance = sMap.get(applicationContext);
			}
		} else {
			instance = new WebService(null);
		}

		return instance;
	}

	private Context mContext;

	private WebService(Context context) {
		this.mContext = context;
	}

	private void request(Map<String, String> params, ObjectRequest<?, ?> request, Object tag) {
		// Without a context the request is never queued, and no callback fires.
		if (mContext != null) {
			request.setTag(tag);
			request.setRequestUrl(LocalClassApp.WEBSERVICE_URL);
			if (params != null) {
				Map<String, String> prs = new HashMap<String, String>();
				// The server gets one form field, params, holding JSON such as
				// {"method":"checkForUpdates2","type":"x"}; key order may vary.
				prs.put("params", JSON.toJSONString(params));
				Log.d("xgw2", "mater:" + JSON.toJSONString(params));
				request.setParams(prs);
			}
			Map<String, String> requestHeaders = new LinkedHashMap<String, String>();
			requestHeaders.put("version", getVersion() + "");// 版本
			requestHeaders.put("machineType", "android");// 设备类型
			request.setHeaders(requestHeaders);
			LocalClassApp.getInstance(mContext).getVolleyUtils()
					.getRequestQueue().add(request);
			// Runs after add, so the network call may already be under way.
			request.onRequestStart();
		}
	}

	/**
	 * 获取当前版本号
	 * @return当前版本号
	 */
	public int getVersion() {
		// Returns 0 when there is no context or the package lookup throws.
		int versionCode = 0;
		if (mContext != null) {
			try {
				PackageManager manager = mContext.getPackageManager();
				PackageInfo info = manager.getPackageInfo(
						mContext.getPackageName(), 0);
				versionCode = info.versionCode;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}

	public void checkForUpdates2(ObjectRequest<Apk, QXResponse<Apk>> apkRequest, String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "checkForUpdates2");
		params.put("type", type);

		// Using this service as the tag lets its requests be cancelled together through the queue.
		request(params, apkRequest, this);
	}
}
