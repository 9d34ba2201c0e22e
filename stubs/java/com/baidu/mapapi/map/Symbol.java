// 替身(stand-in): 百度地图 SDK 2.x 的 Symbol, 只保存线的颜色和宽度
package com.baidu.mapapi.map;

public class Symbol {
	private Color lineColor;
	private int lineWidth;

	// 颜色是内部类(非 static), 用法: symbol.new Color()
	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;
	}

	public void setLineSymbol(Color color, int width) {
		this.lineColor = color;
		this.lineWidth = width;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public int getLineWidth() {
		return lineWidth;
	}
}
