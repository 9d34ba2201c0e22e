// 替身(stand-in): 百度地图 SDK 2.x 的 MapController, 不渲染, 只保存中心点、缩放级别、旋转、俯视角和跨度
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	// 默认中心点: 北京天安门(百度坐标)
	private GeoPoint center = new GeoPoint(39915000, 116404000);
	private int zoom = 12;
	private int rotation = 0;
	private int overlooking = 0;
	private int latitudeSpan = 0;
	private int longitudeSpan = 0;
	private boolean clickEnabled = true;
	private int compassMarginX = 0;
	private int compassMarginY = 0;

	MapController() {
	}

	// null 被忽略, 中心点保持不变; 保存副本
	public void setCenter(GeoPoint point) {
		if (point != null) {
			center = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
		}
	}

	public GeoPoint getCenter() {
		return new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6());
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public int getZoom() {
		return zoom;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getRotation() {
		return rotation;
	}

	public void setOverlooking(int overlooking) {
		this.overlooking = overlooking;
	}

	public int getOverlooking() {
		return overlooking;
	}

	// 缩放到能显示给定的纬度/经度跨度(微度)
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		this.latitudeSpan = latSpanE6;
		this.longitudeSpan = lonSpanE6;
	}

	public int getLatitudeSpan() {
		return latitudeSpan;
	}

	public int getLongitudeSpan() {
		return longitudeSpan;
	}

	// false 时地图不响应点击(不分发 onTap/onMapClick/onMapLongClick)
	public void enableClick(boolean enabled) {
		this.clickEnabled = enabled;
	}

	public boolean isClickEnabled() {
		return clickEnabled;
	}

	public void setCompassMargin(int x, int y) {
		this.compassMarginX = x;
		this.compassMarginY = y;
	}

	public int getCompassMarginX() {
		return compassMarginX;
	}

	public int getCompassMarginY() {
		return compassMarginY;
	}
}
