/*
 * Mutable point with x as longitude and y as latitude in degrees; the int getters scale to
 * microdegrees and truncate toward zero.
 */
package com.zenvilio.mobilesentry.util;

public class QCPoint {
	public QCPoint() {
	}

	public QCPoint(double lng,double lat) {
		x = lng;
		y = lat;
	}

	public double x = 0;

	public double y = 0;

	public int getIntX() {
		return (int) (x * 1E6);
	}

	public int getIntY() {
		return (int) (y * 1E6);
	}
	
	
}
