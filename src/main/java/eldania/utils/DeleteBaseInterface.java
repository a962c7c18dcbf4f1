/*
 * Callback for lists in delete-edit mode that receives a status code and the number of selected
 * items. The type codes 1–2 and status codes 3–8 have distinct values, so one int can carry
 * either.
 */
package eldania.utils;

/**
 * 删除接口
 * 
 * 
 */

public interface DeleteBaseInterface {
	// type

	public static final int DELETE_TYPE_ALL = 1;

	public static final int DELETE_TYPE_ONE = 2;

	// status
	/**
	 * 编辑全选
	 */
	public static final int DELETE_ALL = 3;
	/**
	 * 编辑不是全选
	 */
	public static final int DELETE_NOT_ALL = 4;
	public static final int DELETE_NOTALL = 5;
	/**
	 * 编辑中
	 */
	public static final int DELETE_DELETE = 6;
	
	public static final int DELETE_NORMAL_STATUS = 7;
	public static final int DELETE_DELETE_STATUS = 8;

	public void deleteStatus(int status);

	public void deleteNum(int selectedNum);
}
