/*
 * Tests MSSetting and MSNewSetting, which share one layout, after logging in to a locally started
 * QC server. The tests click fields, answer the AlertDialog pickers through ShadowAlertDialog, and
 * check the validation messages on save. They then read the saved values back from the MSDATA
 * SharedPreferences and from the MSDocument singleton. tearDown sets the document's group and
 * region back to fixed values, because the singleton outlives the test.
 */
package com.zenvilio.mobilesentry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvilio.mobilesentry.data.MSDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.QCServer;

/**
 * 设置界面 MSSetting 与区域设置界面 MSNewSetting (共用 mssetting 布局), 数据来自登录后的 QC 服务器替身
 */
@RunWith(RobolectricTestRunner.class)
public class MSSettingTest {
	private QCServer qc;

	@Before
	public void setUp() throws Exception {
		qc = Support.startQC();
		MSLogin login = Support.login(qc, "zhangsan", "123456");
		Support.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
	}

	@After
	public void tearDown() {
		qc.stop();
		MSDocument.getInstance().setGroupId("111111");
		MSDocument.getInstance().setRegion("330100");
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idles the main looper so that dialogs and handlers posted by the click have run before
		// the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pick(int item) {
		// Clicks the row at index item in the most recent AlertDialog's list, then lets the
		// resulting handlers run.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingShowsVersionPicksGroupAndSavesValidValues() {
		MSSetting s = Robolectric.buildActivity(MSSetting.class).setup().get();
		assertEquals("当前版本:1.0", text(s, R.id.showVersion));
		assertEquals("30", text(s, R.id.monitorinterval));
		assertEquals("不选择分组", text(s, R.id.groupedittext));

		// 分组选择框: 用户的 3 个分组加"不选择分组", 每行由 select_group_adapter 显示
		click(s, R.id.selectgroup);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, d.getListView().getAdapter().getCount());
		// getView is called with a null convertView, so it inflates a fresh row; this checks that
		// the row layout exposes the group name under selectGroupName.
		TextView row = (TextView) d.getListView().getAdapter().getView(1, null, d.getListView())
				.findViewById(R.id.selectGroupName);
		assertEquals("城区配送队", row.getText().toString());
		pick(1);
		assertEquals("城区配送队", text(s, R.id.groupedittext));

		// Read again after the failed saves to show that none of them wrote anything.
		SharedPreferences prefs = s.getSharedPreferences("MSDATA", 0);
		set(s, R.id.locinterval, "");
		// An empty location interval is refused with the empty-input message.
		click(s, R.id.savebutton);
		assertEquals("保存失败！输入内容不能为空！", Support.alertText());
		set(s, R.id.locinterval, "10");
		set(s, R.id.monitorinterval, "4");
		// Monitor intervals of 4 and 601 are both refused with the format message, while 60 is
		// accepted below.
		click(s, R.id.savebutton);
		assertEquals("保存失败！输入不符合要求，请重新输入！", Support.alertText());
		set(s, R.id.monitorinterval, "601");
		click(s, R.id.savebutton);
		assertEquals("保存失败！输入不符合要求，请重新输入！", Support.alertText());
		// No failed save wrote the key.
		assertFalse(prefs.contains("locTime"));

		set(s, R.id.monitorinterval, "60");
		set(s, R.id.neararea, "150000");
		set(s, R.id.timeSpan, "3");
		click(s, R.id.savebutton);
		assertEquals("保存成功！", Support.alertText());
		assertEquals(60, prefs.getInt("monitorTime", 0));
		assertEquals(10, prefs.getInt("locTime", 0));
		assertEquals(150000, prefs.getInt("neararea", 0));
		assertEquals(3, prefs.getInt("timeSpan", 0));
		// Picking row 1 stores the group's id, not the name shown in the box.
		assertEquals("33010000000101", prefs.getString("groupid", ""));
		MSDocument doc = MSDocument.getInstance();
		assertEquals(60, doc.getMonitorInterval());
		assertEquals(10, doc.getLocInterval());
		assertEquals(150000, doc.getNearArea());
		assertEquals("33010000000101", doc.getGroupId());
		// Confirming the success alert finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.isFinishing());
		// 设置界面没有 selectregion: 共用布局中的区域框不能让它崩溃
		s.findViewById(R.id.regionedittext).performClick();
	}

	@Test
	public void newSettingPicksRegionAndItsGroupsAndSavesIds() {
		MSNewSetting s = Robolectric.buildActivity(MSNewSetting.class).setup().get();
		assertEquals("杭 州", text(s, R.id.regionedittext));
		assertEquals("不选择分组", text(s, R.id.groupedittext));

		// 杭州的车辆所在的分组 (萧山区车辆 10005 的分组仍因 10004 在列)
		click(s, R.id.selectgroup);
		// Four rows for the default region, ending with the no-group row.
		assertArrayEquals(new CharSequence[] { "城区配送队", "长途运输队", "顺达物流", "不选择分组" },
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		pick(1);
		// 萧山没有车辆: 只能不选择分组
		click(s, R.id.regionedittext);
		// Row 1 of the region list is 萧 山.
		pick(1);
		assertEquals("萧 山", text(s, R.id.regionedittext));
		click(s, R.id.selectgroup);
		assertArrayEquals(new CharSequence[] { "不选择分组" },
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		// 只选组: 全部分组
		click(s, R.id.regionedittext);
		// Row 8 of the region list brings back all four groups; the region id it yields is
		// asserted after saving.
		pick(8);
		click(s, R.id.selectgroup);
		assertEquals(4, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		// Group row 2 gives the group id asserted after saving.
		pick(2);

		set(s, R.id.neararea, "150000");
		// 150000 is refused here although MSSetting accepted it, so this screen limits the near
		// area more tightly; 3000 passes.
		click(s, R.id.savebutton);
		assertEquals("保存失败！输入不符合要求，请重新输入！", Support.alertText());
		set(s, R.id.neararea, "3000");
		click(s, R.id.savebutton);
		assertEquals("保存成功！", Support.alertText());
		SharedPreferences prefs = s.getSharedPreferences("MSDATA", 0);
		assertEquals("000000", prefs.getString("regionid", ""));
		assertEquals("33010000000102", prefs.getString("groupid", ""));
		assertEquals(3000, prefs.getInt("neararea", 0));
		assertEquals("000000", MSDocument.getInstance().getRegion());
		assertEquals("33010000000102", MSDocument.getInstance().getGroupId());
	}
}
