/*
 * Drives the main map screen under Robolectric against a local QC server. Each test logs in, lands
 * on MSMainMap, clicks its buttons, menu popup and dialogs, and then inspects the MapView's child
 * Buttons, ItemizedOverlay markers, GraphicsOverlay lines and controller centre. Shared state
 * lives in the MSDocument singleton, the NodeData selections, the LocationClient device fix and
 * NaviTarget, so setUp resets it before each test and tearDown restores it afterwards. Results
 * from child screens are delivered by building those activities separately and passing their
 * result to receiveResult on the map. Server fetches are awaited with Support.waitFor, and
 * main-looper work is flushed with idle after each action.
 */
package com.zenvilio.mobilesentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenvilio.mobilesentry.data.CarDetail;
import com.zenvilio.mobilesentry.data.MSDocument;
import com.zenvilio.mobilesentry.data.Target;
import com.zenvilio.mobilesentry.demo.HistoryTreeListViewAcitvity;
import com.zenvilio.mobilesentry.demo.NodeData;
import com.zenvilio.mobilesentry.demo.TreeListViewAcitvity;
import com.zenvilio.mobilesentry.navi.BNDemoMainActivity;
import com.zenvilio.mobilesentry.navi.NaviTarget;
import com.zenvilio.mobilesentry.util.GeoPointConvert;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubserver.QCServer;
import stubserver.VersionServer;

@RunWith(RobolectricTestRunner.class)
public class MSMainMapTest {
	// 本机定位点 (gcj02)
	private static final GeoPoint FIX = new GeoPoint(30270000, 120170000);
	/**
	 * One test replaces this with a server on an edited data file, and tearDown stops whichever
	 * instance is current.
	 */
	private QCServer qc;
	private MSMainMap map;
	/**
	 * Set by poiList and read by poiPicked, so poiList must run first.
	 */
	private Intent req;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		qc = Support.startQC();
		NodeData.cleanData();
		// Cleared so that the location seen after open comes only from the fix delivered during
		// this test.
		MSDocument.getInstance().setLocPoint(null);
		// Default fix for every test; tests that need no fix override it before calling open.
		LocationClient.setDeviceFix(30.27, 120.17);
	}

	@After
	public void tearDown() {
		qc.stop();
		LocationClient.setDeviceFix(null, null);
		MSDocument.getInstance().setLocPoint(null);
		// Puts back the interval and group that the monitoring and nearby tests change, so later
		// tests start from the same settings.
		MSDocument.getInstance().setMonitorInterval(30);
		MSDocument.getInstance().setGroupId("111111");
		NaviTarget.setTarget(null);
	}

	// ---- 工具 ----

	private void open() {
		// Logs in against the server, takes the MSMainMap screen that follows, then runs the
		// queued main-looper work.
		map = Support.next(Support.login(qc, "zhangsan", "123456"), MSMainMap.class);
		idle();
	}

	private static void idle() {
		// Runs only tasks that are due now; idleFor is needed for delayed ones.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MapView mapView() {
		return (MapView) map.findViewById(R.id.bmapView);
	}

	private void click(int id) {
		map.findViewById(id).performClick();
		idle();
	}

	// 地图上文字为 text 的按钮
	private Button button(String text) {
		// Vehicle and POI name labels are Button children of the MapView, so a null result is how
		// tests assert that a label was removed.
		for (int i = 0; i < mapView().getChildCount(); i++) {
			View v = mapView().getChildAt(i);
			if (v instanceof Button && text.equals(text(v))) {
				return (Button) v;
			}
		}
		return null;
	}

	private long buttonCount() {
		// Counts every Button child whatever its text, so vehicle and POI labels both add to it.
		return IntStream.range(0, mapView().getChildCount()).filter(i -> mapView().getChildAt(i) instanceof Button).count();
	}

	private static GeoPoint at(View v) {
		// The geographic anchor of a map child, compared against converted coordinates from the
		// data file.
		return ((MapView.LayoutParams) v.getLayoutParams()).point;
	}

	// 地图上所有标注 (marker 为其图标)
	private List<OverlayItem> items(int marker) {
		List<OverlayItem> list = new ArrayList<>();
		for (Overlay o : mapView().getOverlays()) {
			if (o instanceof ItemizedOverlay) {
				for (OverlayItem it : ((ItemizedOverlay<?>) o).getAllItem()) {
					// The same item may sit in several overlays, hence the contains check.
					// Filtering by the marker's resource id keeps the own position, picked
					// vehicles, nearby vehicles and POIs apart.
					if (!list.contains(it) && shadowOf(it.getMarker()).getCreatedFromResId() == marker) {
						list.add(it);
					}
				}
			}
		}
		return list;
	}

	private List<GeoPoint[]> lines() {
		List<GeoPoint[]> list = new ArrayList<>();
		for (Overlay o : mapView().getOverlays()) {
			if (o instanceof GraphicsOverlay) {
				((GraphicsOverlay) o).getAllGraphics().forEach(g -> list.add(g.getGeometry().getPolyLine()));
			}
		}
		return list;
	}

	private static GeoPoint baidu(int lat, int lng) {
		// Data-file positions are raw WGS84 E6 values, and the map shows Baidu coordinates, so
		// expected positions go through this conversion.
		return CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(lat, lng));
	}

	// 本机在百度地图上的位置
	private static GeoPoint own() {
		// The document stores the own location in WGS84, so it is converted the same way before
		// comparing with map points or navigation URIs.
		return GeoPointConvert.fromWgs84ToBaidu(MSDocument.getInstance().getLocPoint());
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	// 最新对话框的提示文字 (列表对话框为 null)
	private static String msg() {
		// Returns null both when no dialog has been shown and for list dialogs, which have no
		// message view.
		TextView t = dialog() == null ? null : dialog().findViewById(android.R.id.message);
		return t == null ? null : t.getText().toString();
	}

	// 列表对话框中点击名为 item 的一项
	private static void choose(String item) {
		ListView l = dialog().getListView();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Compares against each adapter item's toString, so labels must match exactly; a
			// missing label fails with an AssertionError that names it.
			if (item.equals(l.getAdapter().getItem(i).toString())) {
				shadowOf(dialog()).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("没有 " + item);
	}

	private static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	private Intent started() {
		// Pops the next started intent from the queue, so each call returns a later start, and
		// null when nothing was started.
		return shadowOf(map).getNextStartedActivity();
	}

	private void installBaiduMap() {
		PackageInfo pi = new PackageInfo();
		// Registering this package makes the app treat the map app as installed, which switches
		// location navigation from the install prompt to an external intent.
		pi.packageName = "com.baidu.BaiduMap";
		shadowOf(map.getPackageManager()).installPackage(pi);
	}

	// "车辆"按钮 → 选择树中按名称搜索并勾选 → 确定, 等地图上出现它们的按钮
	private void pick(String... names) {
		click(R.id.locationCarList);
		Intent req = shadowOf(map).getNextStartedActivityForResult().intent;
		// Flag "1" marks the vehicle-selection use of the tree screen.
		assertEquals("1", req.getStringExtra("flag"));
		TreeListViewAcitvity tree = Robolectric.buildActivity(TreeListViewAcitvity.class, req).setup().get();
		ListView search = tree.findViewById(R.id.search_listView);
		for (String n : names) {
			((EditText) tree.findViewById(R.id.search_text)).setText(n);
			// Each name is typed into the search box and its first hit is ticked, so every name
			// must match exactly one vehicle.
			search.performItemClick(null, 0, 0);
		}
		sure(tree, req, names);
	}

	private void sure(TreeListViewAcitvity tree, Intent req, String... names) {
		tree.findViewById(R.id.historySure).performClick();
		// Hands the tree's result to the map as onActivityResult would; the wait is needed because
		// positions are fetched in the background before the labels appear.
		shadowOf(map).receiveResult(req, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
		Support.waitFor(() -> Arrays.stream(names).allMatch(n -> button(n) != null));
	}

	// 打开菜单, 切换到第 tab 个标签页, 点击名为 name 的按钮
	private void menu(int tab, String name) {
		click(R.id.menu);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(tab).performClick();
		GridView grid = Support.find(popup.getContentView(), GridView.class);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(text(grid.getAdapter().getView(i, null, grid)))) {
				grid.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("菜单中没有 " + name);
	}

	private static void idleFor(int seconds) {
		// Advances the looper clock, so periodic work such as location updates gets its chance to
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static String latlng(GeoPoint p) {
		// Builds the form used in navigation URIs from E6 values, for example 30250000,120150000
		// gives latlng:30.250000,120.150000.
		return String.format("latlng:%.6f,%.6f", p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static int bg(View v) {
		// Toggle buttons show their state through the background drawable, which is read back as a
		// resource id.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	// ---- 选择监控车辆 ----

	@Test
	public void pickedVehiclesGetMarkersAndNameButtons() throws Exception {
		// 数据副本中 10001 的最新定位为今天
		qc.stop();
		File data = tmp.newFile("qc-data.xml");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Rewrites the 10001 fix timestamp to today's date so one vehicle has a same-day fix and
		// the other does not, which drives the label colours checked below.
		Files.write(data.toPath(), new String(Files.readAllBytes(new File("stubs/data/qc-data.xml").toPath()), "UTF-8")
				.replace("t=\"2026-12-16 09:12:36\"", "t=\"" + today + " 09:12:36\"").getBytes("UTF-8"));
		qc = QCServer.start(0, data);
		open();
		// Added before the tree is opened, so building the tree has to cope with it.
		Target noGroup = new Target(); // 分组编号为空的车辆不在树中, 也不妨碍建树
		noGroup.setId("10099");
		noGroup.setGid("");
		MSDocument.getInstance().getTargetList().add(noGroup);
		click(R.id.locationCarList);
		Intent req = shadowOf(map).getNextStartedActivityForResult().intent;
		TreeListViewAcitvity tree = Robolectric.buildActivity(TreeListViewAcitvity.class, req).setup().get();
		ListView treeList = tree.findViewById(R.id.tree_listView);
		// Flattened positions shift as nodes expand, so the indexes assume the first fleet and its
		// first team are expanded in this order.
		treeList.performItemClick(null, 0, 0); // 展开 顺达物流
		treeList.performItemClick(null, 1, 1); // 展开 城区配送队
		assertEquals("浙A·D1001", text(treeList.getAdapter().getView(2, null, treeList).findViewById(R.id.node_text)));
		treeList.performItemClick(null, 2, 2); // 勾选 浙A·D1001
		((EditText) tree.findViewById(R.id.search_text)).setText("d1002");
		ListView search = tree.findViewById(R.id.search_listView);
		assertEquals(View.VISIBLE, tree.findViewById(R.id.search_scroll).getVisibility());
		View row = search.getAdapter().getView(0, null, search);
		assertEquals("浙A·D1002", text(row.findViewById(R.id.search_name)));
		assertEquals(R.drawable.selected_no, shadowOf(((ImageView) row.findViewById(R.id.search_image)).getDrawable()).getCreatedFromResId());
		search.performItemClick(null, 0, 0);
		row = search.getAdapter().getView(0, null, search);
		assertEquals(R.drawable.selected_yes, shadowOf(((ImageView) row.findViewById(R.id.search_image)).getDrawable()).getCreatedFromResId());
		sure(tree, req, "浙A·D1001", "浙A·D1002");

		assertEquals(2, buttonCount());
		List<OverlayItem> marks = items(R.drawable.icon_marka);
		assertEquals(2, marks.size());
		// Raw latest fixes of 10001 and 10002 in the data file.
		GeoPoint p1 = baidu(30270352, 120170863), p2 = baidu(30268183, 120176419); // 两车最新定位
		assertEquals(p1, at(button("浙A·D1001")));
		assertEquals(p2, at(button("浙A·D1002")));
		assertEquals(p1, marks.get(0).getPoint());
		assertEquals("浙A·D1002", marks.get(1).getTitle());
		// 当天定位与非当天定位颜色不同 (10002 的最新定位为 2026-12-01)
		assertEquals(Color.parseColor("#ffe271"), button("浙A·D1002").getCurrentTextColor());
		assertEquals(Color.parseColor("#4b4b4b"), button("浙A·D1001").getCurrentTextColor());
	}

	// ---- 实时监控 ----

	@Test
	public void monitoringRefetchesPositionsUntilToggledOff() {
		open();
		click(R.id.monitor);
		// Monitoring refuses to start while no vehicles are picked.
		assertEquals("监控目标为空，无法开启实时监控功能", msg());

		pick("浙A·D1003");
		assertEquals(at(button("浙A·D1003")), mapView().getController().getCenter()); // 唯一的车辆居中
		// A one-second interval lets refresh cycles finish inside waitFor.
		MSDocument.getInstance().setMonitorInterval(1);
		click(R.id.monitor);
		assertEquals(R.drawable.refeshopen, bg(map.findViewById(R.id.monitor)));
		Button first = button("浙A·D1003");
		// Each refresh replaces the label with a new Button, so a change of identity proves a new
		// fetch; two waits show the refresh repeats.
		Support.waitFor(() -> button("浙A·D1003") != null && button("浙A·D1003") != first);
		Button second = button("浙A·D1003");
		Support.waitFor(() -> button("浙A·D1003") != null && button("浙A·D1003") != second);

		click(R.id.monitor);
		assertEquals(R.drawable.refeshclose, bg(map.findViewById(R.id.monitor)));
		Button last = button("浙A·D1003");
		// After switching off, it runs the looper for 2.5 real seconds, longer than two intervals,
		// and the label must still be the same object.
		long end = System.currentTimeMillis() + 2500;
		while (System.currentTimeMillis() < end) {
			idle();
		}
		assertTrue(button("浙A·D1003") == last);
	}

	// ---- 监控列表 ----

	@Test
	public void monitorListSortsFiltersCentresAndDeletes() {
		open();
		click(R.id.monitorlist);
		assertEquals("监控列表为空", msg());

		pick("浙A·C2004", "浙A·D1002", "浙A·D1001");
		click(R.id.monitorlist);
		View block = map.findViewById(R.id.searchBlockContainer);
		assertEquals(View.VISIBLE, block.getVisibility());
		ListView list = map.findViewById(R.id.mainMap_dialog_listView);
		assertEquals(3, list.getAdapter().getCount());
		long last = -1;
		// Distances must never decrease down the list, and the order must hold for all three rows.
		for (int i = 0; i < 3; i++) { // 按与本机的距离排序
			CarDetail car = (CarDetail) list.getAdapter().getItem(i);
			assertTrue(car.getDistance() >= last);
			last = car.getDistance();
		}
		assertEquals("浙A·C2004", ((CarDetail) list.getAdapter().getItem(2)).getName());
		// 每辆车显示它自己的状态 (10004 已熄火, 其余行驶)
		assertEquals("熄火", ((CarDetail) list.getAdapter().getItem(2)).getStatus());
		assertEquals("行驶", ((CarDetail) list.getAdapter().getItem(0)).getStatus());
		assertTrue(last > 20000);

		((EditText) map.findViewById(R.id.mainMap_dialog_Edit)).setText("d1002");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0); // 地图以该车为中心, 列表关闭
		idle();
		assertEquals(baidu(30268183, 120176419), mapView().getController().getCenter());
		assertEquals(View.GONE, block.getVisibility());

		click(R.id.monitorlist);
		// After reopening, all three rows are shown again.
		assertEquals(3, list.getAdapter().getCount());
		click(R.id.mainMap_dialog_delete);
		// Delete with nothing checked only shows a toast.
		assertEquals("请选择需要删除的目标", ShadowToast.getTextOfLatestToast());
		// Row 2 is the farthest vehicle, 浙A·C2004.
		View row = list.getAdapter().getView(2, null, list);
		((CheckBox) row.findViewById(R.id.monitorChcked)).performClick();
		click(R.id.mainMap_dialog_delete);
		assertEquals(2, list.getAdapter().getCount());
		// Removing a vehicle triggers a new fetch for the rest, after which the markers are
		// rebuilt.
		Support.waitFor(() -> items(R.drawable.icon_marka).size() == 2); // 重新获取余下车辆的位置
		assertTrue(button("浙A·C2004") == null && button("浙A·D1001") != null && button("浙A·D1002") != null);
	}

	// ---- 本机定位 ----

	@Test
	public void ownPositionIsMarkedAndToggles() {
		open();
		// The device fix is treated as GCJ-02; it is stored as WGS84 and drawn in Baidu
		// coordinates at zoom 15.
		GeoPoint wgs = GeoPointConvert.fromGCJ02ToWgs84(FIX);
		assertEquals(wgs, MSDocument.getInstance().getLocPoint());
		GeoPoint me = GeoPointConvert.fromGCJ02ToBaidu(FIX);
		assertEquals(me, items(R.drawable.icon_loc4).get(0).getPoint());
		assertEquals(me, mapView().getController().getCenter());
		assertEquals(15, mapView().getController().getZoom());
		Button loc = map.findViewById(R.id.baidulocbutton);
		assertEquals(R.drawable.locopen, bg(loc));

		// Moves the centre away first so that the recentre caused by the click can be seen.
		mapView().getController().setCenter(new GeoPoint(30000000, 120000000));
		click(R.id.baidulocbutton); // 关闭定位, 回到本机位置
		assertEquals(R.drawable.locclose, bg(loc));
		assertEquals(me, mapView().getController().getCenter());
		// While location is off, a new device fix is ignored, so the stored point stays the same
		// after 12 seconds.
		LocationClient.setDeviceFix(30.28, 120.18);
		idleFor(12);
		assertEquals(wgs, MSDocument.getInstance().getLocPoint());

		click(R.id.baidulocbutton);
		assertEquals(R.drawable.locopen, bg(loc));
		// Switching location back on picks up the latest fix straight away.
		assertEquals(GeoPointConvert.fromGCJ02ToWgs84(new GeoPoint(30280000, 120180000)), MSDocument.getInstance().getLocPoint());
	}

	// ---- 周边车辆 ----

	@Test
	public void nearbyVehiclesAroundOwnPositionAndPressedPoint() {
		LocationClient.setDeviceFix(null, null);
		open();
		click(R.id.showNearCar);
		assertEquals("暂时未获取到当前位置", msg());

		LocationClient.setDeviceFix(30.27, 120.17);
		// Gives the location client looper time to deliver the fix restored just above.
		idleFor(6);
		click(R.id.showNearCar);
		assertEquals(R.drawable.neararea1, bg(map.findViewById(R.id.showNearCar)));
		Support.waitFor(() -> buttonCount() == 3);
		for (String n : new String[] { "浙A·D1001", "浙A·D1002", "浙A·D1003" }) {
			assertTrue(n, button(n) != null);
		}
		assertEquals(3, items(R.drawable.icon_markb).size());
		button("浙A·D1003").performClick(); // 详细信息
		assertEquals("名称：浙A·D1003", text(dialog().findViewById(R.id.car_name)));
		// Tapping a nearby-vehicle label opens the detail dialog and toasts that vehicle's fix
		// time.
		assertEquals("2026-12-16 08:47:03", ShadowToast.getTextOfLatestToast());
		click(R.id.showNearCar); // 再点隐藏
		assertEquals(0, buttonCount());

		// 长按 10006 所在点: 以该点为中心
		mapView().getController().setCenter(baidu(30233994, 120128111));
		mapView().performLongClick();
		choose("显示周边车辆");
		Support.waitFor(() -> buttonCount() == 1);
		assertTrue(button("浙A·D1006") != null);

		// A centre far from every vehicle in the data gives the empty-result message.
		mapView().getController().setCenter(new GeoPoint(39915000, 116404000));
		mapView().performLongClick();
		choose("显示周边车辆");
		Support.waitFor(() -> "附近没有车辆".equals(msg()));

		// 设置中选了长途运输队: 只找该组车辆, 本机附近没有
		MSDocument.getInstance().setGroupId("33010000000102");
		// Clears earlier dialogs so the wait cannot match the same message left over from the
		// long-press search.
		ShadowDialog.reset();
		click(R.id.showNearCar);
		Support.waitFor(() -> "附近没有车辆".equals(msg()));
	}

	// ---- 车辆功能 ----

	@Test
	public void vehicleButtonActions() {
		open();
		// With no targets, monitoring does not start, yet line tracking later has to refresh the
		// focus vehicle on its own.
		click(R.id.monitor); // 没有目标时监控没有开启, 连线追踪仍要刷新焦点车辆
		pick("浙A·D1001", "浙A·D1002");
		GeoPoint car = baidu(30270352, 120170863);

		button("浙A·D1001").performClick();
		assertEquals("浙A·D1001", shadowOf(dialog()).getTitle().toString());
		choose("详细信息");
		// Expected texts, paired by index with the view ids in the next array.
		String[] detail = { "名称：浙A·D1001", "分组：城区配送队", "电话号码：13905710001", "定位时间：2026-12-16 09:12:36", "速度：25千米/小时", "状态：行驶", "信号：弱" };
		int[] ids = { R.id.car_name, R.id.car_group, R.id.car_tel, R.id.car_locateTime, R.id.car_speed, R.id.car_state, R.id.car_flag };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(detail[i], text(dialog().findViewById(ids[i])));
		}

		// 位置导航: 没有百度地图 app 时提示安装, 有则调起它
		button("浙A·D1001").performClick();
		choose("位置导航");
		assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", msg());
		press(AlertDialog.BUTTON_POSITIVE);
		// Confirming the install prompt opens the map app's download page.
		assertEquals("http://map.baidu.com/zt/client/index/", started().getDataString());
		installBaiduMap();
		button("浙A·D1001").performClick();
		choose("位置导航");
		Intent navi = started();
		assertEquals("com.baidu.BaiduMap", navi.getPackage());
		assertTrue(navi.getDataString(), navi.getDataString().contains("origin=" + latlng(own())));
		assertTrue(navi.getDataString().contains("destination=" + latlng(car)));

		// 动态导航
		button("浙A·D1001").performClick();
		choose("动态导航");
		Intent inner = started();
		assertEquals(BNDemoMainActivity.class.getName(), inner.getComponent().getClassName());
		GeoPoint me = MSDocument.getInstance().getLocPoint();
		// Type 0 with the start point as the WGS84 own position and the end point as the car's raw
		// data-file position, not the Baidu one.
		assertEquals(0, inner.getIntExtra("type", -1));
		assertEquals(me.getLatitudeE6(), inner.getIntExtra("s_lat", 0));
		assertEquals(me.getLongitudeE6(), inner.getIntExtra("s_lng", 0));
		assertEquals(30270352, inner.getIntExtra("e_lat", 0));
		assertEquals(120170863, inner.getIntExtra("e_lng", 0));
		assertEquals("浙A·D1001", NaviTarget.getTarget().getUname());

		// 删除
		button("浙A·D1002").performClick();
		choose("删除");
		assertEquals("确定删除该目标？", msg());
		press(AlertDialog.BUTTON_POSITIVE);
		// Waits for the deleted label to go while the other stays, and then exactly one vehicle
		// marker remains.
		Support.waitFor(() -> button("浙A·D1002") == null && button("浙A·D1001") != null);
		assertEquals(1, items(R.drawable.icon_marka).size());

		// 连线追踪: 车与本机连线, 每 10 秒刷新焦点车辆并重新对准两者
		button("浙A·D1001").performClick();
		choose("连线追踪");
		assertEquals("当前焦点目标为：浙A·D1001", text(map.findViewById(R.id.textviewfocus)));
		assertEquals(1, lines().size());
		assertEquals(car, lines().get(0)[0]);
		assertEquals(own(), lines().get(0)[1]);
		// The tracking view centres on the integer average of the two Baidu E6 points. Moving the
		// centre away and waiting proves the periodic refresh re-aims it.
		GeoPoint mid = new GeoPoint((car.getLatitudeE6() + own().getLatitudeE6()) / 2, (car.getLongitudeE6() + own().getLongitudeE6()) / 2);
		mapView().getController().setCenter(new GeoPoint(30000000, 120000000));
		Support.waitFor(() -> mid.equals(mapView().getController().getCenter()));
		assertEquals(1, buttonCount());
		button("浙A·D1001").performClick();
		// Choosing line tracking again on the focused vehicle turns it off, clearing the focus
		// text and the line.
		choose("连线追踪"); // 再选一次取消
		assertEquals("", text(map.findViewById(R.id.textviewfocus)));
		assertEquals(0, lines().size());
	}

	@Test
	public void trackWithoutOwnFixOnlyWarnsAndPickingAgainWorks() {
		LocationClient.setDeviceFix(null, null);
		open();
		pick("浙A·D1001");
		button("浙A·D1001").performClick();
		choose("连线追踪");
		// Without an own fix, tracking only shows a warning.
		assertEquals("获取不到当前定位信息！", msg());
		// A new pick clears the focus that was set before.
		pick("浙A·D1002"); // 重新选车时清除焦点
		assertEquals("", text(map.findViewById(R.id.textviewfocus)));
	}

	// ---- 长按导航到该点 ----

	@Test
	public void longPressNavigatesToThePressedPoint() {
		LocationClient.setDeviceFix(null, null);
		open();
		installBaiduMap();
		mapView().performLongClick();
		choose("导航到该点");
		// Without an own fix there is no origin, so only a toast appears and nothing is started.
		assertEquals("请先选择起点或终点", ShadowToast.getTextOfLatestToast());
		assertNull(started());

		LocationClient.setDeviceFix(30.27, 120.17);
		idleFor(6);
		GeoPoint p = new GeoPoint(30250000, 120150000);
		mapView().getController().setCenter(p);
		mapView().performLongClick();
		choose("导航到该点");
		String uri = started().getDataString();
		assertTrue(uri, uri.contains("origin=" + latlng(own())));
		// The pressed point is passed as the destination unconverted, with six decimals.
		assertTrue(uri.contains("destination=latlng:30.250000,120.150000"));
	}

	// ---- 功能菜单 ----

	@Test
	public void menuItemsStartTheirScreensAndBackAsksToLeave() throws Exception {
		open();
		menu(0, "历史轨迹");
		Intent i = started();
		assertEquals(HistoryTreeListViewAcitvity.class.getName(), i.getComponent().getClassName());
		// The history screen is started with history=true, and clicking an item closes the menu.
		assertTrue(i.getBooleanExtra("history", false));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()); // 点击后菜单关闭
		menu(0, "路线导航");
		assertEquals(MSSelectRoutePoint.class.getName(), started().getComponent().getClassName());
		menu(0, "离线地图");
		assertEquals(MSOfflineMapActivity.class.getName(), started().getComponent().getClassName());
		menu(0, "设 置");
		assertEquals(MSSetting.class.getName(), started().getComponent().getClassName());
		click(R.id.setting);
		assertEquals(MSSetting.class.getName(), started().getComponent().getClassName());

		VersionServer ver = VersionServer.start(0, new File("stubs/data"));
		// The update check reads its URL from this system property, so it is cleared in finally to
		// avoid affecting other tests.
		System.setProperty("version.url", ver.getUrl());
		try {
			menu(0, "软件更新");
			Support.waitFor(() -> "当前版本为:1.0,最新版本为:2.0".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.clearProperty("version.url");
			ver.stop();
		}

		// The back key asks for confirmation, and confirming finishes the map activity.
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals("确认返回登陆界面?", msg());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(map.isFinishing());
	}

	@Test
	public void menuMapOperationsAndClear() {
		open();
		pick("浙A·D1001", "浙A·D1003");
		menu(0, "清 空");
		assertEquals(0, buttonCount());
		assertEquals(0, items(R.drawable.icon_marka).size());
		// Clearing also empties the tree selection, so the next pick starts from nothing.
		assertEquals(0, NodeData.getselectedList().size());

		menu(1, "卫星图");
		assertTrue(mapView().isSatellite());
		menu(1, "普通图");
		assertFalse(mapView().isSatellite());
		mapView().getController().setRotation(90);
		mapView().getController().setOverlooking(-30);
		// Plane reset zeroes only the rotation and keeps the tilt; space reset then zeroes the
		// tilt.
		menu(1, "平面复位");
		assertEquals(0, mapView().getController().getRotation());
		assertEquals(-30, mapView().getController().getOverlooking());
		menu(1, "空间复位");
		assertEquals(0, mapView().getController().getOverlooking());
	}

	// POI列表 → 选POI (分组或过滤) → 地图上的标注与按钮; POI详情 列表居中与连线
	@Test
	public void menuPoiListAndPoiDetails() {
		open();
		installBaiduMap();
		menu(0, "POI详情");
		// With no POIs picked, POI details shows this message instead of a list.
		assertEquals("站点信息为空", msg());

		// 分组列表中选 客户网点 / 湖滨仓库
		MSUserPoiExpandableList list = poiList();
		ExpandableListView groups = list.findViewById(R.id.userPoiExpandableList);
		assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
		groups.expandGroup(0);
		// Position 2 counts the expanded group header, so it is that group's second child.
		groups.performItemClick(null, 2, 0);
		poiPicked(list);
		GeoPoint p1 = baidu(30258900, 120164300);
		assertEquals(p1, at(button("湖滨仓库")));
		assertEquals(p1, mapView().getController().getCenter());

		// 过滤列表中选 中石化天目山路站
		list = poiList();
		((EditText) list.findViewById(R.id.filteruserpoiedittext)).setText("中石化");
		ListView filtered = list.findViewById(R.id.userPoiListView);
		assertEquals(View.VISIBLE, filtered.getVisibility());
		assertEquals(1, filtered.getAdapter().getCount());
		filtered.performItemClick(null, 0, 0);
		poiPicked(list);
		GeoPoint p2 = baidu(30275500, 120141200);
		// The POIs picked so far add up: both blue markers are present.
		assertEquals(2, items(R.drawable.icon_poiblue).size());
		assertEquals(p2, at(button("中石化天目山路站")));

		// 站点按钮: 位置导航到该站点
		button("湖滨仓库").performClick();
		// On a POI label, the neutral button navigates to that POI.
		press(AlertDialog.BUTTON_NEUTRAL);
		String uri = started().getDataString();
		assertTrue(uri, uri.contains("destination=" + latlng(p1)));

		// POI详情: 点击居中, 长按与本机连蓝线
		menu(0, "POI详情");
		ListView details = Support.find(dialog().getWindow().getDecorView(), ListView.class);
		assertEquals(2, details.getAdapter().getCount());
		details.performItemClick(null, 1, 1);
		idle();
		assertEquals(p2, mapView().getController().getCenter());
		menu(0, "POI详情");
		details = Support.find(dialog().getWindow().getDecorView(), ListView.class);
		// The long-click listener is called directly with row 0, the first POI picked.
		details.getOnItemLongClickListener().onItemLongClick(details, null, 0, 0);
		assertEquals("确定和该站点进行连线？", msg());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, lines().size());
		assertEquals(p1, lines().get(0)[0]);
		assertEquals(own(), lines().get(0)[1]);

		// 站点按钮: 删除
		button("湖滨仓库").performClick();
		// The first press picks delete and the second confirms it. The POI's label, its marker and
		// the line to it all go.
		press(AlertDialog.BUTTON_POSITIVE);
		press(AlertDialog.BUTTON_POSITIVE);
		assertNull(button("湖滨仓库"));
		assertEquals(1, items(R.drawable.icon_poiblue).size());
		assertEquals(0, lines().size());
	}

	private MSUserPoiExpandableList poiList() {
		menu(0, "POI列表");
		// Saved in the field so poiPicked can pass the same request to receiveResult.
		req = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals(MSUserPoiExpandableList.class.getName(), req.getComponent().getClassName());
		return Robolectric.buildActivity(MSUserPoiExpandableList.class, req).setup().get();
	}

	// 选中后返回地图 (onActivityResult, 再 onResume 显示)
	private void poiPicked(MSUserPoiExpandableList list) {
		assertTrue(list.isFinishing());
		// Picking finishes the list with result code 2; the map is paused before the result and
		// resumed after it, because the pick is drawn in onResume.
		assertEquals(2, shadowOf(list).getResultCode());
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(map);
		shadowOf(map).receiveResult(req, 2, shadowOf(list).getResultIntent());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(map);
		idle();
	}
}
