/*
 * Hosts the navigation SDK's guidance view and passes each activity lifecycle event on to
 * BNRouteGuideManager. onCreate creates the handler first, then lets the manager build the view,
 * then reads the route node from the extras. onResume schedules a message that runs five seconds
 * later on the main looper. It places a custom layer item at that node and shows the layer. The
 * back key asks for confirmation before leaving, and the SDK's end-of-guidance callback also
 * finishes the screen.
 */
package com.zenvilio.mobilesentry.navi_list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 循迹导航的百度诱导界面(同 navi.BNDemoGuideActivity, 但不轮询目标、不重新导航)
 */
public class BNListGuideActivity extends Activity {

	private static final int MSG_SHOW = 1;
	private BNRoutePlanNode mBNRoutePlanNode = null;
	private Handler hd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before onResume posts to hd, so it is created first.
		createHandler();
		View view = BNRouteGuideManager.getInstance().onCreate(this, new BNRouteGuideManager.OnNavigationListener() {

			@Override
			public void onNaviGuideEnd() {
				//退出导航
				finish();
			}

			@Override
			public void notifyOtherAction(int actionType, int arg1, int arg2, Object obj) {
			}
		});
		// If the manager returns null, no content view is set.
		if (view != null) {
			setContentView(view);
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Read with BNListMainActivity's key, the same key that BNDemoMainActivity writes
			// under. The node stays null when there are no extras.
			mBNRoutePlanNode = (BNRoutePlanNode) bundle.getSerializable(BNListMainActivity.ROUTE_PLAN_NODE);
		}
	}

	@Override
	protected void onResume() {
		// Each resume posts another delayed message, so two resumes within five seconds update the
		// layer twice.
		BNRouteGuideManager.getInstance().onResume();
		super.onResume();
		// 5秒后显示自定义图层
		hd.sendEmptyMessageDelayed(MSG_SHOW, 5000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BNRouteGuideManager.getInstance().onPause();
	}

	@Override
	protected void onDestroy() {
		BNRouteGuideManager.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		BNRouteGuideManager.getInstance().onStop();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setTitle("确定退出导航?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Tells the manager about the back press before this activity finishes.
						BNRouteGuideManager.getInstance().onBackPressed(false);
						finish();
					}
				}).setNegativeButton("取消", null)
				.show();
	}

	/**
	 * 配置切换时回调
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		BNRouteGuideManager.getInstance().onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	private void addCustomizedLayerItems() {
		List<BNRouteGuideManager.CustomizedLayerItem> items = new ArrayList<BNRouteGuideManager.CustomizedLayerItem>();
		// With no node, no items are set, but the layer is still shown below.
		if (mBNRoutePlanNode != null) {
			// One item at the route node, longitude first, in the node's own coordinate type.
			items.add(new BNRouteGuideManager.CustomizedLayerItem(mBNRoutePlanNode.getLongitude(), mBNRoutePlanNode.getLatitude(),
					mBNRoutePlanNode.getCoordinateType(), null, 1));
			BNRouteGuideManager.getInstance().setCustomizedLayerItems(items);
		}
		BNRouteGuideManager.getInstance().showCustomizedLayer(true);
	}

	private void createHandler() {
		// Created only once; later calls keep the existing handler.
		if (hd == null) {
			hd = new Handler(getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					// Messages with other codes are ignored.
					if (msg.what == MSG_SHOW) {
						addCustomizedLayerItems();
					}
				}
			};
		}
	}
}
