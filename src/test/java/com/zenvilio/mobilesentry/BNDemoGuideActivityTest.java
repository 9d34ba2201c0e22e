/*
 * Robolectric tests for the Baidu navigation screens, all running against the stubbed SDK. The two
 * route-planning screens must show the key-refusal toasts and start nothing. The demo guide screen
 * polls the tracked vehicle through a stub QC server, and it offers a reroute once the vehicle's
 * saved last point is far from its current one. The list guide screen puts the start node on a
 * custom map layer. Tests share static state in NaviTarget, NaviList and the MSDocument singleton,
 * so tearDown clears it after each test.
 */
package com.zenvilio.mobilesentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenvilio.mobilesentry.data.MSDocument;
import com.zenvilio.mobilesentry.data.Target;
import com.zenvilio.mobilesentry.navi.BNDemoGuideActivity;
import com.zenvilio.mobilesentry.navi.BNDemoMainActivity;
import com.zenvilio.mobilesentry.navi.NaviTarget;
import com.zenvilio.mobilesentry.navi_list.BNListGuideActivity;
import com.zenvilio.mobilesentry.navi_list.BNListMainActivity;
import com.zenvilio.mobilesentry.navi_list.NaviList;
import com.zenvilio.mobilesentry.util.MapConvert;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.QCServer;

/**
 * 百度导航: 算路界面停在导航 SDK 的 key 校验(替身拒绝), 诱导界面带 routePlanNode 启动
 */
@RunWith(RobolectricTestRunner.class)
public class BNDemoGuideActivityTest {
	// 10001 的最新定位(WGS-84)
	static final GeoPoint CAR = new GeoPoint(30270352, 120170863);
	/**
	 * Start node passed as ROUTE_PLAN_NODE to both guide screens.
	 * listGuideShowsTheStartNodeAndLeavesOnBack expects its coordinates back unchanged on the
	 * custom layer.
	 */
	static final BNRoutePlanNode NODE = new BNRoutePlanNode(120.165, 30.268, "起点", null, BNRoutePlanNode.CoordinateType.WGS84);
	/**
	 * Only the demo-guide test starts a server, so the field stays null in the other tests and
	 * tearDown checks for that.
	 */
	private QCServer qc;

	/**
	 * Statics outlive a single test, so the target, last point, flag, list and local location are
	 * all reset here. A later test would otherwise start with a remembered last point and could
	 * skip or trigger the reroute prompt.
	 */
	@After
	public void tearDown() {
		if (qc != null) {
			qc.stop();
		}
		NaviTarget.setTarget(null);
		NaviTarget.setLastGeoPoint(null);
		NaviTarget.setFlag(0);
		NaviList.setList(null);
		MSDocument.getInstance().setLocPoint(null);
	}

	/**
	 * Builds the launch intent for either guide activity, carrying NODE under the key the list
	 * main screen defines.
	 */
	private static Intent guide(Class<? extends Activity> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(BNListMainActivity.ROUTE_PLAN_NODE, NODE);
	}

	@Test
	public void mainScreensShowTheKeyRefusalAndPlanNothing() {
		// External storage is marked as mounted before launch, so the screens get as far as the
		// engine start and its key check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// MSMainMap.innerNavi 与 innerNaviList 发出的 Intent
		Intent demo = new Intent(RuntimeEnvironment.getApplication(), BNDemoMainActivity.class).putExtra("type", 0)
				.putExtra("s_lat", 30268000).putExtra("s_lng", 120165000).putExtra("e_lat", CAR.getLatitudeE6()).putExtra("e_lng", CAR.getLongitudeE6());
		// The list screen reads its destinations from the static NaviList rather than from intent
		// extras, so the car is set there before launch.
		NaviList.setList(Arrays.asList(CAR));
		Intent list = new Intent(RuntimeEnvironment.getApplication(), BNListMainActivity.class).putExtra("type", 0)
				.putExtra("s_lat", 30268000).putExtra("s_lng", 120165000);
		refused(BNDemoMainActivity.class, demo);
		refused(BNListMainActivity.class, list);
	}

	/**
	 * Clears earlier toasts so showedToast only sees this activity's messages. It then checks that
	 * the failure toast came last, that no activity started, and that the screen stays open.
	 */
	private static void refused(Class<? extends Activity> cls, Intent i) {
		ShadowToast.reset();
		Activity a = Robolectric.buildActivity(cls, i).setup().get();
		assertNotNull(a.findViewById(R.id.imageView1));
		assertTrue(ShadowToast.showedToast("百度导航引擎初始化开始"));
		assertTrue(ShadowToast.showedToast("key校验失败, 无法连接百度导航授权服务器, 授权被拒绝"));
		assertEquals("百度导航引擎初始化失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).peekNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void demoGuidePollsTheVehicleAndOffersReroutingOnceItMoved500m() throws Exception {
		qc = Support.startQC();
		MSLogin login = Support.login(qc, "zhangsan", "123456");
		Support.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Looks up the vehicle with id 10001 among the targets loaded at login. get() throws if
		// the stub data lacks it.
		Target car = MSDocument.getInstance().getTargetList().stream().filter(t -> t.getId().equals("10001")).findFirst().get();
		NaviTarget.setTarget(car);
		// Local position of the phone. The final check of the stop-locating step expects it
		// unchanged.
		MSDocument.getInstance().setLocPoint(new GeoPoint(30268000, 120165000));
		ShadowDialog.reset();

		// 首次轮询: 没有上次位置, 当前位置成为基准, 不提示
		ActivityController<BNDemoGuideActivity> c = Robolectric.buildActivity(BNDemoGuideActivity.class, guide(BNDemoGuideActivity.class)).setup();
		// The first poll runs in the background, so the test waits until it has stored the
		// vehicle's position as the new baseline.
		Support.waitFor(() -> NaviTarget.getLastGeoPoint() != null);
		assertEquals(CAR, NaviTarget.getLastGeoPoint());
		assertEquals("目标距离上次定位移动距离为:0米.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		// 暂停后恢复: 重新轮询车辆
		c.pause();
		// The last point is cleared while paused, so the following wait can only pass through a
		// fresh poll after resume.
		NaviTarget.setLastGeoPoint(null);
		c.resume();
		Support.waitFor(() -> NaviTarget.getLastGeoPoint() != null);
		c.pause().stop().destroy();
		// 离开导航界面后不再定位
		LocationClient.setDeviceFix(30.28, 120.18);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		LocationClient.setDeviceFix(null, null);
		assertEquals(new GeoPoint(30268000, 120165000), MSDocument.getInstance().getLocPoint());

		// 上次位置在 1 公里外: 提示重新导航, 确定后终点改为车辆当前位置
		GeoPoint last = new GeoPoint(CAR.getLatitudeE6() + 10000, CAR.getLongitudeE6());
		// Last point is 10000 micro-degrees (0.01°) north of the car. The expected distance goes
		// through the same MapConvert.Distance and is truncated to int, as the dialog text shows
		// whole metres.
		int moved = (int) MapConvert.Distance(CAR.getLatitudeE6() / 1e6, CAR.getLongitudeE6() / 1e6, last.getLatitudeE6() / 1e6, last.getLongitudeE6() / 1e6);
		// Both answers are tried on fresh activities. The last point and flag are restored every
		// time because the reroute branch overwrites them.
		for (String button : new String[] { "重新导航", "退出导航" }) {
			NaviTarget.setLastGeoPoint(last);
			NaviTarget.setFlag(0);
			c = Robolectric.buildActivity(BNDemoGuideActivity.class, guide(BNDemoGuideActivity.class)).setup();
			Support.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("目标移动直线距离为:" + moved + "米,重新导航?", Support.alertText());
			assertEquals("不再提醒", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			// The reroute answer is the positive button and the exit answer the neutral one. The
			// negative "don't remind" button is only checked for its label.
			int which = button.equals("重新导航") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEUTRAL;
			assertEquals(button, d.getButton(which).getText().toString());
			d.getButton(which).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// After a reroute the guide manager's end node is the car's E6 position in
				// degrees, the car becomes the new last point, and the flag becomes 1.
				BNRoutePlanNode end = BNRouteGuideManager.getInstance().getEndNode();
				assertEquals(CAR.getLongitudeE6() / 1e6, end.getLongitude(), 1e-9);
				assertEquals(CAR.getLatitudeE6() / 1e6, end.getLatitude(), 1e-9);
				assertEquals(CAR, NaviTarget.getLastGeoPoint());
				assertEquals(1, NaviTarget.getFlag());
			} else {
				// Choosing exit finishes the screen and clears the stored last point.
				assertTrue(c.get().isFinishing());
				assertNull(NaviTarget.getLastGeoPoint());
			}
			c.pause().stop().destroy();
			ShadowDialog.reset();
		}
	}

	@Test
	public void listGuideShowsTheStartNodeAndLeavesOnBack() {
		ActivityController<BNListGuideActivity> c = Robolectric.buildActivity(BNListGuideActivity.class, guide(BNListGuideActivity.class)).setup();
		assertEquals("导航中", Support.find(c.get().findViewById(android.R.id.content), TextView.class).getText().toString());
		// Five seconds of looper time are run before the custom layer is read. The assertions then
		// need the layer to be shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// First custom layer item must carry NODE's exact longitude and latitude, with zero
		// tolerance.
		BNRouteGuideManager.CustomizedLayerItem item = BNRouteGuideManager.getInstance().getCustomizedLayerItems().get(0);
		assertEquals(NODE.getLongitude(), item.getLongitude(), 0);
		assertEquals(NODE.getLatitude(), item.getLatitude(), 0);
		assertTrue(BNRouteGuideManager.getInstance().isCustomizedLayerShown());

		// Back opens a confirm dialog. The screen is finishing only after its positive button is
		// clicked and the looper has run.
		c.get().onBackPressed();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.get().isFinishing());
	}
}
