/*
 * Describes one point-of-interest group. MSUserPoiExpandableList compares each POI's groupId with
 * groupId when filing POIs under groups, and shows groupName as the group's label.
 */
package com.zenvilio.mobilesentry.data;

// 兴趣点分组
public class MSUserPoiGroup {
	/**
	 * Compared with equals; the empty default matches POIs whose groupId is also empty.
	 */
	private String groupId = "";
	private String groupName = "";
	private String cSort = "";
	private String remark = "";

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setcSort(String cSort) {
		this.cSort = cSort;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
