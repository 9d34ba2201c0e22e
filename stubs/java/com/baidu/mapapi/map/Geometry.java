// 替身(stand-in): 百度地图 SDK 2.x 的 Geometry, 只保存折线的点
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {
	private GeoPoint[] polyLine;

	public void setPolyLine(GeoPoint[] points) {
		this.polyLine = points == null ? null : points.clone();
	}

	public GeoPoint[] getPolyLine() {
		return polyLine == null ? null : polyLine.clone();
	}
}
