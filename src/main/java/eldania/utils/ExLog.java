/*
 * Static i, d, e and w methods with empty bodies, so calls such as ObjectRequest's ExLog.e(data)
 * have no effect.
 */
package eldania.utils;

/**
 * 日志输出入口，目前不输出任何内容
 */
public class ExLog {
	private static String TAG = "appLog";

	public static void i(String msg) {
	}

	public static void d(String msg) {
	}

	public static void e(String msg) {
	}

	public static void w(String msg) {
	}
}
