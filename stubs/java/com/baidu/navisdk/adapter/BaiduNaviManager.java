// 替身(stand-in): 百度导航 SDK 3.x 的 BaiduNaviManager, 导航引擎: key 校验要连百度授权服务器, 本替身一律拒绝, 引擎初始化总是失败
package com.baidu.navisdk.adapter;

import android.app.Activity;

import java.util.List;

public class BaiduNaviManager {
	// 授权失败状态码(0 才是成功)
	public static final int AUTH_REFUSED = 1;
	public static final String AUTH_REFUSED_MSG = "无法连接百度导航授权服务器, 授权被拒绝";

	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	private String nativeLibraryPath;

	// 引擎初始化监听
	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initSuccess();

		void initStart();

		void initFailed();
	}

	// 算路监听
	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	private BaiduNaviManager() {
	}

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public void setNativeLibraryPath(String path) {
		this.nativeLibraryPath = path;
	}

	public String getNativeLibraryPath() {
		return nativeLibraryPath;
	}

	/**
	 * 初始化导航引擎: 依次回调 initStart、onAuthResult(拒绝)、initFailed; 不会成功
	 */
	public void init(Activity activity, String sdcardRoot, String appFolderName, NaviInitListener listener, BNOuterTTSPlayerCallback ttsCallback) {
		if (listener == null) {
			return;
		}
		listener.initStart();
		listener.onAuthResult(AUTH_REFUSED, AUTH_REFUSED_MSG);
		listener.initFailed();
	}

	/**
	 * 算路: 至少两个节点则回调 onJumpToNavigator 并返回 true, 否则回调 onRoutePlanFailed 并返回 false
	 */
	public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGPSNav, RoutePlanListener listener) {
		// Only the node count decides the result here; the activity, preference and GPS flag are
		// ignored, whereas the navigation SDK plans an actual route with them.
		boolean ok = nodes != null && nodes.size() >= 2;
		if (listener != null) {
			if (ok) {
				listener.onJumpToNavigator();
			} else {
				listener.onRoutePlanFailed();
			}
		}
		return ok;
	}
}
