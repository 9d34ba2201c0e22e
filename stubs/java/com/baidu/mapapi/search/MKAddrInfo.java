// 替身(stand-in): 百度地图 SDK 2.x 的 MKAddrInfo, 地址解析结果, 只保留应用读取的地址字符串
package com.baidu.mapapi.search;

public class MKAddrInfo {
	// 地址描述
	public String strAddr;
}
