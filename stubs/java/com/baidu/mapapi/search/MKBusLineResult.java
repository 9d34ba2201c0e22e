// 替身(stand-in): 百度地图 SDK 2.x 的 MKBusLineResult, 公交线路详情结果, 应用不读取任何成员, 故为空类
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
