// 替身(stand-in): 百度地图 SDK 2.x 的离线地图事件监听接口
package com.baidu.mapapi.map;

public interface MKOfflineMapListener {
	// type 为事件类型 (如 MKOfflineMap.TYPE_DOWNLOAD_UPDATE), state 为事件状态 (下载更新时为城市 ID)
	void onGetOfflineMapState(int type, int state);
}
