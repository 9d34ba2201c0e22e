// 替身(stand-in): 百度地图 SDK 2.x 的 MKDrivingRouteResult, 驾车路线结果, 应用不读取任何成员, 故为空类
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
