// 替身(stand-in): 百度定位 SDK 的定位结果监听接口(恰好 2 个回调)
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
