/*
 * Plans a driving route from a start point to a target and hands over to BNDemoGuideActivity.
 * onCreate calls initDirs, which needs mounted external storage and makes the app folder if it is
 * missing. It then calls initNavi, which sets the engine's native library path and starts
 * initialisation. Only the initSuccess callback calls navi, which builds two route nodes from the
 * intent extras and launches route planning. The planning listener either opens the guide screen
 * with the start node or shows a failure message, and finishes this screen in both cases.
 */
package com.zenvilio.mobilesentry.navi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.zenvilio.mobilesentry.R;
import com.zenvilio.mobilesentry.navi_list.BNListMainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态导航的算路界面: 同 BNListMainActivity 初始化导航引擎, 从起点(s_lat/s_lng)到目标车辆(e_lat/e_lng)算路,
 * 成功后进入 BNDemoGuideActivity
 */
public class BNDemoMainActivity extends Activity {

	/**
	 * Set by the auth callback and read later by the Runnable it posts to the UI thread.
	 */
	String authinfo = null;
	private String mSDCardPath = null;
	/**
	 * Name of the folder under external storage that both initDirs and the engine's init use.
	 */
	private static final String APP_FOLDER_NAME = "MobileSentry";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_mine);
		if (initDirs()) {
			initNavi();
		}
	}

	/**
	 * 按 MSMainMap.innerNavi 传来的起点和目标位置(微度, 纬度在前)算路
	 */
	private void navi() {
		Intent i = getIntent();
		// Selects the coordinate system: 0 or a missing extra means WGS84, 1 means GCJ02, and any
		// other value means BD09_MC.
		int type = i.getIntExtra("type", 0);
		BNRoutePlanNode.CoordinateType coor = type == 0 ? BNRoutePlanNode.CoordinateType.WGS84
				: type == 1 ? BNRoutePlanNode.CoordinateType.GCJ02 : BNRoutePlanNode.CoordinateType.BD09_MC;
		// The extras are integer microdegrees, and dividing by 1E6 gives degrees, so 22543000
		// becomes 22.543. The node takes longitude first, so the lng extra is passed first. A
		// missing extra reads as 0.
		BNRoutePlanNode sNode = new BNRoutePlanNode(i.getIntExtra("s_lng", 0) / 1E6, i.getIntExtra("s_lat", 0) / 1E6, "起点", null, coor);
		BNRoutePlanNode eNode = new BNRoutePlanNode(i.getIntExtra("e_lng", 0) / 1E6, i.getIntExtra("e_lat", 0) / 1E6, "终点", null, coor);
		List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
		list.add(sNode);
		list.add(eNode);
		// The listener keeps sNode so that the guide screen receives the start point.
		BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
	}

	/**
	 * 每次初始化导航的时候都要进行sd存储空间检查
	 */
	private boolean initDirs() {
		// A case-insensitive comparison; any storage state other than mounted stops
		// initialisation, so no route is planned.
		if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return false;
		}
		mSDCardPath = Environment.getExternalStorageDirectory().toString();
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists()) {
			f.mkdir();
		}
		return true;
	}

	//初始化导航
	private void initNavi() {
		// Set before init, under the same storage root. mSDCardPath is non-null here because
		// initNavi runs only after initDirs returned true.
		BaiduNaviManager.getInstance().setNativeLibraryPath(mSDCardPath + "/BaiduNaviSDK_SO");
		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {

			//授权状态：0为授权成功，其他为授权失败
			@Override
			public void onAuthResult(int status, String msg) {
				// Any non-zero status counts as failure, and the engine's message is appended.
				authinfo = 0 == status ? "key校验成功!" : "key校验失败, " + msg;
				// This toast is posted through runOnUiThread, while the other callbacks show
				// theirs directly.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(BNDemoMainActivity.this, authinfo, Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void initSuccess() {
				Toast.makeText(BNDemoMainActivity.this, "百度导航引擎初始化成功", Toast.LENGTH_SHORT).show();
				// Route planning starts only here. After initFailed or initStart nothing further
				// is done.
				navi();
			}

			@Override
			public void initStart() {
				Toast.makeText(BNDemoMainActivity.this, "百度导航引擎初始化开始", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void initFailed() {
				Toast.makeText(BNDemoMainActivity.this, "百度导航引擎初始化失败", Toast.LENGTH_SHORT).show();
			}
		}, null);
	}

	/**
	 * 算路成功回调: 把起点交给诱导界面
	 */
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		/**
		 * The start node, kept for onJumpToNavigator.
		 */
		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			Intent intent = new Intent(BNDemoMainActivity.this, BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			// BNListMainActivity's key is used, so the guide screens read the node under the same
			// name.
			bundle.putSerializable(BNListMainActivity.ROUTE_PLAN_NODE, mBNRoutePlanNode);
			intent.putExtras(bundle);
			startActivity(intent);
			// Finishing removes this screen, so leaving guidance does not return to it.
			finish();
		}

		@Override
		public void onRoutePlanFailed() {
			Toast.makeText(BNDemoMainActivity.this, "路线规划失败", Toast.LENGTH_SHORT).show();
			// Also finishes after a failure, which brings the caller back to the front.
			finish();
		}
	}
}
