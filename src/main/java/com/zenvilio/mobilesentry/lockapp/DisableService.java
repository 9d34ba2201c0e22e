/*
 * Keeps the phone limited to a fixed set of apps by checking which app is in the foreground. Each
 * start command starts a background thread that reads the package of the single top task. If that
 * package is not in a fixed list of five names, the thread launches the activity for the
 * DISABLE_ACTIVITY action in a new task. isNoSystemNoUsApp makes the same check but also lets
 * system apps through, using filterApp. packages only logs installed package names.
 */
package com.zenvilio.mobilesentry.lockapp;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

/**
 * 禁用手机上其它无关的app
 */
public class DisableService extends Service {
    
    @Override
    public IBinder onBind(Intent intent) {
	return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	
	// Each start command creates a new thread, and each thread runs one check and then ends.
	new Thread() {
	    
	    @Override
	    public void run() {
		// Names are compared with exact string equality against the foreground package. An app
		// whose package is missing here triggers the disable screen.
		String[] myPackages = new String[]{
		       "com.zenvilio.mobilesentry"
		                	,
		       "com.baidu.BaiduMap"
		                	,
		       "com.android.settings"
		           ,
		        "com.sec.android.app.launcher"
		        
		                	,
		       "com.zenvilio.followme"      	
		                	};
		 // isOnlyMyApp also returns false when the top task list is empty, so an empty list also
		 // launches the activity.
		 if (!isOnlyMyApp(myPackages)) {
		     Intent intent = new Intent("com.example.lockapp.DISABLE_ACTIVITY");
	             // A Service has no task of its own to start an activity into, so
	             // FLAG_ACTIVITY_NEW_TASK is needed here.
	             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		     DisableService.this.startActivity(intent);
		 }
	    }
	}.start();

	return super.onStartCommand(intent, flags, startId);
    }

    public void packages() {
	PackageManager pm = this.getPackageManager();
	// GET_UNINSTALLED_PACKAGES also returns packages that were removed but kept their data. Each
	// name is logged at error level under the tag allPackages.
	List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
	for (int i = 0; i < packages.size(); i++) {
	    Log.e("allPackages", packages.get(i).packageName + "\n");
	}
    }

    /*
     * 判断前台运行的是否为列表中的app
     */
    public boolean isOnlyMyApp(String[] myAppPackages) {
	if (myAppPackages == null || myAppPackages.length == 0) {
	    return false;
	}
	ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	// Asks for at most one task, the top one. An empty list (none of this app's tasks) also returns false.
	List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
	if (runningTasks.isEmpty()) {
	    return false;
	}
	ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
	// 运行在前台的Activity
	ComponentName topActivity = runningTaskInfo.topActivity;
	// 我们需要的是前台运行的Activity包名
	String packname = topActivity.getPackageName();
	// This is a linear scan that calls equals on each list element, so a null element throws
	// NullPointerException.
	for (int i = 0; i < myAppPackages.length; i++) {
	     if (myAppPackages[i].equals(packname)) {
		 return true;
	     }

	}
	return false;
    }

    /*
     * 判断前台运行的是否为列表中的app或系统应用
     */
    public boolean isNoSystemNoUsApp(String[] myAppPackageNames) {
	// Returns true when the foreground package is listed, or is a system app that has not been
	// updated. Returns false for empty input, no task, other apps, and when a lookup throws.
	if (myAppPackageNames == null || myAppPackageNames.length == 0) {
	    return false;
	}
	try {
	    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    PackageManager pm = getPackageManager();
	    List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
	    if (runningTasks.isEmpty()) {
		return false;
	    }
	    ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
	    // 运行在前台的Activity
	    ComponentName topActivity = runningTaskInfo.topActivity;
	    // 我们需要的是前台运行的Activity包名
	    String packageName = topActivity.getPackageName();

	    // An unknown package throws NameNotFoundException, which is caught below and gives false.
	    ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);

	    for (int i = 0; i < myAppPackageNames.length; i++) {
		// The filterApp test does not depend on i, so a non-empty list returns true on the first
		// pass for any system app that was never updated. For example, a system app whose flags
		// have FLAG_SYSTEM set and FLAG_UPDATED_SYSTEM_APP clear makes filterApp false, so !false
		// gives true.
		if (myAppPackageNames[i].equals(packageName) || !filterApp(info)) {
		    return true;
		}

	    }
	} catch (SecurityException e) {
	    e.printStackTrace();
	} catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	}
	return false;
    }

    /**
     * Returns true for updated system apps and for apps without FLAG_SYSTEM. It returns false only
     * for a system app that was never updated.
     */
    public boolean filterApp(ApplicationInfo info) {
	if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
	    return true;
	} else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) { // 非系统应用
	    return true;
	}
	return false;
    }

}
