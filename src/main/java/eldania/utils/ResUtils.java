/*
 * Looks up string and color resources through the application context from LocalClassApp; a
 * resource id of 0 skips the lookup and yields an empty string or 0, and the class cannot be
 * instantiated.
 */
package eldania.utils;

import eldania.LocalClassApp;

public class ResUtils {
    private ResUtils() {
        throw new UnsupportedOperationException("!!!");
    }

    public static String getString(final int resId) {
        String res = "";
        if (resId != 0)
            res = LocalClassApp.getContext().getResources().getString(resId);
        return res;
    }

    public static int getColor(final int resId) {
        int res = 0;
        if (resId != 0)
            res = LocalClassApp.getContext().getResources().getColor(resId);
        return res;
    }
}
