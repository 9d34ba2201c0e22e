// 替身(stand-in): 百度地图 SDK 2.x 的 GraphicsOverlay, 保存图形(折线)列表, 不绘制
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {
	private final MapView mapView;
	private final List<Graphic> graphics = new ArrayList<Graphic>();
	private long nextId = 1;

	public GraphicsOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	// 返回该图形的 id
	public long setData(Graphic graphic) {
		if (graphic == null) {
			return -1;
		}
		graphics.add(graphic);
		return nextId++;
	}

	public void removeAll() {
		graphics.clear();
	}

	// 测试用: 当前保存的所有图形(副本)
	public List<Graphic> getAllGraphics() {
		return new ArrayList<Graphic>(graphics);
	}

	public MapView getMapView() {
		return mapView;
	}
}
