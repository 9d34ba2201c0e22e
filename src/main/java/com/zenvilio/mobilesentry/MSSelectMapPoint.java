/*
 * Lets the user tap a point on a Baidu map, confirm it, and send that point's coordinates back to
 * the caller. onCreate reads the NOMAP extra and init centres and zooms the map. initListener then
 * registers the tap handler, so it must run after init because it uses mapView. Each tap replaces
 * the single marker overlay and opens a confirm dialog. Confirming puts the tap's integer
 * longitude and latitude into the result and finishes, with result code 0 when NOMAP is 0 and 3
 * otherwise.
 */
package com.zenvilio.mobilesentry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MSSelectMapPoint extends Activity {
	private BMapManager manager = null;
	MapView mapView = null;
	/**
	 * Copied from the NOMAP extra; 0 selects result code 0 on confirm, and any other value selects
	 * 3.
	 */
	int mapnumber;
	MKMapTouchListener mapTouchListener = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = new BMapManager(getApplicationContext());
		setContentView(R.layout.msselectmappoint);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//获取跳转到地方的Intent对象
		Intent intent = getIntent();
		//获取从跳转过来的Intent中获取bundle返回包
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras; a bundle without NOMAP reads as 0.
		mapnumber = bundle.getInt("NOMAP");
		init();
		initListener();
	}
	/**
	 * 根据布局文件实例化控件，并进行相关初始化
	 */
	private void init(){
		mapView = (MapView)findViewById(R.id.selectmap);
		mapView.setBuiltInZoomControls(true);     
		//地图初始中心点
		GeoPoint gp = new GeoPoint(30273000,120168000);
		MapController mapController = mapView.getController();
		mapController.enableClick(true);
		mapController.setCenter(gp);
		mapController.setZoom(15);
	}
	
	/**
	 * 控件添加事件监听，需要先在控件实例化以后调用
	 */
	private void initListener(){
		mapTouchListener = new MKMapTouchListener(){
			//单击地图时调用
			@Override
			public void onMapClick(final GeoPoint point) {
				MyOverlay myOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_markb), mapView);
				OverlayItem item = new OverlayItem(point, "选择的点", "");//图标显示位置和说明
				item.setMarker(getResources().getDrawable(R.drawable.icon_markb));//图标显示样式
				List<OverlayItem> items = new ArrayList<OverlayItem>();
				items.clear();
				items.add(item);
				myOverlay.addItem(items);
				// Clearing first keeps only the latest tap's marker on screen; refresh then
				// redraws the map with it.
				mapView.getOverlays().clear(); //添加图标到地图上
				mapView.getOverlays().add(myOverlay);
				mapView.refresh();
				//判断提示框确定选择的位置
				AlertDialog.Builder builder = new AlertDialog.Builder(MSSelectMapPoint.this);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle("MobileSentry");
				builder.setMessage("确认选择该点?");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						if(mapnumber==0){
							// The launching intent is reused as the result, so its NOMAP extra
							// goes back next to the coordinates. The coordinates use the same keys
							// that MSSelectRoutePoint reads for result codes 2 and 3.
							Intent intent = getIntent();
							Bundle bundle = new Bundle();
							bundle.putInt("LONGITUDEINT", point.getLongitudeE6());
							bundle.putInt("LATITUDEINT", point.getLatitudeE6());
							intent.putExtras(bundle);
							//设置返回数据
							setResult(0 , intent);
							MSSelectMapPoint.this.finish();
						}else{
							Intent intent = getIntent();
							Bundle bundle = new Bundle();
							bundle.putInt("LONGITUDEINT", point.getLongitudeE6());
							bundle.putInt("LATITUDEINT", point.getLatitudeE6());
							intent.putExtras(bundle);
							//设置返回数据
							setResult(3 , intent);
							MSSelectMapPoint.this.finish();
						}
					}
				});
				// Cancelling only closes the dialog; the marker stays and the user can tap again.
				builder.setNegativeButton("返回", null);
				builder.create().show();
			}
			//双击地图时调用
			@Override
			public void onMapDoubleClick(GeoPoint arg0) {}
			//长按地图时调用
			@Override
			public void onMapLongClick(GeoPoint arg0) {}
		};
		//注册点击监听事件
		mapView.regMapTouchListner(mapTouchListener);
	}
	@Override
	protected void onResume() {
		// The MapView must follow the activity lifecycle, so resume and destroy are passed on to
		// it.
		mapView.onResume();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		mapView.destroy();
		super.onDestroy();
	}
	//自定义的ItemizedOverlay覆盖物
	public class MyOverlay extends ItemizedOverlay<OverlayItem>{
		//用给定的Drawable来初始化ItemizedOverlay
		public MyOverlay(Drawable defaultMarker, MapView mapView){
			super(defaultMarker, mapView);
		}
	}

}
