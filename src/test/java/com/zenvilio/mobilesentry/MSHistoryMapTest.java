/*
 * Tests the history track screen against a stub QC server. Each test logs in first and clears the
 * static NodeData tree before and after. The main test picks a vehicle from the history tree,
 * queries a three-hour window, and checks the markers, polyline, time labels and time list. It
 * then checks navigation into the Baidu Map app, first while the app is missing and then once it
 * is installed. The second test covers the alerts for an empty time list and for a window with no
 * points. The helpers drive the date and time dialogs, open the time list, find tree nodes by
 * name, and check the navigation intent.
 */
package com.zenvilio.mobilesentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenvilio.mobilesentry.data.MSDocument;
import com.zenvilio.mobilesentry.demo.HistoryTreeListViewAcitvity;
import com.zenvilio.mobilesentry.demo.Node;
import com.zenvilio.mobilesentry.demo.NodeData;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.QCServer;

@RunWith(RobolectricTestRunner.class)
public class MSHistoryMapTest {
	private QCServer qc;

	/**
	 * Login fills MSDocument with groups and vehicles, and its pending main-map intent is taken
	 * off the login's queue.
	 */
	@Before
	public void setUp() throws Exception {
		qc = Support.startQC();
		NodeData.cleanData();
		MSLogin login = Support.login(qc, "zhangsan", "123456");
		Support.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		shadowOf(login).getNextStartedActivity();
	}

	/**
	 * Clears the fake device fix and the selected vehicle, which the map screen reads from the
	 * singleton.
	 */
	@After
	public void tearDown() {
		qc.stop();
		NodeData.cleanData();
		LocationClient.setDeviceFix(null, null);
		MSDocument.getInstance().setSelectTarget(null);
	}

	@Test
	public void historyMenuPicksVehicleAndDrawsTrackWithTimeListAndNavigation() {
		// 设置中的时间跨度为 3 小时
		RuntimeEnvironment.getApplication().getSharedPreferences("MSDATA", 0).edit().putInt("timeSpan", 3).commit();
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), HistoryTreeListViewAcitvity.class);
		menu.putExtra("history", true); // MSMainMap 的菜单"历史轨迹"
		HistoryTreeListViewAcitvity tree = Robolectric.buildActivity(HistoryTreeListViewAcitvity.class, menu).setup().get();

		// 搜索结果行显示车辆名称, 选中图标隐藏
		((EditText) tree.findViewById(R.id.search_text)).setText("d100");
		ListView search = (ListView) tree.findViewById(R.id.search_listView);
		// "d100" matches four vehicles. Row 0 shows 浙A·D1006 with its selection image hidden.
		assertEquals(4, search.getAdapter().getCount());
		View row = search.getAdapter().getView(0, null, search);
		assertEquals("浙A·D1006", ((TextView) row.findViewById(R.id.search_name)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.search_image).getVisibility());
		((EditText) tree.findViewById(R.id.search_text)).setText("");

		// 在树中展开 顺达物流 → 城区配送队, 点 浙A·D1001
		ListView list = (ListView) tree.findViewById(R.id.tree_listView);
		// Clicking group nodes expands them step by step, so each next name becomes visible in the
		// adapter.
		clickNode(list, "顺达物流");
		clickNode(list, "城区配送队");
		clickNode(list, "浙A·D1001");
		// Clicking the vehicle both starts MSHistoryMap and stores that vehicle as the selected
		// target.
		Intent open = shadowOf(tree).getNextStartedActivity();
		assertEquals(MSHistoryMap.class.getName(), open.getComponent().getClassName());
		assertEquals("10001", MSDocument.getInstance().getSelectTarget().getId());
		MSHistoryMap h = Robolectric.buildActivity(MSHistoryMap.class, open).setup().get();

		choose(h, 2026, 12, 1, 8);
		MapView map = (MapView) h.findViewById(R.id.historymap);
		// The query runs in the background. The test waits until the polyline overlay (index 0)
		// and the marker overlay (index 1) are both added.
		Support.waitFor(() -> map.getOverlays().size() == 2);
		assertEquals("2026-12-1\t8:0:00--11:0:00", ((TextView) h.findViewById(R.id.showtimetextview)).getText().toString());

		// 8:00-11:00 共 18 个定位点: 起点、终点、中间点按信号与方向选箭头
		ItemizedOverlay<?> marks = (ItemizedOverlay<?>) map.getOverlays().get(1);
		assertEquals(18, marks.size());
		// Icons for points 0–10 depend on signal and heading, with start at 0. Point 17, the last,
		// must use end.
		int[] icons = { R.drawable.start, R.drawable.first_2, R.drawable.second_2, R.drawable.first_2,
				R.drawable.sixth_2, R.drawable.fifth, R.drawable.fourth_1, R.drawable.eigth_2, R.drawable.eigth_1,
				R.drawable.eigth_2, R.drawable.first_2 };
		for (int i = 0; i < icons.length; i++) {
			assertEquals("第" + i + "点", icons[i], shadowOf(marks.getItem(i).getMarker()).getCreatedFromResId());
		}
		assertEquals(R.drawable.end, shadowOf(marks.getItem(17).getMarker()).getCreatedFromResId());
		assertEquals(18, ((GraphicsOverlay) map.getOverlays().get(0)).getAllGraphics().get(0).getGeometry().getPolyLine().length);
		// One time label child view per track point, 18 in all. The first two labels sit at
		// different y offsets, -35 and -15.
		assertEquals(18, map.getChildCount());
		TextView first = (TextView) map.getChildAt(0);
		assertEquals("8:0:6", first.getText().toString());
		assertEquals(-35, ((MapView.LayoutParams) first.getLayoutParams()).y);
		assertEquals(-15, ((MapView.LayoutParams) map.getChildAt(1).getLayoutParams()).y);
		// After drawing, the map is centred on the last point.
		assertEquals(marks.getItem(17).getPoint(), map.getController().getCenter());

		// 时间列表: 时间、速度、信号, 弱信号为红色
		ListView times = openTimeList(h);
		// Row 6 is a weak-signal fix, so its signal text is red and its alert image is visible.
		// Row 5 is normal: black text and no image.
		View weak = times.getAdapter().getView(6, null, times);
		assertEquals("时间：9:0:6", ((TextView) weak.findViewById(R.id.alertTextTime)).getText().toString());
		assertEquals("速度：28.0 千米/小时", ((TextView) weak.findViewById(R.id.alertTextSpeed)).getText().toString());
		assertEquals("信号：弱", ((TextView) weak.findViewById(R.id.alertTextStarNum)).getText().toString());
		assertEquals(Color.RED, ((TextView) weak.findViewById(R.id.alertTextStarNum)).getCurrentTextColor());
		assertEquals(View.VISIBLE, weak.findViewById(R.id.alertImage).getVisibility());
		View normal = times.getAdapter().getView(5, null, times);
		assertEquals(Color.BLACK, ((TextView) normal.findViewById(R.id.alertTextTime)).getCurrentTextColor());
		assertEquals(View.GONE, normal.findViewById(R.id.alertImage).getVisibility());

		// 点一行: 地图移到该点并加红色时间标签
		times.performItemClick(null, 6, 6);
		GeoPoint six = marks.getItem(6).getPoint();
		assertEquals(six, map.getController().getCenter());
		// Clicking row 6 adds a nineteenth child, a red-backed label, after the 18 time labels.
		TextView red = (TextView) map.getChildAt(18);
		assertEquals("9:0:6", red.getText().toString());
		assertEquals(0xffff3030, ((ColorDrawable) red.getBackground()).getColor());

		// 点中心处的轨迹点: 未装百度地图 app 时提示安装
		LocationClient.setDeviceFix(30.27, 120.17);
		// The map is centred on point six, so a click hits that point. With no Baidu Map package
		// installed, the screen asks to install it.
		map.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", Support.alertText());

		// 装上后, 轨迹点与时间列表长按都从本机位置导航到该点
		PackageInfo app = new PackageInfo();
		// Installing a package with this name in the shadow package manager makes the app count as
		// present.
		app.packageName = "com.baidu.BaiduMap";
		shadowOf(h.getPackageManager()).installPackage(app);
		map.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNavi(h, six);
		times = openTimeList(h);
		// Long-pressing row 8 in a newly opened time list navigates to point 8.
		times.getOnItemLongClickListener().onItemLongClick(times, null, 8, 8);
		shadowOf(Looper.getMainLooper()).idle();
		assertNavi(h, marks.getItem(8).getPoint());
	}

	@Test
	public void emptyWindowAndTimeListBeforeQueryAreReported() {
		// Selects a vehicle directly, so the map opens without going through the tree.
		MSDocument.getInstance().setSelectTarget(MSDocument.getInstance().getTargetList().get(0));
		MSHistoryMap h = Robolectric.buildActivity(MSHistoryMap.class).setup().get();
		// Before any query, the time list only shows the "choose a valid date" alert.
		h.findViewById(R.id.historytimelist).performClick();
		assertEquals("请选择有效日期或所选日期内无历史轨迹", Support.alertText());

		// 0:00-2:00 没有定位
		choose(h, 2026, 12, 1, 0);
		// A window with no fixes gives the no-track alert and adds no overlays, and the time list
		// still refuses to open.
		Support.waitFor(() -> "所选日期内无历史轨迹".equals(Support.alertText()));
		assertTrue(((MapView) h.findViewById(R.id.historymap)).getOverlays().isEmpty());
		h.findViewById(R.id.historytimelist).performClick();
		assertEquals("请选择有效日期或所选日期内无历史轨迹", Support.alertText());
	}

	// 点开历史地图的日期按钮, 在日期与时间对话框中选定并确定
	private static void choose(MSHistoryMap h, int year, int month, int day, int hour) {
		// Opens the date dialog and sets the date. DatePicker months are zero-based, hence month -
		// 1.
		h.findViewById(R.id.location_but).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		Support.find(d.getWindow().getDecorView(), DatePicker.class).updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The time dialog appears only after the date is confirmed and the looper has run, so it
		// is read as the latest dialog.
		AlertDialog t = (AlertDialog) ShadowDialog.getLatestDialog();
		Support.find(t.getWindow().getDecorView(), TimePicker.class).setHour(hour);
		t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Clicks the time list button and returns the first ListView inside the newly shown dialog.
	 */
	private static ListView openTimeList(MSHistoryMap h) {
		h.findViewById(R.id.historytimelist).performClick();
		return Support.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
	}

	/**
	 * Linear search of the visible nodes by name. It clicks the first match and throws
	 * AssertionError if none is shown, for example when a parent is still collapsed.
	 */
	private static void clickNode(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Node) list.getAdapter().getItem(i)).getNodeName())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("没有节点 " + name);
	}

	// 百度地图 app 被调起, 终点为该轨迹点
	private static void assertNavi(MSHistoryMap h, GeoPoint end) {
		// The next started intent targets the Baidu Map package. Its URI has a latlng origin and a
		// destination written with six decimals in Locale.US, so the separator is a dot. The
		// second check ensures nothing else was started.
		Intent navi = shadowOf(h).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", navi.getPackage());
		String uri = navi.getDataString();
		assertTrue(uri, uri.contains("origin=latlng:"));
		assertTrue(uri, uri.contains(String.format(Locale.US, "destination=latlng:%.6f,%.6f", end.getLatitudeE6() / 1E6, end.getLongitudeE6() / 1E6)));
		assertNull(shadowOf(h).getNextStartedActivity());
	}
}
