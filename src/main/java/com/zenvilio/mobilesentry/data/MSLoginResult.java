/*
 * Holds the values returned by a login as text fields. Each field starts as an empty string, so an
 * unset value never reads as null. The values are set one at a time through setters that store the
 * text as given, without checking or converting it.
 */
package com.zenvilio.mobilesentry.data;

// 登录结果
public class MSLoginResult {
	/**
	 * The session id from login, returned unchanged by getSessionId.
	 */
	private String sessionId = "";
	private String userName = "";
	private String userId = "";
	private String epId = "";
	private String watchType = "";
	private String userKind = "";
	private String roleId = "";
	private String rspan = "";
	private String centerX = "";
	private String centerY = "";
	private String level = "";

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEpId() {
		return epId;
	}

	public void setEpId(String epId) {
		this.epId = epId;
	}

	public void setWatchType(String watchType) {
		this.watchType = watchType;
	}

	public void setUserKind(String userKind) {
		this.userKind = userKind;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRspan(String rspan) {
		this.rspan = rspan;
	}

	public void setCenterX(String centerX) {
		this.centerX = centerX;
	}

	public void setCenterY(String centerY) {
		this.centerY = centerY;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
