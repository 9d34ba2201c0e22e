/*
 * Checks the chain from boot to lock screen. A boot broadcast makes the receiver schedule a single
 * repeating 2-second alarm, and firing that alarm starts DisableService. Each service run opens
 * the lock screen only when the foreground app is not an allowed one. A static flag on the
 * receiver is reset after each test.
 */
package com.zenvilio.mobilesentry.lockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenvilio.mobilesentry.MSLogin;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * 锁定服务: 开机广播 → DisableServiceReciever 每 2 秒启动 DisableService → 前台应用不在允许列表时打开 DISABLE_ACTIVITY 界面
 */
@RunWith(RobolectricTestRunner.class)
public class DisableServiceTest {

	@After
	public void tearDown() {
		DisableServiceReciever.receiveBroadCast = false;
	}

	// 前台应用为 pkg (null 时没有任务) 时, 由闹钟启动的服务做一次检查; 返回它打开的界面
	private static Intent check(Application app, Intent service, String pkg) throws InterruptedException {
		// Fakes the task list: it holds one task whose top activity belongs to pkg, or is empty
		// when pkg is null.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		// String.valueOf keeps the package name from being null even when pkg is null, although
		// the task is then not used.
		top.topActivity = new ComponentName(String.valueOf(pkg), pkg + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(pkg == null ? Collections.emptyList() : Collections.singletonList(top));
		Robolectric.buildService(DisableService.class, service).create().startCommand(0, 1);
		// 检查在服务新开的线程中进行
		for (int i = 0; i < 50 && shadowOf(app).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
		}
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void bootSchedulesTheServiceWhichLocksOutForeignApps() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(2000, alarm.getIntervalMs());
		// Firing the PendingIntent records the service start that is read next.
		alarm.operation.send();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DisableService.class.getName(),
				app.getPackageManager().resolveService(service, 0).serviceInfo.name);

		// 只安排一次
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// getNextScheduledAlarm removed the first alarm, so a count of 0 shows the second boot
		// scheduled none.
		assertEquals(0, alarms.getScheduledAlarms().size());

		Intent lock = check(app, service, "com.example.game");
		assertEquals("com.example.lockapp.DISABLE_ACTIVITY", lock.getAction());
		// The lock action must resolve to MSLogin.
		assertEquals(MSLogin.class.getName(), app.getPackageManager().resolveActivity(lock, 0).activityInfo.name);

		// The Baidu map package is allowed, so no screen opens.
		assertNull(check(app, service, "com.baidu.BaiduMap"));
		// 查不到任务(新系统只返回本应用的任务)时也算别的应用在前台
		assertEquals("com.example.lockapp.DISABLE_ACTIVITY", check(app, service, null).getAction());
	}
}
