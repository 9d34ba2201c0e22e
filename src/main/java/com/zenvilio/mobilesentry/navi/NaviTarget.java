/*
 * Keeps one navigation state in static fields shared by every caller in the process; each getter
 * returns the value or reference its setter last stored, unchecked.
 */
package com.zenvilio.mobilesentry.navi;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenvilio.mobilesentry.data.Target;

/**
 * 动态导航的目标: 导航中的车辆、上次导航时的终点(null 表示重置)和提醒标志(0 提醒重新导航, 1 跳过一次)
 */
public class NaviTarget {
	private static Target target;
	private static GeoPoint lastGeoPoint;
	/**
	 * Starts at 0, so reminding is the default before setFlag runs.
	 */
	private static int flag;

	public static Target getTarget() {
		return target;
	}

	public static void setTarget(Target target) {
		NaviTarget.target = target;
	}

	public static GeoPoint getLastGeoPoint() {
		return lastGeoPoint;
	}

	public static void setLastGeoPoint(GeoPoint lastGeoPoint) {
		NaviTarget.lastGeoPoint = lastGeoPoint;
	}

	public static int getFlag() {
		return flag;
	}

	public static void setFlag(int flag) {
		NaviTarget.flag = flag;
	}
}
