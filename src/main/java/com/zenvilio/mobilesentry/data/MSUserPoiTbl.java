/*
 * Serializable record for one user point of interest, so it can travel in an intent extra, as
 * MSUserPoiExpandableList's result does. Coordinates are integer microdegrees, and groupId links
 * the POI to an MSUserPoiGroup.
 */
package com.zenvilio.mobilesentry.data;

import java.io.Serializable;

// 用户兴趣点, 经纬度为WGS-84微度
public class MSUserPoiTbl implements Serializable {
	private String poiId = "";
	private String poiName = "";
	private String kindId = "";
	/**
	 * Microdegrees: 113.25 degrees is stored as 113250000.
	 */
	private int longitude;
	private int latitude;
	/**
	 * Matched by equals against MSUserPoiGroup ids; empty by default.
	 */
	private String groupId = "";
	private String regionId = "";
	private String remark = "";
	/**
	 * Defaults to 0, so a new POI is not a connected point.
	 */
	private int poiFocus;	// 1 为连线的兴趣点

	public String getPoiId() {
		return poiId;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public void setKindId(String kindId) {
		this.kindId = kindId;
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

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getPoiFocus() {
		return poiFocus;
	}

	public void setPoiFocus(int poiFocus) {
		this.poiFocus = poiFocus;
	}
}
