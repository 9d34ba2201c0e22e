/*
 * Drives the route-point picker end to end against a QC server started locally. Each test logs in
 * first, then builds MSSelectRoutePoint and the pickers it opens with Robolectric, and hands each
 * started-for-result activity's result back by hand. The main test runs five point sources through
 * the start picker, the end picker and the end area embedded in the route screen. For each source
 * it checks both the shown label and the Baidu coordinate. The other tests cover the vehicle tree,
 * per-user vehicle lists and refused input. The static device fix and document location that tests
 * set are cleared in tearDown.
 */
package com.zenvilio.mobilesentry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenvilio.mobilesentry.data.MSDocument;
import com.zenvilio.mobilesentry.data.MSUserPoiTbl;
import com.zenvilio.mobilesentry.demo.NodeData;
import com.zenvilio.mobilesentry.util.GeoPointConvert;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.QCServer;

/**
 * 路线规划: 菜单"路线导航"打开的选点界面, 起点/终点的五种来源, 路线地图
 */
@RunWith(RobolectricTestRunner.class)
public class MSSelectRoutePointTest {
	// 主地图存入的自身位置(WGS-84)
	static final GeoPoint OWN = new GeoPoint(30268000, 120165000);
	// 10001 的最新定位(WGS-84)
	static final GeoPoint CAR = new GeoPoint(30270352, 120170863);
	/**
	 * Started anew in each setUp and stopped in tearDown.
	 */
	private QCServer qc;

	@Before
	public void setUp() throws Exception {
		qc = Support.startQC();
		MSLogin login = Support.login(qc, "zhangsan", "123456");
		// The test treats login as finished once the login screen starts its next activity; poi()
		// and the vehicle lists read the document after this point.
		Support.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		NodeData.cleanData();
	}

	@After
	public void tearDown() {
		// The device fix and the stored location are static and outlive a test, so both are
		// cleared here; otherwise a later test would still see the fix set by the five-source
		// test.
		qc.stop();
		LocationClient.setDeviceFix(null, null);
		MSDocument.getInstance().setLocPoint(null);
	}

	// 主地图菜单"路线导航"发出的 Intent
	private MSSelectRoutePoint open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MSSelectRoutePoint.class);
		MSSelectRoutePoint route = Robolectric.buildActivity(MSSelectRoutePoint.class, i).setup().get();
		// Drops whatever the screen started while being set up, so the first
		// getNextStartedActivityForResult in pick() is the one from the icon click.
		shadowOf(route).clearNextStartedActivities();
		return route;
	}

	private static void click(Activity a, String text) {
		// Searches the whole decor view, so buttons of the embedded end area are found too; text
		// that matches no button makes find return null and this call throw a
		// NullPointerException.
		find(a.getWindow().getDecorView(), text).performClick();
	}

	private static Button find(View v, String text) {
		// Depth-first search that returns the first Button whose text equals text exactly, or null
		// if none does.
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// 在过滤框输入名称, 点击过滤结果的第一行
	private static void filter(Activity a, String name) {
		((EditText) a.findViewById(R.id.allfilteredittext)).setText(name);
		ListView list = (ListView) a.findViewById(R.id.alllistview);
		// Clicks position 0 with a null view and id 0, which is the first row of the filtered
		// list.
		list.performItemClick(null, 0, 0);
	}

	private static void degrees(Activity a, String lng, String lat) {
		((EditText) a.findViewById(R.id.longitudeedittext)).setText(lng);
		((EditText) a.findViewById(R.id.latitudeedittext)).setText(lat);
		// Presses the first button labelled 确定 in a's window, so the same helper serves both the
		// route screen and MSSelectAllPoint.
		click(a, "确定");
	}

	// 在 from 打开的 MSSelectMapPoint 上点击地图(中心点)并确认, 把结果交回 from
	private static void tapMap(Activity from) {
		Intent req = shadowOf(from).getNextStartedActivityForResult().intent;
		// Builds the map picker from the exact intent that the source screen started for result.
		// The click on selectmap opens a confirm dialog, and its positive button sets the result.
		// The looper is then idled so the result is in place before receiveResult hands it back.
		MSSelectMapPoint map = Robolectric.buildActivity(MSSelectMapPoint.class, req).setup().get();
		map.findViewById(R.id.selectmap).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(from).receiveResult(req, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
	}

	// 点起点/终点图标打开 MSSelectAllPoint, 在其中选点, 把它的结果交回选点界面
	private static void pick(MSSelectRoutePoint route, int image, Consumer<Activity> source) {
		route.findViewById(image).performClick();
		Intent req = shadowOf(route).getNextStartedActivityForResult().intent;
		// Built from the intent that the icon click started, so the picker knows which point it is
		// choosing.
		MSSelectAllPoint all = Robolectric.buildActivity(MSSelectAllPoint.class, req).setup().get();
		source.accept(all);
		// waitFor idles the main looper until the picker finishes; only then are its result code
		// and intent read and delivered to route, as onActivityResult would be.
		Support.waitFor(all::isFinishing);
		shadowOf(route).receiveResult(req, shadowOf(all).getResultCode(), shadowOf(all).getResultIntent());
	}

	// 打开的路线地图 Intent 中的起点和终点
	private static GeoPoint[] shown(Activity route) {
		// Waits for the next started activity and consumes it. The extras are microdegree ints,
		// latitude first, and a missing extra becomes 0.
		Support.waitFor(() -> shadowOf(route).peekNextStartedActivity() != null);
		Intent i = shadowOf(route).getNextStartedActivity();
		assertEquals(MSShowRouteMap.class.getName(), i.getComponent().getClassName());
		return new GeoPoint[] { new GeoPoint(i.getIntExtra("STARTPOINTLATITUDEINT", 0), i.getIntExtra("STARTPOINTLONGITUDEINT", 0)),
				new GeoPoint(i.getIntExtra("ENDPOINTLATITUDEINT", 0), i.getIntExtra("ENDPOINTLONGITUDEINT", 0)) };
	}

	private static MSUserPoiTbl poi(String name) {
		// Throws NoSuchElementException if the user has no POI with exactly this name.
		return MSDocument.getInstance().getUserPoiTblList().stream().filter(p -> p.getPoiName().equals(name)).findFirst().get();
	}

	@Test
	public void everySourceGivesTheStartAndTheEndThroughBothPickers() {
		// The current-location source reads this fix, and the expected points[0] treats it as
		// GCJ-02 when converting to Baidu.
		LocationClient.setDeviceFix(30.27, 120.17);
		MSDocument.getInstance().setLocPoint(OWN);
		MSSelectRoutePoint route = open();
		MSUserPoiTbl p = poi("湖滨仓库");
		// names, texts and points are parallel: index i holds the label used in failure messages,
		// the text shown after picking, and the expected Baidu point.
		String[] names = { "当前位置", "地图选点", "站点", "监控目标", "经纬度" };
		String[] texts = { "当前位置", "地图选择的位置", "站点：湖滨仓库", "浙A·D1001", "经纬度(经度:120.15 纬度:30.28)" };
		// The current location comes from the device fix as GCJ-02. The map tap gives
		// 30273000,120168000 with no conversion. The station and the vehicle come from their
		// stored WGS-84 points. Typed degrees are treated as WGS-84, so 120.15, 30.28 becomes
		// GeoPoint(30280000, 120150000) before conversion.
		GeoPoint[] points = { GeoPointConvert.fromGCJ02ToBaidu(new GeoPoint((int) (30.27 * 1e6), (int) (120.17 * 1e6))),
				new GeoPoint(30273000, 120168000),
				CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(p.getLatitude(), p.getLongitude())),
				CoordinateConvert.fromWgs84ToBaidu(CAR),
				CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) (30.28 * 1e6), (int) (120.15 * 1e6))) };
		// Each source acts on whatever screen it is given, so the same lambda drives
		// MSSelectAllPoint in pick() and the route screen's own end area below.
		List<Consumer<Activity>> sources = Arrays.<Consumer<Activity>>asList(a -> click(a, "当前位置"),
				a -> { click(a, "地图选点"); tapMap(a); },
				a -> { click(a, "站点"); filter(a, "湖滨"); },
				a -> { click(a, "监控目标"); filter(a, "D1001"); },
				a -> degrees(a, "120.15", "30.28"));
		// For each source the start is set first, then the end through the picker, then the end
		// again inline; the inline pick therefore expects start and end both equal to points[i].
		for (int i = 0; i < 5; i++) {
			pick(route, R.id.posStartImage, sources.get(i));
			assertEquals(names[i], texts[i], text(route, R.id.startpoint));
			assertEquals(names[i], points[i], route.startPoint);
			pick(route, R.id.posEndImage, sources.get(i));
			assertEquals(names[i], texts[i], text(route, R.id.endpoint));
			assertEquals(names[i], points[i], route.endPoint);
			// Cleared so that shown() sees only the route map started by the inline pick.
			shadowOf(route).clearNextStartedActivities();
			// 终点区(碎片)中选点后立即打开路线地图
			((EditText) route.findViewById(R.id.endpoint)).setText("");
			// The end box is emptied first, so the text assertion below proves the inline pick
			// wrote it again.
			sources.get(i).accept(route);
			// Peek leaves the intent queued for shown() to consume; it is kept for building the
			// route map in the station case.
			Intent show = shadowOf(route).peekNextStartedActivity();
			assertArrayEquals(names[i], new GeoPoint[] { points[i], points[i] }, shown(route));
			assertEquals(names[i], texts[i], text(route, R.id.endpoint));
			if (i == 2) { // 路线地图: 起点与终点的标注, 两点间的路线, 以两点为中心
				// Start and end are equal here, so both markers and both ends of the polyline sit
				// at pt, and the map is centred there.
				GeoPoint pt = points[i];
				MapView map = (MapView) Robolectric.buildActivity(MSShowRouteMap.class, show).setup().get().findViewById(R.id.showroutemap);
				// Takes the first ItemizedOverlay among the map's overlays: item 0 must use the
				// start drawable and item 1 the end drawable.
				ItemizedOverlay<?> marks = (ItemizedOverlay<?>) map.getOverlays().stream().filter(o -> o instanceof ItemizedOverlay).findFirst().get();
				assertEquals(2, marks.size());
				assertEquals(pt, marks.getItem(0).getPoint());
				assertEquals(R.drawable.start, shadowOf(marks.getItem(0).getMarker()).getCreatedFromResId());
				assertEquals(pt, marks.getItem(1).getPoint());
				assertEquals(R.drawable.end, shadowOf(marks.getItem(1).getMarker()).getCreatedFromResId());
				GraphicsOverlay line = (GraphicsOverlay) map.getOverlays().stream().filter(o -> o instanceof GraphicsOverlay).findFirst().get();
				assertArrayEquals(new GeoPoint[] { pt, pt }, line.getAllGraphics().get(0).getGeometry().getPolyLine());
				assertEquals(pt, map.getController().getCenter());
			}
		}
	}

	// 终点区(碎片)的过滤框为空时显示分组树, 在其中选车
	@Test
	public void emptyFilterShowsTheGroupTreeToPickFrom() {
		MSSelectRoutePoint route = open();
		// Clicking 监控目标 on the route screen acts in its embedded end area; no filter text has been
		// typed, so the tree must be visible.
		click(route, "监控目标");
		ExpandableListView tree = (ExpandableListView) route.findViewById(R.id.allexpandablelist);
		assertEquals(View.VISIBLE, tree.getVisibility());
		tree.expandGroup(1); // 城区配送队
		// The packed position of group 1, child 0 maps to a flat list position only after
		// expandGroup; the test expects the vehicle 浙A·D1001 there.
		tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		// Waits because the end text is set after main-looper work; the point is the vehicle's
		// WGS-84 fix converted to Baidu.
		Support.waitFor(() -> "浙A·D1001".equals(text(route, R.id.endpoint)));
		assertEquals(CoordinateConvert.fromWgs84ToBaidu(CAR), route.endPoint);
	}

	// 退出 (主地图销毁) 后换用户登录: 监控目标只列出新用户的车辆, 每辆一次
	@Test
	public void vehiclePickerForgetsThePreviousUser() {
		// zhangsan sees 6 vehicles. After the main map is destroyed and lisi logs in, the list
		// must hold lisi's 4, not the 10 of both users and no duplicates.
		assertEquals(6, vehicles());
		Robolectric.buildActivity(MSMainMap.class).setup().destroy();
		MSLogin login = Support.login(qc, "lisi", "abc123");
		Support.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(4, vehicles());
	}

	private int vehicles() {
		// Opens a new route screen for each count and filters by the prefix 浙A, which the test
		// takes as matching every vehicle of the logged-in user.
		MSSelectRoutePoint route = open();
		click(route, "监控目标");
		((EditText) route.findViewById(R.id.allfilteredittext)).setText("浙A");
		return ((ListView) route.findViewById(R.id.alllistview)).getAdapter().getCount();
	}

	@Test
	public void missingStartAndBadDegreesAreRefused() {
		MSSelectRoutePoint route = open();
		// No start has been picked yet.
		assertNull(route.startPoint);
		// Each row holds a longitude, a latitude and the expected alert: an empty field, a value
		// with no decimal part, a lone dot, and a point outside the allowed region.
		String[][] bad = { { "", "30.28", "经度或纬度不能为空!" }, { "120", "30.28", "请按格式填写经纬度" }, { ".", "30.28", "请按格式填写经纬度" },
				{ "117.9", "30.0", "您填写的经纬度已经超出了浙江范围" } };
		route.findViewById(R.id.posStartImage).performClick();
		MSSelectAllPoint all = Robolectric.buildActivity(MSSelectAllPoint.class, shadowOf(route).getNextStartedActivityForResult().intent).setup().get();
		// Each bad pair is tried on the route screen's inline area and on the standalone picker;
		// both must show the same message, and the picker must stay open.
		for (String[] b : bad) {
			degrees(route, b[0], b[1]);
			assertEquals(b[2], Support.alertText());
			degrees(all, b[0], b[1]);
			assertEquals(b[2], Support.alertText());
		}
		assertNull(route.endPoint);
		assertEquals(false, all.isFinishing());

		// A valid pair typed inline while no start is picked is refused with an alert, and no
		// route map is started.
		shadowOf(route).clearNextStartedActivities();
		degrees(route, "120.15", "30.28");
		assertEquals("请选择起点或终点", Support.alertText());
		assertNull(shadowOf(route).peekNextStartedActivity());
	}
}
