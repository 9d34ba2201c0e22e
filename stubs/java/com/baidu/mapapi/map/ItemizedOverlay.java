// 替身(stand-in): 百度地图 SDK 2.x 的 ItemizedOverlay, 保存标注点列表, 点击由 MapView 按地图中心分发到 onTap
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final MapView mapView;
	private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(OverlayItem item) {
		if (item != null) {
			items.add(item);
		}
	}

	public void addItem(List<OverlayItem> list) {
		if (list != null) {
			for (OverlayItem item : list) {
				addItem(item);
			}
		}
	}

	// 返回副本, 调用方修改它不影响覆盖物
	public ArrayList<OverlayItem> getAllItem() {
		return new ArrayList<OverlayItem>(items);
	}

	public boolean removeAll() {
		items.clear();
		return true;
	}

	public int size() {
		return items.size();
	}

	public OverlayItem getItem(int index) {
		return items.get(index);
	}

	public Drawable getDefaultMarker() {
		return defaultMarker;
	}

	public MapView getMapView() {
		return mapView;
	}

	/**
	 * 点击第 index 个标注点时调用; 返回 true 表示已处理, 地图不再上报 onMapClick
	 */
	protected boolean onTap(int index) {
		return false;
	}

	// 把标注图标的锚点设为图标中心; 不绘制, 只设置 bounds
	public static OverlayItem boundCenter(OverlayItem item) {
		if (item != null && item.getMarker() != null) {
			Drawable d = item.getMarker();
			int w = Math.max(d.getIntrinsicWidth(), 0);
			int h = Math.max(d.getIntrinsicHeight(), 0);
			d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		}
		return item;
	}
}
