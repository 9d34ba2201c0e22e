// 替身(stand-in): 百度地图 SDK 2.x 的 MKPoiResult, POI 检索结果, 应用不读取任何成员, 故为空类
package com.baidu.mapapi.search;

public class MKPoiResult {
}
