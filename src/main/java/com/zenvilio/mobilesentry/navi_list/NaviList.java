/*
 * Process-wide static holder for a list of points and a counter; BNListMainActivity reads the list
 * for its destination and resets the counter to 0.
 */
package com.zenvilio.mobilesentry.navi_list;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class NaviList {

 	private static List<GeoPoint> list;
 	private static int count ;

	public static int getCount() {
		return count;
	}

	public static void setCount(int count) {
		NaviList.count = count;
	}

	public static List<GeoPoint> getList() {
		return list;
	}

	public static void setList(List<GeoPoint> list) {
		NaviList.list = list;
	}
}
