/*
 * Holds numeric user error codes and the key name that labels them.
 */
package eldania.exception;

public class ErrorCode {
    public static final int USER_IS_NOT_EXIST = 11;
    public static final int USER_IS_REMOVED = 10;
    public static final String ERROR_CODE_KEY = "error_code";
}
