/*
 * Carries the outcome of one request: the raw response text, a success flag, an error message and
 * a parsed body of any type.
 */
package com.zenvilio.mobilesentry.data;

// 一次请求的结果: 应答字符串、是否成功、错误信息及解析出的消息体
public class QCSendResult {
	private String responseString = "";	// 未收到应答时保持为空串, AnalyzeXml 据此判断网络故障
	/**
	 * Starts as true, so a result counts as successful unless setSuccess(false) is called.
	 */
	private boolean success = true;
	/**
	 * Empty by default, so an empty string means no error message was recorded.
	 */
	private String error = "";
	private Object msgBody;

	public String getResponseString() {
		return responseString;
	}

	public void setResponseString(String responseString) {
		this.responseString = responseString;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setMsgBody(Object msgBody) {
		this.msgBody = msgBody;
	}
}
