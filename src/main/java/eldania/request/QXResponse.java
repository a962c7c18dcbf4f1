/*
 * Reply container filled by ObjectRequest.parseResponse, holding the typed result, an optional
 * pager, the server time and the raw root JSON. getObject and getArray read any other key from
 * that root and return null when the key is absent.
 */
package eldania.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import eldania.utils.Pagination;

public class QXResponse<E> {
	private Pagination pager;// 分页要用到
	private E result;
	private JSONObject rootObject;
	private long time;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public E getResult() {
		return result;
	}

	public void setResult(E result) {
		this.result = result;
	}

	public Pagination getPager() {
		return pager;
	}

	public void setPager(Pagination pager) {
		this.pager = pager;
	}

	public void setRootObject(JSONObject rootObject) {
		this.rootObject = rootObject;
	}

	/**
	 * Requires setRootObject first, because a null root throws on containsKey.
	 */
	public <T> T getObject(String key, Class<T> clazz) {
		return !rootObject.containsKey(key) ? null : this.rootObject
				.getObject(key, clazz);
	}
	
	public <T> List<T> getArray(String key,Class<T> clazz){
		return !rootObject.containsKey(key)?null:
		JSON.parseArray(rootObject.getJSONArray(key).toJSONString(), clazz);
	}
}
