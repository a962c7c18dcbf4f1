/*
 * Volley request that posts form params and expects a JSON body with a success flag. It maps the
 * body's response field into a QXResponse whose element class comes from the subclass's type
 * arguments or from a constructor argument. parseNetworkResponse turns success into
 * parseResponse's result and failure into a VolleyError subtype. deliverResponse and deliverError
 * then feed the empty onResponse and onErrorResponse hooks that callers override. URL, params and
 * headers can be replaced after construction, as WebService does before queuing.
 */
package eldania.request;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ErrorInfo;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import eldania.LocalClassApp;
import eldania.exception.UserIsRemovedException;
import eldania.exception.UserNotExistsException;
import eldania.utils.ExLog;
import eldania.utils.Pagination;

public class ObjectRequest<E, T extends QXResponse<?>> extends Request<T>
		implements Response.Listener<T>, Response.ErrorListener,
		RequestE<E, T> {

	/**
	 * Target class for fastjson when it maps the response field.
	 */
	private Class<?> genericClass;
	private Map<String, String> mBodyParams;
	private String mRequestUrl;
	private Map<String, String> headers;

	/**
	 * Walks up the superclass chain to the first parameterized superclass and adds its type
	 * argument at index to clazzList when that argument is a concrete Class. For example, an
	 * anonymous new ObjectRequest<Apk, QXResponse<Apk>>(){} has superclass ObjectRequest<Apk,
	 * QXResponse<Apk>>, so index 0 adds Apk. A plain ObjectRequest has superclass Request<T>,
	 * whose T is a type variable, so nothing is added.
	 */
	public static void getGenericType(
			Class<?> clazz, List<Class<?>> clazzList, int index) {
		// 返回表示此 Class 所表示的实体的直接父类的 Type。
		// 如果超类是参数化类型，则返回的 Type 对象必须准确反映源代码中所使用的实际类型参数。
		// 如果以前没有创建表示超类的参数化类型，则会创建一个。
		//
		Type genType = clazz.getGenericSuperclass();
		// 判断 genType 对象是否为 ParameterizedType 的实例。
		// 如果是返回true，否则，返回 false
		if (!(genType instanceof ParameterizedType)) {
			// 如果不是，再次调用
			getGenericType((Class<?>) genType, clazzList, index);
		} else {
			// 返回表示此类型实际类型参数的 Type 对象的数组。
			Type params[] = ((ParameterizedType) genType)
					.getActualTypeArguments();
			// 判断参数是否符合
			if (index >= params.length || index < 0) {
				throw new RuntimeException("Index outof bounds");
			}
			// Type variables and nested generics such as List<Apk> are skipped and leave clazzList
			// empty.
			if (params[index] instanceof Class<?>) {
				clazzList.add((Class<?>) params[index]);
			}
		}
	}

	public ObjectRequest(String url) {
		this(Method.POST, url);
	}

	public ObjectRequest() {
		this(LocalClassApp.UNLOGINSUCCESS);
	}

	 public ObjectRequest(Class<?> clazz) {
		 // Skips the retry policy and the type lookup and takes the result class directly.
		 super(Method.POST, LocalClassApp.UNLOGINSUCCESS, null);
	        this.genericClass = clazz;
	    }
	
	public ObjectRequest(int method, String url) {
		super(method, url, null);
		// 60-second timeout, zero retries, backoff multiplier 0.
		this.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0));

		List<Class<?>> type = new ArrayList<Class<?>>();
		// getClass() is the runtime class, so the type arguments of an anonymous subclass are
		// visible here.
		getGenericType(getClass(), type, 0);

		// Object.class makes fastjson return untyped JSON values as the result.
		genericClass = (type.size() > 0) ? type.get(0) : Object.class;
	}

	public void setParams(Map<String, String> params) {
		mBodyParams = params;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	protected Map<String, String> getParams() throws AuthFailureError {
		return (mBodyParams == null) ? super.getParams() : mBodyParams;
	}

	public Map<String, String> getHeaders() throws AuthFailureError {
		return (headers == null) ? super.getHeaders() : headers;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		// Decodes with the platform default charset and ignores any charset header.
		String result = new String(response.data);
		JSONObject object = JSON.parseObject(result);
		Response<T> res = null;
		// A missing success field counts as failure.
		boolean success = object.getBooleanValue("success");
		if (success) {
			res = Response.success(parseResponse(result),
					HttpHeaderParser.parseCacheHeaders(response));
		} else {
			String msg = object.getString("msg");
			Integer error_code = object.getInteger("error_code");
			// Only error codes 10 and 11 get dedicated exceptions; any other code falls through to
			// the generic error.
			if (error_code != null) {
				if (error_code == 10) {
					return Response
							.error(new UserIsRemovedException("此用户已被删除！"));
				} else if (error_code == 11) {
					return Response.error(new UserNotExistsException("此用户不存在！"));
				}
			}
			// A structured error object wins over msg; with neither, the VolleyError message is
			// null.
			ErrorInfo errorInfo = object.getObject("error", ErrorInfo.class);
			if (errorInfo != null) {
				res = Response.error(new VolleyError(errorInfo));
			} else {
				res = Response.error(new VolleyError(msg));
			}
		}
		return res;
	}

	/**
	 * Returns the URL set by setRequestUrl, else the one passed to the constructor.
	 */
	public String getUrl() {
		Log.d("xgw2", "response:" + mRequestUrl);
		return mRequestUrl == null ? super.getUrl() : mRequestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		mRequestUrl = requestUrl;
	}

	@SuppressWarnings("unchecked")
	protected final T parseResponse(String data) {
		ExLog.e(data);
		Log.d("xgw2", "response:" + data);
		QXResponse<E> res = new QXResponse<E>();
		JSONObject object = JSON.parseObject(data);
		res.setRootObject(object);
		long time = object.getLongValue("time");
		if (object.containsKey("pager")) {
			JSONObject pagerObject = object.getJSONObject("pager");
			Pagination pager = new Pagination();
			pager.setPageNo(pagerObject.getIntValue("pageNo"));
			pager.setPageCount(pagerObject.getIntValue("pageCount"));
			pager.setRsCount(pagerObject.getIntValue("rsCount"));
			res.setPager(pager);
		}
		res.setTime(time);
		// An object becomes one genericClass instance, and an array becomes a List stored in the E
		// slot. A string, number or null is stored as it is.
		Object obj = object.get("response");
		if (obj instanceof JSONObject) {
			E o = (E) JSON.parseObject(((JSONObject) obj).toJSONString(),
					genericClass);
			res.setResult(o);
		} else if (obj instanceof JSONArray) {
			List<E> o = null;
			try {
				o = (List<E>) JSON.parseArray(
						((JSONArray) obj).toJSONString(), genericClass);
			} catch (OutOfMemoryError e) {
				Log.d("xgw2",
						"ObjectRequest  parseResponse" + e.getMessage());
				o = new ArrayList<E>();
			}
			res.setResult((E) o);
		} else {
			res.setResult((E) obj);
		}
		// The returned object is always a plain QXResponse, so the cast holds only when T is
		// QXResponse<E>.
		return (T) res;
	}

	@Override
	public void deliverError(VolleyError error) {
		onErrorResponse(error);
	}

	public void onErrorResponse(VolleyError error) {

	}

	public void onRequestStart() {

	}

	@Override
	protected void deliverResponse(T response) {
		try {
			onResponse(response);
		} catch (Exception e) {
			deliverError(new VolleyError(e.getMessage()));
		}
	}

	public void onResponse(T response) {

	}
}
