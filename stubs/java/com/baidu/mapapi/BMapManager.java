// 替身(stand-in): 百度地图 SDK 2.x 的 BMapManager, 不做鉴权, 只保存 Context
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;

	public BMapManager(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
