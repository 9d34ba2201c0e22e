// 替身(stand-in): 百度地图 SDK 2.x 的离线地图城市搜索记录, 只留应用用到的字段
package com.baidu.mapapi.map;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
}
