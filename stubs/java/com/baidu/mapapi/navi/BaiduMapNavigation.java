// 替身(stand-in): 百度地图 SDK 2.x 的 BaiduMapNavigation, 代表手机上的百度地图 app: 已安装则发 Intent 调起, 未安装则抛异常
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Locale;

public class BaiduMapNavigation {
	// 百度地图 app 的包名
	public static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
	// 百度地图 app 下载页(只作为 Intent 的数据, 不会真正访问)
	public static final String DOWNLOAD_URL = "http://map.baidu.com/zt/client/index/";

	private BaiduMapNavigation() {
	}

	/**
	 * 调起百度地图 app 导航; 未安装百度地图 app 时抛出 BaiduMapAppNotSupportNaviException
	 */
	public static void openBaiduMapNavi(NaviPara para, Context context) throws BaiduMapAppNotSupportNaviException {
		try {
			context.getPackageManager().getPackageInfo(BAIDU_MAP_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new BaiduMapAppNotSupportNaviException("未安装百度地图app");
		}
		String uri = "baidumap://map/direction?origin=" + point(para.startPoint, para.startName)
				+ "&destination=" + point(para.endPoint, para.endName)
				+ "&coord_type=bd09ll&mode=driving";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.setPackage(BAIDU_MAP_PACKAGE);
		start(context, intent);
	}

	/**
	 * 打开百度地图 app 的下载页面
	 */
	public static void GetLatestBaiduMapApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_URL));
		start(context, intent);
	}

	// "latlng:纬度,经度|name:名称", 名称做 URL 编码
	private static String point(GeoPoint p, String name) {
		StringBuilder sb = new StringBuilder();
		if (p != null) {
			sb.append("latlng:").append(String.format(Locale.US, "%.6f,%.6f",
					p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6));
		}
		if (name != null) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append("name:").append(Uri.encode(name));
		}
		return sb.toString();
	}

	// 非 Activity 的 Context 启动 Activity 需要 NEW_TASK
	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
