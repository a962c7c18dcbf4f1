/*
 * VolleyError subtype that carries only a message.
 */
package eldania.request;

import com.android.volley.VolleyError;

public class QXVolleyError extends VolleyError {
	public QXVolleyError(String msg) {
		super(msg);
	}
}
