/*
 * Runs the app for viewing rather than as a check. It starts the QC and version servers and
 * publishes the version URLs through system properties. It then opens the login screen, points it
 * at the QC server through the add-server dialog, prints the visible view tree, and stops both
 * servers.
 */
package com.zenvilio.mobilesentry;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.QCServer;
import stubserver.VersionServer;

/**
 * 启动命令 (见 README): 在 127.0.0.1 上启动 QC 平台与版本服务器替身, 在宿主 Robolectric 中启动登录界面 MSLogin,
 * 像用户那样通过"添加服务器"对话框指向 QC 服务器, 打印界面上的内容
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		QCServer qc = Support.startQC();
		VersionServer ver = VersionServer.start(0, new File("stubs/data"));
		System.setProperty("version.url", ver.getUrl());
		System.setProperty("version.updateurl", ver.getPackageUrl());
		System.out.println("QC 平台服务器: " + qc.getUrl() + "  版本服务器: " + ver.getUrl());
		MSLogin login = Robolectric.buildActivity(MSLogin.class).setup().get();
		Support.addUrl(login, qc.getUrl());
		System.out.println("==== " + login.getClass().getSimpleName() + " ====");
		print(login.getWindow().getDecorView().findViewById(android.R.id.content), "");
		qc.stop();
		ver.stop();
	}

	// 按层次打印控件: 类名、id 名与文字
	static void print(View v, String indent) {
		// A hidden view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids above 0 are named, which leaves out View.NO_ID; each nesting level adds two
		// spaces of indent.
		String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
