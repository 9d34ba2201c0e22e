/*
 * Shows a navigation screen built by BNRouteGuideManager while it polls for the tracked target's
 * latest position. A Timer posts GETTARGET to handler every 35 seconds, and handler passes
 * distanceHandler to Communicate.QCGetNewPos. When distanceHandler gets message 1, it compares the
 * target's current position with the baseline stored in NaviTarget and offers a reroute once the
 * target has moved 500 m or more. A LocationClient stores this device's position in MSDocument,
 * converted from GCJ-02 to WGS-84. onPause drops the timer, and onResume rebuilds it unless the
 * user chose not to be warned.
 */
package com.zenvilio.mobilesentry.navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenvilio.mobilesentry.data.Communicate;
import com.zenvilio.mobilesentry.data.GpsPosition;
import com.zenvilio.mobilesentry.data.MSDocument;
import com.zenvilio.mobilesentry.data.Target;
import com.zenvilio.mobilesentry.util.GeoPointConvert;
import com.zenvilio.mobilesentry.util.MapConvert;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BNDemoGuideActivity extends Activity{

    /**
     * These are message codes for hd; MSG_SHOW adds the custom layer 5 seconds after each resume.
     */
    private static final int MSG_SHOW = 1;
    private static final int MSG_HIDE = 2;
    private Timer timer = new Timer();
    private BNRoutePlanNode mBNRoutePlanNode = null;
    /**
     * These are message codes for handler: one fetches the target's position, the other closes the
     * reroute dialog.
     */
    public final int GETTARGET=999;
    public final int DIALOGDISMISS=998;
    
    /**
     * Set to 1 by "不再提醒", which stops onResume from restarting polling.
     */
    public int noWarn=0;
    LocationClient mLocationClient;
    LocationClientOption option;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hd must exist before onResume posts MSG_SHOW to it.
        createHandler();
        
        View view = BNRouteGuideManager.getInstance().onCreate(this, new BNRouteGuideManager.OnNavigationListener() {
            
            @Override
            public void onNaviGuideEnd() {
            	// The baseline is cleared so the next navigation starts measuring movement again.
            	NaviTarget.setLastGeoPoint(null);
                //退出导航
                finish();
            }
            
            @Override
            public void notifyOtherAction(int actionType, int arg1, int arg2, Object obj) {
            }
        });
        //添加百度定位
        mLocationClient = new LocationClient(getApplicationContext()); 
        mLocationClient.registerLocationListener(myListener);
        option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // getLocInterval is in seconds and the scan span is in milliseconds; for example, 5 gives
        // 5000.
        option.setScanSpan(1000 * MSDocument.getInstance().getLocInterval());
		option.setCoorType("gcj02"); // 设置坐标类型
		mLocationClient.setLocOption(option);
		
		// 开启自动定位
		mLocationClient.stop();
		mLocationClient.start();
		
        if(view != null){
            setContentView(view);
        }
        
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // addCustomizedLayerItems reads this node to draw its marker.
                mBNRoutePlanNode = (BNRoutePlanNode) bundle.getSerializable("routePlanNode");
            }
        }
        
        // Polling is scheduled only when NaviTarget holds a target.
        getLastDistance();

    }

	Handler distanceHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
		GpsPosition tarGps=NaviTarget.getTarget().getCurrentPos();
		final GeoPoint tarPos = new GeoPoint(tarGps.getLatitude(),tarGps.getLongitude());
		System.out.println("目标当前位置:lat--"+tarPos.getLatitudeE6()+":lng--"+tarPos.getLongitudeE6());
		if (NaviTarget.getLastGeoPoint()!= null) {
		System.out.println("目标上次位置:lat--"+NaviTarget.getLastGeoPoint().getLatitudeE6()+":lng--"+NaviTarget.getLastGeoPoint().getLongitudeE6());
		}
		// On the first poll the baseline is null and becomes the current position, so
		// targetDistance is 0 and no dialog appears.
		if (NaviTarget.getLastGeoPoint()==null) {
			System.out.println("目标上次位置为null");
			NaviTarget.setLastGeoPoint(tarPos);
		}
		// E6 integers are divided back to degrees; for example, 31230416 becomes 31.230416.
		double targetDistance=MapConvert.Distance(tarPos.getLatitudeE6()/1000000.0, tarPos.getLongitudeE6()/1000000.0, NaviTarget.getLastGeoPoint().getLatitudeE6()/1000000.0, NaviTarget.getLastGeoPoint().getLongitudeE6()/1000000.0);
		GeoPoint current=MSDocument.getInstance().getLocPoint();
		// This value is only logged; it is divided by 1000 here and multiplied by 1000 again when
		// printed.
		double distance=MapConvert.Distance(tarPos.getLatitudeE6()/1000000.0, tarPos.getLongitudeE6()/1000000.0, current.getLatitudeE6()/1000000.0, current.getLongitudeE6()/1000000.0)/1000.0;
		Toast.makeText(BNDemoGuideActivity.this, "目标距离上次定位移动距离为:"+(int)targetDistance+"米.", Toast.LENGTH_SHORT).show();
		System.out.println("当前距离目标直线距离为:"+(int)(distance*1000)+"米.");
		
		System.out.println("目标移动直线距离为:"+(int)targetDistance+"米.");
		// Distance is measured from the stored baseline, not from the previous poll. Moves of 300
		// m and then another 300 m in the same direction give 600 and prompt.
		if (targetDistance>=500) {
			System.out.println("目标移动直线距离为:"+(int)targetDistance+"米,重新导航?");
			// The flag alternates between prompts. With flag 0 the dialog is shown, and "重新导航"
			// sets it to 1. The next poll at 500 m or more then only resets it to 0, so one prompt
			// after a reroute is skipped. Dismissing the dialog or choosing "不再提醒" leaves the flag
			// unchanged.
			if (NaviTarget.getFlag()==0) {
				if (dialog != null&&dialog.isShowing()) {
					dialog.dismiss();
				}
				// Any dialog that is still open is closed first, so at most one reroute dialog is
				// shown.
				dialog= new AlertDialog.Builder(BNDemoGuideActivity.this)
				.setTitle("重新导航").setMessage("目标移动直线距离为:"+(int)targetDistance+"米,重新导航?")
				.setNegativeButton("不再提醒", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Cancels polling; noWarn keeps onResume from scheduling it again.
						if (timer!=null) {
							timer.cancel();
						}
						noWarn = 1;
					}
				}).setNeutralButton("退出导航", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						existDemo();
					}
				}).setPositiveButton("重新导航", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NaviTarget.setFlag(1);
						System.out.println("flag=0,是");
						// The baseline moves to the new target position, so later distances are
						// measured from it.
						NaviTarget.setLastGeoPoint(tarPos);//确定后 更新目标位置为上次位置
						// BNRoutePlanNode takes longitude first; the point is passed as WGS-84.
						boolean resetOk=BNRouteGuideManager.getInstance().resetEndNodeInNavi(new BNRoutePlanNode(tarPos.getLongitudeE6()/1000000.0, tarPos.getLatitudeE6()/1000000.0, "终点", null, BNRoutePlanNode.CoordinateType.WGS84));
						if (resetOk) {
						System.out.println("重新导航成功");
						}
						else {
							System.out.println("重新导航失败");
						}
					}
				}).create();
				
				dialog.show();
				//开启线程 6秒后取消dialog
				new Thread(){
					@Override
					public void run() {
						try {
							Thread.sleep(6000);
							handler.sendEmptyMessage(DIALOGDISMISS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			else {
				NaviTarget.setFlag(0);
				System.out.println("flag=1,否");
			}
		}
				break;

			default:
				break;
			}
		}
	};
	AlertDialog dialog ;
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETTARGET:
				Communicate.QCGetNewPos(MSDocument.getInstance().getSessionId(), NaviTarget.getTarget(),distanceHandler);
				break;
			case DIALOGDISMISS:
				if (dialog != null&&dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	
    /**
     * 获取最近距离
     */
    private void getLastDistance(){
    	Target target= NaviTarget.getTarget();
		if (target!=null) {
		// The first run is after 35 ms, then it repeats every 35000 ms. The Timer thread posts to
		// handler instead of calling the network or UI code itself.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(GETTARGET);
			}
		}, 35,35*1000);
		}
    }
    
	@Override
    protected void onResume() {
        BNRouteGuideManager.getInstance().onResume();
        super.onResume();
        // 5秒后显示自定义图层
        hd.sendEmptyMessageDelayed(MSG_SHOW, 5000);
        // After onCreate the timer is not null, so the first resume does not schedule polling a
        // second time.
        if (timer == null && noWarn == 0) { // 暂停时取消的轮询重新开始
        	timer = new Timer();
        	getLastDistance();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled Timer cannot be used again, so it is set to null for onResume to rebuild.
        if (timer != null) {
			timer.cancel();
			timer = null;
		}
        BNRouteGuideManager.getInstance().onPause();
    }
    
    @Override
    protected void onDestroy() {
        BNRouteGuideManager.getInstance().onDestroy();
        super.onDestroy();
        if (timer != null) {
			timer.cancel();
		}
        mLocationClient.stop(); // 离开导航界面后不再定位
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
                        existDemo();
                    }
                }).setNegativeButton("取消", null)
                .show();
    }
    
    /**
     * Clears the baseline and stops polling. It then tells the guide manager about the back press
     * and closes the activity.
     */
    public void existDemo() {
    	NaviTarget.setLastGeoPoint(null);
    	if (timer != null) {
    		timer.cancel();
    	}
        BNRouteGuideManager.getInstance().onBackPressed(false);
        super.onBackPressed();
        finish();
    }
    /**
     * 配置切换时回调
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        BNRouteGuideManager.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Items are set only when a route node arrived with the intent, but the layer is shown either
     * way.
     */
    private void addCustomizedLayerItems() {
        List<BNRouteGuideManager.CustomizedLayerItem> items = new ArrayList<BNRouteGuideManager.CustomizedLayerItem>();
        if (mBNRoutePlanNode != null) {
            BNRouteGuideManager.CustomizedLayerItem item1 = new BNRouteGuideManager.CustomizedLayerItem(mBNRoutePlanNode.getLongitude(), mBNRoutePlanNode.getLatitude(),
                    mBNRoutePlanNode.getCoordinateType(), null, 1);
            items.add(item1);
            BNRouteGuideManager.getInstance().setCustomizedLayerItems(items);
        }
        BNRouteGuideManager.getInstance().showCustomizedLayer(true);
    }
    
    private Handler hd = null;
    private void createHandler() {
        if (hd == null) {
            hd = new Handler(getMainLooper()) {
                
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_SHOW) {
                        addCustomizedLayerItems();
                    } else if (msg.what == MSG_HIDE) {
                        BNRouteGuideManager.getInstance().showCustomizedLayer(false);
                    }
                }
            };
        }
    }  
    
    ///////////定位相关//////////////////
    /**
     * 定位监听，收到新位置时转换为wgs84并保存
     */
public 	BDLocationListener myListener=new MyLocationListener();
    
    public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceivePoi(BDLocation location) {
			
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {	
				double longitude=location.getLongitude();
				double latitude=location.getLatitude();
				// Degrees are scaled by 1e6 and truncated to int; for example, 121.4737019 gives
				// 121473701.
				GeoPoint locPoint = new GeoPoint((int)(latitude*1e6),(int)(longitude*1e6));
				locPoint=GeoPointConvert.fromGCJ02ToWgs84(locPoint);//gcj02转换为wgs
				// distanceHandler reads this point as the device's current position.
				MSDocument.getInstance().setLocPoint(locPoint);
			}	
		}
	}
    
}
