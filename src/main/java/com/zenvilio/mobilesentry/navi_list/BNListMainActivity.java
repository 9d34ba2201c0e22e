/*
 * Starts navigation from a start point carried in the launching intent to the first point in the
 * shared NaviList list. onCreate first checks external storage, then initialises the Baidu
 * navigation engine. The engine's initSuccess callback runs startAC and navi, which build the
 * start and end route nodes and ask the engine to plan a route. The route-plan listener then opens
 * BNListGuideActivity with the start node and closes this activity. A null or empty list closes
 * the activity early, and without mounted storage the engine is never initialised.
 */
package com.zenvilio.mobilesentry.navi_list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.navisdk.comapi.tts.BNTTSPlayer;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenvilio.mobilesentry.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 导航路线选择类
 */
public class BNListMainActivity extends Activity {
 
	//路线对象
	List<BNRoutePlanNode> list = null;
	BNRoutePlanNode sNode = null;
	BNRoutePlanNode eNode = null;
	GeoPoint startPoint,endPoint;
	/**
	 * Coordinate system for both route nodes, chosen in navi from the intent's type extra.
	 */
	BNRoutePlanNode.CoordinateType coor;
	public List<Double> li_double = null;
	 
	/**
	 * Message built in onAuthResult and read later by the Runnable it posts, so it is set before
	 * runOnUiThread is called.
	 */
	String authinfo = null;
		
	public static final String TAG = "NaviSDKDemo";
	
	/**
	 * Bundle key under which the start node is handed to BNListGuideActivity.
	 */
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	
	
	private String mSDCardPath = null;
	private static final String APP_FOLDER_NAME = "MobileSentry";
	
	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_mine);
		
		// Engine init needs the app folder on external storage; if initDirs fails nothing is
		// initialised and the activity just stays on its layout.
		if ( initDirs() ) {
			initNavi();
		}
	}

	/* 
     * 根据前面保存的list集合进行导航
     */
    private void navi(){
    	// Only the first entry becomes the destination; a null or empty list closes the activity
    	// without navigating.
    	List<GeoPoint> list_point = NaviList.getList();
    	if(list_point == null || list_point.size() == 0){
    		finish();
    		return;
    	}
    	Intent i =getIntent(); 
    	if(i!=null){  
    		// A missing type extra defaults to 0, which selects WGS84; 1 selects GCJ02 and any
    		// other value selects BD09_MC.
    		int type = i.getIntExtra("type", 0);
    		if(type == 0){
    			coor = BNRoutePlanNode.CoordinateType.WGS84;   
           	}else if(type == 1){
           		coor = BNRoutePlanNode.CoordinateType.GCJ02; 
           	}else {
           		coor = BNRoutePlanNode.CoordinateType.BD09_MC;
				}
    		// The extras are read as integer microdegrees, with 0 when absent; GeoPoint takes
    		// latitude before longitude.
    		startPoint=new GeoPoint(i.getIntExtra("s_lat", 0),i.getIntExtra("s_lng", 0)); 
       		endPoint=list_point.get(0);
       		// Resets the shared NaviList counter once the destination has been taken from the
       		// list.
       		NaviList.setCount(0);
         }
      
        // BNRoutePlanNode takes longitude first and in degrees, so microdegrees are divided by
        // 1E6; for example 116404000 becomes 116.404.
        sNode = new BNRoutePlanNode(startPoint.getLongitudeE6()/1E6, startPoint.getLatitudeE6()/1E6, "起点", null, coor); 
    	eNode = new BNRoutePlanNode(endPoint.getLongitudeE6()/1E6,endPoint.getLatitudeE6()/1E6 , "终点", null, coor);   
	   
    	List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
    	list.add(sNode);
    	list.add(eNode);
    	// The listener keeps only the start node, and that node is what the guide activity
    	// receives.
    	BaiduNaviManager.getInstance().launchNavigator(this, 
    			list, 
    			1, 
    			true, 
    			new DemoRoutePlanListener(sNode));
    }

	

	/**
	 * 每次初始化导航的时候都要进行sd存储空间检查
	 */
	private boolean initDirs() {
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null){
			return false;
		}

		// The same folder name is passed to the engine in initNavi; only an exception from mkdir
		// makes this method return false.
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists()){
			try{
				f.mkdir();
			} catch (Exception e){
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	//初始化导航
	private void initNavi() {

		// Native libraries are looked up under the storage root that initDirs resolved, so
		// initDirs must run first.
		BaiduNaviManager.getInstance().setNativeLibraryPath( mSDCardPath + "/BaiduNaviSDK_SO" );
		BaiduNaviManager.getInstance().init(this,
				mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {

			//授权状态：0为授权成功，其他为授权失败
			@Override
			public void onAuthResult(int status, String msg) {
				if (0 == status) {
					authinfo = "key校验成功!";
				} else {
					authinfo = "key校验失败, " + msg;
				}
				// The toast is posted to the UI thread here, while the other callbacks show their
				// toasts directly.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(BNListMainActivity.this, authinfo, Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void initSuccess() {
				// Navigation starts only from this callback; initFailed just shows a toast and
				// leaves the activity open.
				Toast.makeText(BNListMainActivity.this, "百度导航引擎初始化成功", Toast.LENGTH_SHORT).show();
				//开启导航
				startAC();
			}

			@Override
			public void initStart() {
				Toast.makeText(BNListMainActivity.this, "百度导航引擎初始化开始", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void initFailed() {
				Toast.makeText(BNListMainActivity.this, "百度导航引擎初始化失败", Toast.LENGTH_SHORT).show();
			}

			
		}, null);

	}
	

	private void startAC() {
		System.out.println("START_AC");
		navi();
	}

	/**
	 * Forwards each TTS request to the BNTTSPlayer singleton and logs it; phoneHangUp and
	 * phoneCalling do nothing.
	 */
	private BNOuterTTSPlayerCallback mTTSCallback = new BNOuterTTSPlayerCallback() {

		@Override
		public void stopTTS() {
			System.out.println("stopTTS");
			BNTTSPlayer.getInstance().stopTTS();
		}

		@Override
		public void resumeTTS() {
			System.out.println("resumeTTS");
			BNTTSPlayer.getInstance().resumeTTS();
		}

		@Override
		public void releaseTTSPlayer() {
			System.out.println("releaseTTSPlayer");
			BNTTSPlayer.getInstance().releaseTTSPlayer();
		}

		@Override
		public int playTTSText(String speech, int bPreempt) {
			System.out.println("playTTSText:speech:--" + speech + ":bPreempt:--"
					+ bPreempt);
			int result = BNTTSPlayer.getInstance().playTTSText(speech, bPreempt); // 只播报一次
			System.out.println("语音播报返回值:" + result);
			return result;

		}

		@Override
		public void phoneHangUp() {

		}

		@Override
		public void phoneCalling() {

		}

		@Override
		public void pauseTTS() {
			System.out.println("pauseTTS");
			BNTTSPlayer.getInstance().pauseTTS();
		}

		@Override
		public void initTTSPlayer() {
			System.out.println("initTTSPlayer");
			BNTTSPlayer.getInstance().initPlayer();
		}

		@Override
		public int getTTSState() {
			// The player state is queried twice, once for the log line and once for the return
			// value.
			System.out.println("getTTSState--" + BNTTSPlayer.getInstance().getTTSState());
			return BNTTSPlayer.getInstance().getTTSState();
		}
	};



	/**
	 * 算路成功回调。算路成功后，通过此回调进入导航过程
	 */
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener{

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			/*
        	 * 跳转并启动导航过程页面
        	 * 这里就已经进入导航
        	 */
			//加载百度语音导航包的界面
			Intent intent = new Intent(BNListMainActivity.this, BNListGuideActivity.class);
			Bundle bundle = new Bundle();
			// The node is stored as a Serializable extra, and the finish call that follows removes
			// this screen from the back stack.
			bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}

		@Override
		public void onRoutePlanFailed() {
			Toast.makeText(BNListMainActivity.this, "路线规划失败", Toast.LENGTH_SHORT).show();
			// A failed plan also closes the activity, which returns the user to whatever launched
			// it.
			finish();
		}

	}

 

	private String getSdcardDir() {
		// Any state other than MEDIA_MOUNTED, including read-only media, yields null, and initDirs
		// then returns false.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}




}
