/*
 * On the first broadcast in a process, schedules a repeating wake-up alarm that sends the
 * DISABLE_SERVICE intent to a service in this package every 2000 ms. The static flag stops the
 * alarm from being scheduled again until the process restarts.
 */
package com.zenvilio.mobilesentry.lockapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DisableServiceReciever extends BroadcastReceiver {
	public static boolean receiveBroadCast = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!receiveBroadCast) {
			Intent serviceIntent = new Intent("com.example.lockapp.DISABLE_SERVICE");
			// Android 5.0 起启动服务的 Intent 须为显式, 限定在本应用包内
			serviceIntent.setPackage(context.getPackageName());
			serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pending = PendingIntent.getService(context, 0, serviceIntent, 0);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Cancelling the matching PendingIntent first replaces any alarm already scheduled
			// with it.
			am.cancel(pending);
			// A trigger time of 0 is in the past, so the first alarm fires at once.
			am.setRepeating(AlarmManager.RTC_WAKEUP, 0, 2000, pending);
			receiveBroadCast = true;
		}

	}

}
