/*
 * Single-method callback that passes a string result back to the caller.
 */
package com.bean.config;

public interface IBack {
	public void back(String data);
}
