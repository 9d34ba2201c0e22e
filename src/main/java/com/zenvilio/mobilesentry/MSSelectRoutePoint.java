/*
 * Collects a route's start and end points from several sources and opens MSShowRouteMap once both
 * are set. The pick buttons launch MSSelectAllPoint with NO set to 0 or 1, and onActivityResult
 * dispatches on the result code. Codes 0 and 1 take the shared current location and codes 2 and 3
 * take map coordinates as they are. Codes 4 to 9 take a POI record, a named target or typed
 * degrees, each converted from WGS-84 to Baidu coordinates. Meanwhile MyLocationListener keeps
 * MSDocument's current location up to date from the LocationClient started in onCreate, and codes
 * 0 and 1 and the default start point read that location.
 */
package com.zenvilio.mobilesentry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenvilio.mobilesentry.data.MSDocument;
import com.zenvilio.mobilesentry.data.MSUserPoiTbl;
import com.zenvilio.mobilesentry.util.GeoPointConvert;

public class MSSelectRoutePoint extends FragmentActivity {
	private TextView startPointTextView;
	private EditText endPointTextView;
	/**
	 * Both points hold Baidu-coordinate GeoPoints in millionths of a degree; startRoute needs both
	 * to be non-null.
	 */
	public GeoPoint startPoint=null;
	public GeoPoint endPoint=null;
	public String textContent = null;
	//记录系统位置
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();// 监听位置对象
	// 创建文字输入框监听
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (startPoint != null && endPoint != null) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msselectroutepoint);
		init();
		//修改点启动带当前位置
		if (startPoint == null) {
			startPoint = MSDocument.getInstance().getLocPoint();
			startPoint = GeoPointConvert.fromWgs84ToBaidu(startPoint);
			startPointTextView.setText("当前位置");
		}
		if (startPoint != null) {
			startPointTextView.setText("当前位置");
		}
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// The stored interval is in seconds and the option takes milliseconds, so an interval of 5
		// gives a scan every 5000 ms.
		option.setScanSpan(MSDocument.getInstance().getLocInterval()*1000);
		// Fixes are requested as gcj02 and stored in MSDocument as WGS-84, as the other screens do.
		option.setCoorType("gcj02"); // 设置返回的定位结果坐标系
		mLocationClient.setLocOption(option);
		mLocationClient.stop();
		// From here on each fix reaches MyLocationListener, which overwrites MSDocument's shared
		// location.
		mLocationClient.start();
	}
	private void init(){
		startPointTextView = (TextView) findViewById(R.id.startpoint);
		endPointTextView = (EditText) findViewById(R.id.endpoint);
	}
	/**
	 * 设置终点
	 * @param endpoint
	 * 	终点
	 */
	public void setEndPoint(GeoPoint endpoint){
		// Setting the end point immediately attempts the route, so if the start point is missing
		// the alert is shown instead.
		this.endPoint = endpoint;
		startRoute();
	}
	/**
	 * 设置路径内容
	 * @param content
	 * 	路径内容
	 */
	public void setTextContent(String content){
		this.textContent = content;
		endPointTextView.setText(textContent);
	}
	/**
	 * 选择起点
	 * @param view
	 */
	public void selectstartpoint(View view){
		// The request code matches the NO extra: 0 picks the start and 1 the end.
		Intent intent = new Intent(this, MSSelectAllPoint.class);
		intent.putExtra("NO", 0);
		startActivityForResult(intent, 0);
	}
	/**
	 * 选择终点
	 * @param view
	 */
	public void selectendpoint(View view){
		Intent intent = new Intent(this, MSSelectAllPoint.class);
		intent.putExtra("NO", 1);
		startActivityForResult(intent, 1);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no data intent leaves both points unchanged.
		if(data!=null){
		// Only the result code is checked, not the request code, so the returned code alone
		// decides which point changes.
		if(resultCode==0){
			startPoint = MSDocument.getInstance().getLocPoint();
			startPoint = GeoPointConvert.fromWgs84ToBaidu(startPoint);
			startPointTextView.setText("当前位置");
		}else if(resultCode==1){
			endPoint = MSDocument.getInstance().getLocPoint();
			endPoint = GeoPointConvert.fromWgs84ToBaidu(endPoint);
			endPointTextView.setText("当前位置");
		}else if(resultCode==2){//从地图界面返回来参数————起点
			// Map coordinates are used without conversion. Code 3 is the only branch that opens
			// the route right away.
			Bundle bundle = data.getExtras();
			int longitude = bundle.getInt("LONGITUDEINT");
			int latitude = bundle.getInt("LATITUDEINT");
			startPoint = new GeoPoint(latitude, longitude);
			startPointTextView.setText("地图选择的位置");
		}else if(resultCode==3){//从地图界面返回来参数————终点
			Bundle bundle = data.getExtras();
			int longitude = bundle.getInt("LONGITUDEINT");
			int latitude = bundle.getInt("LATITUDEINT");
			endPoint = new GeoPoint(latitude, longitude);
			endPointTextView.setText("地图选择的位置");
			startRoute();
		}else if(resultCode==4){
			//从监护周边界面选择做起点
			MSUserPoiTbl msup = (MSUserPoiTbl) data.getExtras()
					.getSerializable("msuserpoitbl");
			// The POI record's latitude and longitude are treated as WGS-84 and converted to Baidu
			// coordinates.
			GeoPoint geo1=new GeoPoint(msup.getLatitude(), msup.getLongitude());
			startPoint=CoordinateConvert.fromWgs84ToBaidu(geo1);
			startPointTextView.setText("站点："+msup.getPoiName());
		}else if(resultCode==5){
			//从监护周边界面选择做终点
			MSUserPoiTbl msup = (MSUserPoiTbl) data.getExtras()
					.getSerializable("msuserpoitbl");
			GeoPoint geo1=new GeoPoint(msup.getLatitude(), msup.getLongitude());
			endPoint = CoordinateConvert.fromWgs84ToBaidu(geo1);
			endPointTextView.setText("站点："+msup.getPoiName());
		}
		else if(resultCode==6){//从目的地界面回来参数————起点
			// For codes 6 and 7 the sender puts the latitude under LONGITUDEINT and the longitude
			// under LATITUDEINT.
			Bundle bundle = data.getExtras();
			int latitude = bundle.getInt("LONGITUDEINT");
			int longitude = bundle.getInt("LATITUDEINT");
			String name= bundle.getString("TARGETNAME");
			GeoPoint geo1=new GeoPoint(latitude,longitude);
			startPoint = CoordinateConvert.fromWgs84ToBaidu(geo1);
			startPointTextView.setText(name);
		}
		else if(resultCode==7){//从目的地界面回来参数————终点
			Bundle bundle = data.getExtras();
			int latitude = bundle.getInt("LONGITUDEINT");
			int longitude = bundle.getInt("LATITUDEINT");
			String name= bundle.getString("TARGETNAME");
			GeoPoint geo1=new GeoPoint(latitude,longitude);
			endPoint=CoordinateConvert.fromWgs84ToBaidu(geo1);
			endPointTextView.setText(name);
		}
		else if(resultCode==8){//从经纬度输入界面回来参数————起点
			Bundle bundle = data.getExtras();
			double longitude = bundle.getDouble("LONGITUDE");
			double latitude = bundle.getDouble("LATITUDE");
			// Degrees become millionths by truncation: a longitude of 120.5 becomes 120500000, and
			// anything finer than a millionth of a degree is dropped.
			GeoPoint geo1=new GeoPoint((int)(latitude*1e6), (int)(longitude*1e6));
			startPoint=CoordinateConvert.fromWgs84ToBaidu(geo1);
			startPointTextView.setText("经纬度(经度:"+longitude +" 纬度:"+latitude+")");
		}else if(resultCode==9){//从经纬度输入界面回来参数————终点
			Bundle bundle = data.getExtras();
			double longitude = bundle.getDouble("LONGITUDE");
			double latitude = bundle.getDouble("LATITUDE");
			GeoPoint geo1=new GeoPoint((int)(latitude*1e6), (int)(longitude*1e6));
			endPoint=CoordinateConvert.fromWgs84ToBaidu(geo1);
			endPointTextView.setText("经纬度(经度:"+longitude +" 纬度:"+latitude+")");
		}
		}
	}
	/**
	 * 显示路径
	 */
	public void startRoute(){
		if(startPoint!=null&&endPoint!=null){
			Intent intent = new Intent(this,MSShowRouteMap.class);
			//吧参数封装在bundle中，跳转到route的界面
			Bundle bundle = new Bundle();
			// MSShowRouteMap receives all four values as Baidu-coordinate integers in millionths
			// of a degree.
			bundle.putInt("STARTPOINTLONGITUDEINT", startPoint.getLongitudeE6());
			bundle.putInt("STARTPOINTLATITUDEINT", startPoint.getLatitudeE6());
			bundle.putInt("ENDPOINTLONGITUDEINT", endPoint.getLongitudeE6());
			bundle.putInt("ENDPOINTLATITUDEINT", endPoint.getLatitudeE6());
			intent.putExtras(bundle);
			this.startActivity(intent);
		}else{
			WinBase.AlertBox(this, "请选择起点或终点");
		}
	}
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, which leaves the previously stored location in place.
			if (location == null)
				return;
			double longitude = location.getLongitude(); // 获取经度
			double latitude = location.getLatitude(); // 获取纬度
			Log.v("MobileSentry", longitude + "");
			
			// Fixes arrive in gcj02, as set in onCreate, and are stored as WGS-84. The branches
			// that read MSDocument convert them back to Baidu coordinates.
			GeoPoint locPoint = GeoPointConvert.fromGCJ02ToWgs84(new GeoPoint((int)(latitude*1e6),(int)(longitude*1e6)));
			
			MSDocument.getInstance().setLocPoint(locPoint);
		}
		@Override
		public void onReceivePoi(BDLocation arg0) {
			

		}
	}
	/**
	 * 结束刷新位置
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the client ends the periodic fixes, so the listener no longer updates
		// MSDocument after this screen closes.
		mLocationClient.stop();
		
	}

}
