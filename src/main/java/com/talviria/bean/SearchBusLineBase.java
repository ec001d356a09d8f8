/*
 * Holds one search result row: line_no, line_name and station strings.
 */
package com.talviria.bean;

/**
 * 
  * 公交搜索线路实体类
  *
 */
public class SearchBusLineBase{
	public String line_no;
	public String line_name;
	public String station;
}
