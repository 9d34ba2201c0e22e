/*
 * Serializable holder for one position fix of a target: the target id, fix time, signal and status
 * text, integer coordinates, speed and direction. The string fields default to empty strings and
 * the numbers to 0, so an unfilled fix reads as the point 0,0.
 */
package com.zenvilio.mobilesentry.data;

import java.io.Serializable;
import java.util.Date;

// 一条GPS定位信息, 经纬度为WGS-84微度
public class GpsPosition implements Serializable {
	private String ID = "";	// 目标id
	/**
	 * Has no default, so it stays null until setgTime is called.
	 */
	private Date gTime;	// 定位时间
	private String starNum = "";	// 信号
	private String status = "";	// 状态
	/**
	 * Longitude in integer microdegrees, so 121.5 degrees is stored as 121500000.
	 */
	private int longitude;
	private int latitude;
	private int speed;
	private int dir;	// 方向

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public Date getgTime() {
		return gTime;
	}

	public void setgTime(Date gTime) {
		this.gTime = gTime;
	}

	public String getStarNum() {
		return starNum;
	}

	public void setStarNum(String starNum) {
		this.starNum = starNum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setDir(int dir) {
		this.dir = dir;
	}
}
