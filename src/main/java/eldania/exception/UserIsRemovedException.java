/*
 * Volley error for a removed user, carrying only a message.
 */
package eldania.exception;

import com.android.volley.VolleyError;

public class UserIsRemovedException extends VolleyError {

    public UserIsRemovedException(String message) {
        super(message);
    }
}
