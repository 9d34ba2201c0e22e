/*
 * Checks GCJ-02 to WGS-84 conversion against a known Hangzhou point within 3 metres. It also
 * checks that a QCPoint, which takes longitude first, converts to the same Baidu point as the
 * equivalent GeoPoint, which takes latitude first in microdegrees.
 */
package com.zenvilio.mobilesentry.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.junit.Test;

public class GeoPointConvertTest {

	@Test
	public void gcj02NearHangzhouDecodesToWgs84() {
		// 杭州附近: GCJ02 (30.27, 120.17) 对应 WGS84 约 (30.272348, 120.165336)
		GeoPoint wgs = GeoPointConvert.fromGCJ02ToWgs84(new GeoPoint(30270000, 120170000));
		// Distance in metres between the converted point and the expected one.
		double m = DistanceUtil.getDistance(wgs, new GeoPoint(30272348, 120165336));
		assertTrue("误差 " + m + " 米", m < 3);
		// QCPoint 形式的 GCJ02 转百度坐标与 GeoPoint 形式的结果相同
		assertEquals(GeoPointConvert.fromGCJ02ToBaidu(new GeoPoint(30270000, 120170000)),
				GeoPointConvert.fromQCPointToBaidu(new QCPoint(120.17, 30.27)));
	}
}
