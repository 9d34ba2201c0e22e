// 替身(stand-in): 百度地图 SDK 2.x 的异常: 未安装百度地图 app 或版本过低, 无法调起导航(受检异常)
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {
	private static final long serialVersionUID = 1L;

	public BaiduMapAppNotSupportNaviException() {
		super();
	}

	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
