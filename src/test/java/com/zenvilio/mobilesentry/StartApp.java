package com.zenvilio.mobilesentry;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 启动命令 (见 README): 在宿主 Robolectric 中启动登录界面 MSLogin, 打印界面上的内容
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		MSLogin login = Robolectric.buildActivity(MSLogin.class).setup().get();
		System.out.println("==== " + login.getClass().getSimpleName() + " ====");
		print(login.getWindow().getDecorView().findViewById(android.R.id.content), "");
	}

	// 按层次打印控件: 类名、id 名与文字
	static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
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
