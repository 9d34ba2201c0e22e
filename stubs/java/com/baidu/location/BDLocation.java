// 替身(stand-in): 百度定位 SDK 的 BDLocation, 一次定位结果(纬度、经度为度, 时间为 "yyyy-MM-dd HH:mm:ss")
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private String time;

	public BDLocation() {
	}

	public BDLocation(double latitude, double longitude, String time) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
