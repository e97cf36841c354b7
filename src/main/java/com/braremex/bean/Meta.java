/*
 * Paging details for a result list, all held as strings for callers to parse.
 */
package com.braremex.bean;

public class Meta {

	public String currentPage;    //当前页
	public String totalCount;     
	public String pageCount;
	public String perPage;         //每页的总条目
}
