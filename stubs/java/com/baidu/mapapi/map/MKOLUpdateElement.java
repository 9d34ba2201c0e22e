// 替身(stand-in): 百度地图 SDK 2.x 的本机离线地图包信息, 只留应用用到的字段
package com.baidu.mapapi.map;

public class MKOLUpdateElement {
	public int cityID;
	public String cityName;
	// 下载进度, 100 为下载完成
	public int ratio;
	// 服务器上是否有更新的离线包
	public boolean update;
}
