/*
 * Tests the software update check that GetVersion runs against a stub version server. A helper
 * starts the stub and points the version.url and version.updateurl system properties at it before
 * GetVersion reads them. There are three cases: a matching version, which only toasts; the bare
 * reply parsers; and an older app with no network, whose update download is refused for lacking a
 * signature. The properties and the server are removed after each test.
 */
package com.zenvilio.mobilesentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.zenvilio.mobilesentry.version.GetVersion;
import com.zenvilio.mobilesentry.version.QCGetVersionName;
import com.zenvilio.mobilesentry.version.QCHTTPClient;
import com.zenvilio.mobilesentry.version.QCHttpMsg;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.VersionServer;

/**
 * 软件更新: MSMainMap 的菜单项"软件更新"执行 new GetVersion(MSMainMap.this, 1).getNewVersion(), 向版本服务器替身查询
 */
@RunWith(RobolectricTestRunner.class)
public class GetVersionTest {
	/**
	 * Holds the edited copy of version.xml for the matching-version test and is deleted after each
	 * test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private VersionServer server;

	/**
	 * Clears the system properties, so a later test cannot reach a stopped server's URL.
	 */
	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		System.clearProperty("version.url");
		System.clearProperty("version.updateurl");
	}

	/**
	 * Starts the stub with the given data file or directory and sets both URLs before the login
	 * activity is built. It then runs the check with mode 1, the same call the main map's menu
	 * item makes.
	 */
	private MSLogin check(File data) throws Exception {
		server = VersionServer.start(0, data);
		System.setProperty("version.url", server.getUrl());
		System.setProperty("version.updateurl", server.getPackageUrl());
		MSLogin a = Robolectric.buildActivity(MSLogin.class).setup().get();
		new GetVersion(a, 1).getNewVersion();
		return a;
	}

	@Test
	public void sameVersionIsReported() throws Exception {
		File data = tmp.newFile("version.xml");
		// Copies the stub's version.xml with its current version changed from 2.0 to 1.0, the
		// version the app reports, so the check finds nothing newer.
		Files.write(data.toPath(), new String(Files.readAllBytes(new File("stubs/data/version.xml").toPath()), "UTF-8")
				.replace("<current>2.0</current>", "<current>1.0</current>").getBytes("UTF-8"));
		MSLogin a = check(data);
		Support.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前版本已是最新版本", ShadowToast.getTextOfLatestToast());
		// Matching version: no alert dialog and no install activity.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void replyWithoutVersionIsASuccessAndWithoutResultAnError() {
		// RESULT 0 counts as success even when MSGBODY has no version element.
		QCHttpMsg m = new QCHttpMsg();
		m.setRespString("<RSP><RESULT>0</RESULT><MSGBODY><NOTE/></MSGBODY></RSP>");
		QCGetVersionName.AsyData(m);
		assertEquals(true, m.getSuccess());
		// A reply missing RESULT and a reply with RESULT 1 must both fail in
		// QCGetVersionName.AsyData and in QCHTTPClient.AnalyzedResponse.
		for (String reply : new String[] { "<RSP><MSGBODY/></RSP>", "<RSP><RESULT>1</RESULT><ERROR/></RSP>" }) {
			m = new QCHttpMsg();
			m.setRespString(reply);
			QCGetVersionName.AsyData(m);
			assertEquals(false, m.getSuccess());
			m = new QCHttpMsg();
			m.setRespString(reply);
			QCHTTPClient.AnalyzedResponse(m);
			assertEquals(false, m.getSuccess());
		}
	}

	@Test
	public void otherVersionOffersUpdateWhoseUnsignedPackageIsRefused() throws Exception {
		// 没有网络: 先提示打开网络, 点"好的，知道了"后照样检查
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// Removes the active network, so the "open your network" prompt appears before any version
		// request. No toast may come first.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MSLogin a = check(new File("stubs/data"));
		assertEquals("您的网络未打开，请打开", Support.alertText());
		assertNull(ShadowToast.getTextOfLatestToast());
		// Dismissing the prompt with its positive button still lets the check run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Support.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前版本为:1.0,最新版本为:2.0", ShadowToast.getTextOfLatestToast());
		assertEquals("有新的版本可以更新，点击确定进行更新，点击取消放弃更新！", Support.alertText());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the update starts the download. The test then waits for the failure alert.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 更新包下载下来了, 但没有签名: 不打开安装程序
		Support.waitFor(() -> Support.alertText().startsWith("更新失败"));
		// Finds the progress dialog among the dialogs shown; get() throws if none was shown. The
		// dialog must already be hidden.
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof ProgressDialog).findFirst().get();
		assertEquals("更新失败！更新包签名校验失败!", Support.alertText());
		assertEquals(false, pd.isShowing());
		// An unsigned package leaves no temporary apk in private storage and starts no installer.
		assertEquals(false, a.getFileStreamPath("Android_MobileSentrytemp.apk").exists());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
