/*
 * Volley error for a user that does not exist, message only.
 */
package eldania.exception;

import com.android.volley.VolleyError;

public class UserNotExistsException extends VolleyError {

    public UserNotExistsException(String msg) {
        super(msg);
    }
}
