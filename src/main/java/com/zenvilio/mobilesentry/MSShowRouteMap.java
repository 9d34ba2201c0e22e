/*
 * Shows two points on a map as start and end markers, joined by a straight semi-transparent red
 * line. The points come from the launching intent's extras as integer microdegree latitude and
 * longitude under four keys; a missing key reads as 0. The markers sit on an itemized overlay and
 * the line on a separate graphics overlay. Once both are attached, the map is centred halfway
 * between the points and zoomed to their span.
 */
package com.zenvilio.mobilesentry;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 显示路线: MSSelectRoutePoint 传来的起点、终点(百度坐标微度)标注在地图上, 并画出两点间的连线
 */
public class MSShowRouteMap extends Activity {
	private BMapManager manager = null;
	MapView mapView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = new BMapManager(getApplicationContext());
		setContentView(R.layout.msshowroutemap);
		Bundle bundle = getIntent().getExtras();
		// GeoPoint takes latitude first, matching the key order. For example, 31.2 degrees arrives
		// as 31200000.
		GeoPoint startPoint = new GeoPoint(bundle.getInt("STARTPOINTLATITUDEINT"), bundle.getInt("STARTPOINTLONGITUDEINT"));
		GeoPoint endPoint = new GeoPoint(bundle.getInt("ENDPOINTLATITUDEINT"), bundle.getInt("ENDPOINTLONGITUDEINT"));
		mapView = (MapView) findViewById(R.id.showroutemap);
		mapView.setBuiltInZoomControls(true);
		//起点、终点标注
		ItemizedOverlay<OverlayItem> overlay = new ItemizedOverlay<OverlayItem>(getResources().getDrawable(R.drawable.start), mapView);
		OverlayItem startItem = new OverlayItem(startPoint, "起点", "");
		startItem.setMarker(getResources().getDrawable(R.drawable.start));
		OverlayItem endItem = new OverlayItem(endPoint, "终点", "");
		endItem.setMarker(getResources().getDrawable(R.drawable.end));
		overlay.addItem(startItem);
		overlay.addItem(endItem);
		//两点连线, 样式同主地图的折线
		Geometry lineGeometry = new Geometry();
		lineGeometry.setPolyLine(new GeoPoint[] { startPoint, endPoint });
		Symbol lineSymbol = new Symbol();
		// Color is an inner class, so it is created through the Symbol instance. Red 255 with
		// alpha 150 out of 255 gives a partly transparent red, and 5 is the line width.
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 255;
		lineColor.alpha = 150;
		lineSymbol.setLineSymbol(lineColor, 5);
		GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mapView);
		graphicsOverlay.setData(new Graphic(lineGeometry, lineSymbol));
		mapView.getOverlays().add(graphicsOverlay);
		mapView.getOverlays().add(overlay);
		//以两点中点为中心, 缩放到能同时显示两点
		MapController mapController = mapView.getController();
		// Midpoint of each axis. For example, latitudes 31000000 and 32000000 centre on 31500000.
		// Integer division truncates by at most one microdegree, and the sums of two valid
		// coordinates stay far below int overflow.
		mapController.setCenter(new GeoPoint((startPoint.getLatitudeE6() + endPoint.getLatitudeE6()) / 2,
				(startPoint.getLongitudeE6() + endPoint.getLongitudeE6()) / 2));
		// Absolute differences, so it makes no difference which point is the start. Identical
		// points give a span of zero on both axes.
		mapController.zoomToSpan(Math.abs(startPoint.getLatitudeE6() - endPoint.getLatitudeE6()),
				Math.abs(startPoint.getLongitudeE6() - endPoint.getLongitudeE6()));
		// Redraws once, after the overlays, centre and zoom are all set.
		mapView.refresh();
	}

	@Override
	protected void onResume() {
		// Forwards resume to the map view before the activity's own resume.
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mapView.destroy();
		super.onDestroy();
	}
}
