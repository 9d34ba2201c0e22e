// 替身(stand-in): 百度地图 SDK 2.x 的 NaviPara, 调起百度地图 app 导航的参数(百度坐标)
package com.baidu.mapapi.navi;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class NaviPara {
	public GeoPoint startPoint;
	public String startName;
	public GeoPoint endPoint;
	public String endName;
}
