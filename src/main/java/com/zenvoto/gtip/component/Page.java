/*
 * Paging state: a current page starting at 1, a page size, a total count, and the zero-based
 * offset of the first row.
 */
package com.zenvoto.gtip.component;

/**
 * 分页对象，pageSize为0时表示未设定
 *
 */
public class Page {

	private int currentPage = 1;
	private int pageSize;
	private int totalCount;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		// Any value below 1, including 0 and negatives, is stored as 1.
		this.currentPage = currentPage < 1 ? 1 : currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * 当前页第一条记录的索引
	 *
	 * @return 索引，从0开始
	 */
	public int getStartIndex() {
		// Example: page 3 with size 20 gives (3-1)*20 = 40; with pageSize 0 the result is always
		// 0.
		return (currentPage - 1) * pageSize;
	}
}
