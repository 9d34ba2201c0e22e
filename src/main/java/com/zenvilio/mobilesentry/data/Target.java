/*
 * Serializable description of a monitored vehicle: its identifiers, group and region ids, display
 * name, status and latest GpsPosition. Because GpsPosition is also Serializable, a Target can be
 * put in an intent extra together with its position.
 */
package com.zenvilio.mobilesentry.data;

import java.io.Serializable;

// 监控目标(车辆)
public class Target implements Serializable {
	/**
	 * All text fields default to empty strings, so their getters return null only if a setter was
	 * given null.
	 */
	private String id = "";
	private String uname = "";	// 车牌号/名称
	private String simno = "";	// 终端号
	private String devno = "";	// 终端编号
	private String gid = "";	// 所属车组id
	private String regionId = "";	// 区域号
	private String groupname = "";	// 车组名称
	private String status = "";	// 状态
	/**
	 * Null until setCurrentPos is called, so check it before reading coordinates.
	 */
	private GpsPosition currentPos;	// 当前位置
	/**
	 * Defaults to 0, meaning the vehicle is not the focus vehicle.
	 */
	private int focus;	// 1 为焦点车辆

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getSimno() {
		return simno;
	}

	public void setSimno(String simno) {
		this.simno = simno;
	}

	public String getDevno() {
		return devno;
	}

	public void setDevno(String devno) {
		this.devno = devno;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public GpsPosition getCurrentPos() {
		return currentPos;
	}

	public void setCurrentPos(GpsPosition currentPos) {
		this.currentPos = currentPos;
	}

	public int getFocus() {
		return focus;
	}

	public void setFocus(int focus) {
		this.focus = focus;
	}
}
