/*
 * Converts between GCJ-02 and WGS-84 coordinates and passes distance queries on to MakeXml. encode
 * applies the forward offset formula to a WGS-84 point. decode inverts it by repeatedly encoding a
 * guess and correcting it. Neither method keeps any state.
 */
package com.zenvilio.mobilesentry.util;

import com.zenvilio.mobilesentry.data.MakeXml;

/**
 * 坐标转换工具: GCJ02 与 WGS84 之间的换算, 以及两点间距离
 */
public class MapConvert {
	/**
	 * Used as the ellipsoid radius in encode's step from offsets to degrees, while EE is the
	 * squared eccentricity in magic = 1 - EE·sin²(lat).
	 */
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/**
	 * GCJ02 换 WGS84: 对加偏公式迭代求逆, 误差小于 1 米
	 */
	public static QCPoint decode(QCPoint gcj02) {
		double lng = gcj02.x;
		double lat = gcj02.y;
		// Fixed-point iteration with exactly ten passes and no convergence test. Each pass encodes
		// the current guess and subtracts how far that result lands from the input. This works
		// because the offset changes slowly with position.
		for (int i = 0; i < 10; i++) {
			QCPoint p = encode(lng, lat);
			lng -= p.x - gcj02.x;
			lat -= p.y - gcj02.y;
		}
		return new QCPoint(lng, lat);
	}

	/**
	 * 两点间距离(米), 参数为纬度1、经度1、纬度2、经度2
	 */
	public static double Distance(double lat1, double lng1, double lat2, double lng2) {
		// Callers give latitude first, but MakeXml.Distance takes longitude first, so the
		// arguments are reordered here.
		return MakeXml.Distance(lng1, lat1, lng2, lat2);
	}

	// WGS84 换 GCJ02 (加偏)
	private static QCPoint encode(double lng, double lat) {
		// Offsets are computed relative to 105°E, 35°N. For example, 120.17, 30.27 gives x = 15.17
		// and y = -4.73. Math.abs keeps sqrt defined for points west of 105°E.
		double x = lng - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Turns the offsets into degrees: dLat is divided by the meridian radius
		// A(1-EE)/magic^1.5, and dLng by the parallel radius A/sqrt(magic)·cos(lat).
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new QCPoint(lng + dLng, lat + dLat);
	}
}
