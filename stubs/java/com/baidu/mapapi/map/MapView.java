// 替身(stand-in): 百度地图 SDK 2.x 的 MapView, 不渲染, 只保存子视图、覆盖物和地图状态; 点击按地图中心点分发
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MKMapTouchListener touchListener;
	private boolean satellite = false;
	private boolean builtInZoomControls = false;

	public MapView(Context context) {
		super(context);
		initClick();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClick();
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initClick();
	}

	/**
	 * 地图上的子视图布局参数: 视图挂在地理坐标 point 上, (x, y) 为像素偏移, alignment 为对齐方式
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		// Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
		public static int BOTTOM_CENTER = 81;

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}

	// 单击: 先查覆盖物, 中心点处有标注且 onTap 返回 true 则结束, 否则上报 onMapClick(中心点); 长按上报 onMapLongClick(中心点)
	private void initClick() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchMapClick();
			}
		});
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!controller.isClickEnabled() || touchListener == null) {
					return false;
				}
				touchListener.onMapLongClick(controller.getCenter());
				return true;
			}
		});
	}

	private void dispatchMapClick() {
		if (!controller.isClickEnabled()) {
			return;
		}
		GeoPoint center = controller.getCenter();
		// 后加入的覆盖物在上层, 先收到点击
		List<Overlay> snapshot = new ArrayList<Overlay>(overlays);
		for (int i = snapshot.size() - 1; i >= 0; i--) {
			Overlay overlay = snapshot.get(i);
			if (!(overlay instanceof ItemizedOverlay)) {
				continue;
			}
			ItemizedOverlay<?> itemized = (ItemizedOverlay<?>) overlay;
			for (int j = 0; j < itemized.size(); j++) {
				if (center.equals(itemized.getItem(j).getPoint())) {
					if (itemized.onTap(j)) {
						return;
					}
					break;
				}
			}
		}
		if (touchListener != null) {
			touchListener.onMapClick(center);
		}
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void regMapTouchListner(MKMapTouchListener listener) {
		this.touchListener = listener;
	}

	public void setSatellite(boolean satellite) {
		this.satellite = satellite;
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setBuiltInZoomControls(boolean on) {
		this.builtInZoomControls = on;
	}

	public boolean isBuiltInZoomControls() {
		return builtInZoomControls;
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * Empty in this stub, as are onResume and destroy, whereas the SDK's MapView uses these calls
	 * to pause, resume and release its map rendering along with the hosting Activity.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				null, 0, 0, LayoutParams.BOTTOM_CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	// 简单布局: 每个子视图按测量尺寸放在 (0, 0)
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each child goes at the top-left with its measured size, so the point, x, y and alignment
		// in MapView.LayoutParams have no effect here, whereas the SDK places such a view at its
		// geographic point.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
	}
}
