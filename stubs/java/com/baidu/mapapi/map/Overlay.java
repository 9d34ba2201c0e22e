// 替身(stand-in): 百度地图 SDK 2.x 的 Overlay, 所有覆盖物的共同基类, 不绘制
package com.baidu.mapapi.map;

public class Overlay {
}
