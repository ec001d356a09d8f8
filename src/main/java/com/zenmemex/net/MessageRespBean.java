/*
 * Response envelope: errorcode tells whether the call succeeded, and content holds the result as
 * JSON text to be parsed separately.
 */
package com.zenmemex.net;

/**
 * 返回报文
 */
public class MessageRespBean {
	/**
	 * errorcode is a string, so success is the text 0000, not a number.
	 */
	private String errorcode;//0000 成功
	private String errorinfo;//错误信息
	private String content;//返回内容(json)

	public String getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}

	public String getErrorinfo() {
		return errorinfo;
	}

	public void setErrorinfo(String errorinfo) {
		this.errorinfo = errorinfo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
