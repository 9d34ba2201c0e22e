// 替身(stand-in): 百度导航 SDK 3.x 的 BNRouteGuideManager, 诱导界面: 只给出一个写着"导航中"的视图, 保存终点和自定义图层
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BNRouteGuideManager {
	private static final BNRouteGuideManager INSTANCE = new BNRouteGuideManager();

	private OnNavigationListener navigationListener;
	private BNRoutePlanNode endNode;
	private List<CustomizedLayerItem> customizedLayerItems = new ArrayList<CustomizedLayerItem>();
	private boolean customizedLayerShown = false;

	// 导航过程监听
	public interface OnNavigationListener {
		void onNaviGuideEnd();

		void notifyOtherAction(int actionType, int arg1, int arg2, Object obj);
	}

	// 自定义图层上的一个图标
	public static class CustomizedLayerItem {
		private final double longitude;
		private final double latitude;
		private final BNRoutePlanNode.CoordinateType coordinateType;
		private final Drawable icon;
		private final int align;

		public CustomizedLayerItem(double longitude, double latitude, BNRoutePlanNode.CoordinateType coordinateType, Drawable icon, int align) {
			this.longitude = longitude;
			this.latitude = latitude;
			this.coordinateType = coordinateType;
			this.icon = icon;
			this.align = align;
		}

		public double getLongitude() {
			return longitude;
		}

		public double getLatitude() {
			return latitude;
		}

		public BNRoutePlanNode.CoordinateType getCoordinateType() {
			return coordinateType;
		}

		public Drawable getIcon() {
			return icon;
		}

		public int getAlign() {
			return align;
		}
	}

	private BNRouteGuideManager() {
	}

	public static BNRouteGuideManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 开始一次诱导: 清空上次的终点和图层, 保存监听器, 返回诱导视图
	 */
	public View onCreate(Activity activity, OnNavigationListener listener) {
		navigationListener = listener;
		endNode = null;
		customizedLayerItems = new ArrayList<CustomizedLayerItem>();
		customizedLayerShown = false;
		TextView view = new TextView(activity);
		view.setText("导航中");
		view.setGravity(Gravity.CENTER);
		return view;
	}

	/**
	 * These lifecycle methods are empty in this stub, whereas the navigation SDK's manager passes
	 * each of these Activity events on to its route guidance.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onBackPressed(boolean isLandscape) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	// 导航中修改终点, 总是成功
	public boolean resetEndNodeInNavi(BNRoutePlanNode node) {
		endNode = node;
		return true;
	}

	public void setCustomizedLayerItems(List<CustomizedLayerItem> items) {
		customizedLayerItems = items == null ? new ArrayList<CustomizedLayerItem>() : new ArrayList<CustomizedLayerItem>(items);
	}

	public void showCustomizedLayer(boolean show) {
		customizedLayerShown = show;
	}

	// 以下为测试用
	public OnNavigationListener getNavigationListener() {
		return navigationListener;
	}

	public BNRoutePlanNode getEndNode() {
		return endNode;
	}

	public List<CustomizedLayerItem> getCustomizedLayerItems() {
		return new ArrayList<CustomizedLayerItem>(customizedLayerItems);
	}

	public boolean isCustomizedLayerShown() {
		return customizedLayerShown;
	}
}
