/*
 * Single-method contract: back() gives a boolean result to its caller.
 */
package eldania.base;

public interface Backable {

	/**
	 * 返回上一页面
	 */
	public boolean back();
}
