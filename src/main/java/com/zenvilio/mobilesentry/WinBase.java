/*
 * Static helpers that build and show a titled message dialog with one confirm button. AlertBox
 * only closes the dialog, while AlertBoxExit also finishes the given activity when the user
 * confirms.
 */
package com.zenvilio.mobilesentry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 公用提示框
 */
public class WinBase {

	// 只显示信息的提示框, 确定按钮仅关闭
	public static void AlertBox(Context context, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setTitle("MobileSentry");
		// A null listener means the button just dismisses the dialog.
		builder.setPositiveButton("确定", null);
		builder.create().show();
	}

	// 提示后退出: 点确定关闭当前界面
	public static void AlertBoxExit(final Activity activity, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setTitle("MobileSentry");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Finishes the activity passed in, which must still be the one to close when the
				// user confirms.
				activity.finish();
			}
		});
		builder.create().show();
	}
}
