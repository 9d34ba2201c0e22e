/*
 * Tests the login screen against a stub QC server started before each test and stopped after it.
 * The tests cover a full login loading the session and every data list, input checks, wrong
 * password, escaping of & in the password, and an unreachable server. They also cover remembered
 * credentials and adding a server URL. Support.login fills the form and submits it. Success is
 * detected by the next started activity.
 */
package com.zenvilio.mobilesentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenvilio.mobilesentry.data.MSDocument;
import com.zenvilio.mobilesentry.data.URLParameter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.QCServer;

@RunWith(RobolectricTestRunner.class)
public class MSLoginTest {
	private QCServer qc;

	@Before
	public void setUp() throws Exception {
		qc = Support.startQC();
	}

	@After
	public void tearDown() {
		qc.stop();
	}

	@Test
	public void loginLoadsAllDataInTurnAndOpensTheMap() {
		// Login is asynchronous, so the test waits for the main map intent and only then reads the
		// singleton.
		MSLogin login = Support.login(qc, "zhangsan", "123456");
		Support.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MSMainMap.class.getName(), next.getComponent().getClassName());
		MSDocument doc = MSDocument.getInstance();
		// Session id of 32 characters, followed by counts of groups, vehicles, POI groups and POIs
		// from the stub data.
		assertEquals(32, doc.getSessionId().length());
		assertEquals("张三", doc.getUserName());
		assertEquals(3, doc.getGruopList().size());
		assertEquals(6, doc.getTargetList().size());
		assertEquals(2, doc.getUserPoiGroupList().size());
		assertEquals(5, doc.getUserPoiTblList().size());
	}

	@Test
	public void loginErrorsShowTheirMessage() {
		MSLogin a = Robolectric.buildActivity(MSLogin.class).setup().get();
		((EditText) a.findViewById(R.id.password)).setText("123");
		((Button) a.findViewById(R.id.login)).performClick();
		// An empty account is rejected before any request is made, because no progress dialog was
		// ever shown.
		assertEquals("用户名不能为空", Support.alertText());
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));

		((EditText) a.findViewById(R.id.account)).setText("zhangsan");
		((EditText) a.findViewById(R.id.password)).setText("");
		((Button) a.findViewById(R.id.login)).performClick();
		assertEquals("密码不能为空", Support.alertText());

		// A wrong password must give the error alert and start nothing.
		MSLogin wrong = Support.login(qc, "zhangsan", "wrong");
		Support.waitFor(() -> "用户名或密码错误".equals(Support.alertText()));
		assertTrue(shadowOf(wrong).peekNextStartedActivity() == null);

		// 密码里的 & 转义后发送, 服务器照样认得
		MSLogin amp = Support.login(qc, "wangwu", "wangwu&888");
		// A password containing & still logs in, which shows the value is escaped before it is
		// sent.
		Support.waitFor(() -> shadowOf(amp).peekNextStartedActivity() != null);

		// With the server stopped, the connection failure appears as "IOException:" followed by
		// the exception message.
		qc.stop();
		Support.login(qc, "zhangsan", "123456");
		Support.waitFor(() -> Support.alertText().startsWith("IOException:"));
		assertEquals("IOException:Connection refused", Support.alertText());
	}

	@Test
	public void rememberedPasswordIsRefilledAndForgottenWhenUnticked() {
		MSLogin login = Support.login(qc, "lisi", "abc123");
		((CheckBox) login.findViewById(R.id.login_remember)).setChecked(true);
		// The remember box is ticked on this activity. After a successful login, a new activity
		// must refill the account, the password and the tick.
		Support.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		shadowOf(login).clearNextStartedActivities();
		MSLogin again = Robolectric.buildActivity(MSLogin.class).setup().get();
		assertEquals("lisi", ((EditText) again.findViewById(R.id.account)).getText().toString());
		assertEquals("abc123", ((EditText) again.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.login_remember)).isChecked());
		// 记住的密码不随备份带走
		assertEquals(0, again.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);

		((CheckBox) again.findViewById(R.id.login_remember)).setChecked(false);
		((Button) again.findViewById(R.id.login)).performClick();
		// Logging in with the box unticked clears the stored values, so the next screen is empty
		// and unticked.
		Support.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		MSLogin third = Robolectric.buildActivity(MSLogin.class).setup().get();
		assertEquals("", ((EditText) third.findViewById(R.id.account)).getText().toString());
		assertFalse(((CheckBox) third.findViewById(R.id.login_remember)).isChecked());
	}

	@Test
	public void addedUrlGetsHttpPrefixAndIsMarkedInTheServerList() {
		MSLogin login = Robolectric.buildActivity(MSLogin.class).setup().get();
		Support.addUrl(login, "127.0.0.1:" + qc.getPort() + "/");
		assertEquals(qc.getUrl(), MSDocument.getInstance().getUrlAddress());

		((Button) login.findViewById(R.id.seturl)).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter list = d.getListView().getAdapter();
		// Three servers in the list, and only the one matching the current address shows the
		// selected mark.
		assertEquals(3, list.getCount());
		for (int i = 0; i < 3; i++) {
			URLParameter up = (URLParameter) list.getItem(i);
			ImageView mark = (ImageView) list.getView(i, null, null).findViewById(R.id.urlSelectState);
			int res = shadowOf(mark.getDrawable()).getCreatedFromResId();
			assertEquals(up.getUrl().equals(qc.getUrl()) ? R.drawable.urlselected_yes : R.drawable.urlselected_no, res);
		}
		String first = ((TextView) list.getView(0, null, null).findViewById(R.id.url)).getText().toString();
		// Clicking entry 0 makes its URL current. The choice must still hold after a new login
		// screen is created.
		shadowOf(d).clickOnItem(0);
		assertEquals(first, MSDocument.getInstance().getUrlAddress());
		MSLogin reopened = Robolectric.buildActivity(MSLogin.class).setup().get();
		assertNotNull(reopened);
		assertEquals(first, MSDocument.getInstance().getUrlAddress());
	}
}
