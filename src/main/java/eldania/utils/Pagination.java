/*
 * Holds paging state: page number (starting at 1), page count, record count and page size. Page
 * size has no setter, so it is fixed at construction, and the no-argument constructor uses 20.
 */
package eldania.utils;

/**
 * 分页信息：当前页 pageNo（从 1 开始）、总页数 pageCount、总条数 rsCount 和每页条数 pageSize。
 * 服务器的 "pager" 只带前三项。
 */
public class Pagination {

	private static final int DEFAULT_PAGE_SIZE = 20;

	private int pageNo = 1;
	private int pageCount;
	private int rsCount;
	private int pageSize;

	public Pagination() {
		this(DEFAULT_PAGE_SIZE);
	}

	public Pagination(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getRsCount() {
		return rsCount;
	}

	public void setRsCount(int rsCount) {
		this.rsCount = rsCount;
	}

	public int getPageSize() {
		return pageSize;
	}
}
