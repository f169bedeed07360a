/*
 * Stand-in for the Baidu map SDK's search result base, com.baidu.mapapi.search.core.SearchResult,
 * which no registry serves: carries the error code of a search.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
