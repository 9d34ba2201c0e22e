/*
 * Holds one vehicle row's display data and list state. The text fields are shown as they are, and
 * distance is kept in metres. The adapter toggles two flags for selection and for the expanded
 * detail. The natural order is by distance, nearest first.
 */
package com.zenvilio.mobilesentry.data;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CarDetail implements Comparable<CarDetail> {
	
	
	/**
	 * Whether the multi-line detail text is expanded; the adapter's detail check box writes it,
	 * and each bind reads it.
	 */
	private boolean showDetial;
	
	private GeoPoint currentBDPosition;
	
	/**
	 * 名称
	 */
	private String name;

	/**
	 * sim号码
	 */
	private String simno;

	/**
	 * 设备号码
	 */
	private String devno;

	/**
	 * 定位时间
	 */
	private String gtime;

	/**
	 * 信号
	 */
	private String starnum;

	/**
	 * 状态
	 */
	private String status;

	/**
	 * 速度
	 */
	private String speed;
	/**
	 * Group name, shown after the "分组" label in the detail text.
	 */
	private String group;
	/**
	 * 距离（米）
	 */
	private long distance;

	/**
	 * 是否选中此车
	 */
	private boolean checked;
	
	

	public boolean isShowDetial() {
		return showDetial;
	}

	public void setShowDetial(boolean showDetial) {
		this.showDetial = showDetial;
	}

	public GeoPoint getCurrentBDPosition() {
		return currentBDPosition;
	}

	public void setCurrentBDPosition(GeoPoint currentBDPosition) {
		this.currentBDPosition = currentBDPosition;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSimno() {
		return simno;
	}

	public void setSimno(String simno) {
		this.simno = simno;
	}

	public String getGtime() {
		return gtime;
	}

	public void setGtime(String gtime) {
		this.gtime = gtime;
	}

	public String getStarnum() {
		return starnum;
	}

	public void setStarnum(String starnum) {
		this.starnum = starnum;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getDistance() {
		return distance;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getDevno() {
		return devno;
	}

	public void setDevno(String devno) {
		this.devno = devno;
	}

	@Override
	public int compareTo(CarDetail another) {
		// Distance difference as an int. For example, 120 against 300 gives -180, so the nearer
		// vehicle sorts first, and equal distances compare as 0.
		return (int) (this.distance - another.getDistance());
	}

}
