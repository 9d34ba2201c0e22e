/*
 * Pairs a server address with an integer state. The address is fixed when the object is built, but
 * the state can change, and URLAdapter reads it to place the check mark.
 */
package com.zenvilio.mobilesentry.data;

// URLParameter 表的一行: 服务器地址及其状态, state 为 1 表示当前选中
public class URLParameter {
	private String url;
	private int state;

	public URLParameter(String url, int state) {
		this.url = url;
		this.state = state;
	}

	public String getUrl() {
		return url;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
