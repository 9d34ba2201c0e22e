/*
 * Shared test helpers. They start the QC server from stubs/data/qc-data.xml and enter its URL in
 * the login screen's add-server dialog. They log in the way a user would, and they wait for
 * background replies by running the main looper. login() returns without waiting, so callers
 * follow it with waitFor or next().
 */
package com.zenvilio.mobilesentry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.QCServer;

/**
 * 测试公用: 启动 QC 服务器替身, 像用户那样在登录界面添加服务器地址并登录, 等待后台线程的应答
 */
public class Support {

	public static QCServer startQC() throws Exception {
		return QCServer.start(0, new File("stubs/data/qc-data.xml"));
	}

	// 一边运行主线程消息, 一边等待条件成立 (请求在后台线程中发送)
	public static void waitFor(BooleanSupplier cond) {
		// Polls every 20 ms for up to 15 s, idling the main looper each round so results posted
		// from background threads get handled. On timeout it throws AssertionError; after success
		// it idles once more.
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("等待超时");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 登录界面的"添加服务器"对话框中填入地址并确定
	public static void addUrl(MSLogin login, String url) {
		// Called with a null View, as a click handler taking a View; the first EditText found in
		// the dialog then receives the url.
		login.addURL(null);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		find(d.getWindow().getDecorView(), EditText.class).setText(url);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 打开登录界面, 指向服务器, 输入账号密码并点击登录
	public static MSLogin login(QCServer qc, String account, String password) {
		MSLogin login = Robolectric.buildActivity(MSLogin.class).setup().get();
		addUrl(login, qc.getUrl());
		((EditText) login.findViewById(R.id.account)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((Button) login.findViewById(R.id.login)).performClick();
		// Returns right after the click, before the server has answered.
		return login;
	}

	// 登录成功后打开的下一个界面
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Consumes the started intent and builds the activity it names.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	public static String alertText() {
		// Throws ClassCastException if the latest dialog is not an AlertDialog.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View v, Class<T> cls) {
		// Depth-first search that returns the first view of type cls, v itself included, or null.
		if (cls.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
