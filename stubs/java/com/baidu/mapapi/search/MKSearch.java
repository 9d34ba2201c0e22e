// 替身(stand-in): 百度地图 SDK 2.x 的 MKSearch, 不联网检索, 只保存监听器
package com.baidu.mapapi.search;

import com.baidu.mapapi.BMapManager;

public class MKSearch {
	private BMapManager manager;
	private MKSearchListener listener;

	public MKSearch() {
	}

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
		return true;
	}

	// 测试用: 取回 init 时传入的监听器, 可手动送入结果
	public MKSearchListener getListener() {
		return listener;
	}

	public BMapManager getManager() {
		return manager;
	}
}
