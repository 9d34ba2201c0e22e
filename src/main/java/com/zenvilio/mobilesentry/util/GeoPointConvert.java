/*
 * Converts points between GeoPoint, which stores integer microdegrees with latitude first, and
 * QCPoint, which stores double degrees with longitude first. For conversions toward Baidu
 * coordinates it chains MapConvert.decode with the Baidu SDK's CoordinateConvert.fromWgs84ToBaidu.
 */
package com.zenvilio.mobilesentry.util;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class GeoPointConvert {
		//WGS84（g）换 BD0911（g）
		public static GeoPoint fromWgs84ToBaidu(int latitude, int longitude){
			GeoPoint gpspoint = new GeoPoint(latitude, longitude);
			GeoPoint bdpoint = CoordinateConvert.fromWgs84ToBaidu(gpspoint);
			return bdpoint;
		}

		//WGS84（g）换 BD0911（g）
		public static GeoPoint fromWgs84ToBaidu(GeoPoint wgs84){

			GeoPoint bdpoint = CoordinateConvert.fromWgs84ToBaidu(wgs84);
			return bdpoint;
		}

		/**
		 * GCJ02（g）换 WGS84(g)
		 */
		public static GeoPoint fromGCJ02ToWgs84(GeoPoint gcj02){
			int latE6 = gcj02.getLatitudeE6();
			int lngE6 = gcj02.getLongitudeE6();
			
			// Microdegrees become degrees here, so 39915000 becomes 39.915, and longitude is
			// passed first.
			QCPoint qcGCJ02 = new QCPoint(lngE6/1e6, latE6/1e6);
			QCPoint qcWGS84 = MapConvert.decode(qcGCJ02);
			
			
			GeoPoint wgs84 = fromQCPointToWgs84(qcWGS84);
			return wgs84;
		}

		/**
		 * GCJ02（g）换 BD09(g)
		 */
		public static GeoPoint fromGCJ02ToBaidu(GeoPoint gcj02){
			GeoPoint wgs84 = fromGCJ02ToWgs84(gcj02);
			int latitude = wgs84.getLatitudeE6();
			int longitude = wgs84.getLongitudeE6();

			// The intermediate result is truncated to whole microdegrees before the second
			// conversion.
			GeoPoint badiu = fromWgs84ToBaidu(latitude,longitude);

			return badiu;
		}

		/**
		 * QCPOINT类型GCJ02转换百度BD09(g)
		 */
		public static GeoPoint fromQCPointToBaidu(QCPoint qc){
			GeoPoint gpspoint = fromQCPointToWgs84(MapConvert.decode(qc));
			GeoPoint bdpoint = CoordinateConvert.fromWgs84ToBaidu(gpspoint);
			return bdpoint;
		}

		/**
		 * QCPOINT类型(度)转换为GeoPoint(微度), 不做坐标系转换
		 */
		public static GeoPoint fromQCPointToWgs84(QCPoint qc){
			int qcLng = qc.getIntX();
			int qcLat = qc.getIntY();
			// The integer casts truncate toward zero, and the GeoPoint constructor takes latitude
			// before longitude.
			GeoPoint gpspoint = new GeoPoint(qcLat,qcLng);
			return gpspoint;
		}
}
