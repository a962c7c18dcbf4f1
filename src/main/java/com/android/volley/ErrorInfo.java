package com.android.volley;

/**
 * The "error" object of a failed server reply, read by fastjson through setMessage (its "message"
 * is the server's text). ObjectRequest hands it to VolleyError as the cause, and VolleyError takes
 * the cause's toString() as its own message, so toString() gives the bare message.
 */
public class ErrorInfo extends Throwable {

    private String message;

    public ErrorInfo() {
    }

    public ErrorInfo(String message) {
        this.message = message;
    }

    /**
     * Overridden because the constructors never pass the text on to Throwable, so Throwable's own
     * message stays null.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
