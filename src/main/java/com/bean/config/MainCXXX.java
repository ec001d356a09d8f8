/*
 * Wraps the place search response; getResults hands back the list of results.
 */
package com.bean.config;

import java.util.List;

/**
 * 地点搜索的返回：{"results":[{"name":..,"location":{"lat":..,"lng":..}}]}
 */
public class MainCXXX {
	private List<CXXX> results;

	public List<CXXX> getResults() {
		return results;
	}
}
