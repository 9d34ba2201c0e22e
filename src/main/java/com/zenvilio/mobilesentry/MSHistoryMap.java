/*
 * Shows a selected target's GPS track on a Baidu map for a chosen date and start time, and can
 * open turn-by-turn navigation to any point on it. A date dialog leads to a time dialog, and then
 * getHisPos asks Communicate.QCGetHistory for positions between the start and start plus timeSpan
 * hours, with getHisPosHandler receiving the reply. On success, refresh reads the positions from
 * MSDocument and converts them from WGS84 to Baidu coordinates. It places start and end markers,
 * direction icons picked by selector and drawPoint, time labels and a red polyline. The parallel
 * lists posList, gpList, mGeoList and timeListString share one index, which the time-list dialog
 * and marker taps use to find a point. LocationClient then gets the phone's own position and hands
 * both ends to startNavi.
 */
package com.zenvilio.mobilesentry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenvilio.mobilesentry.data.Communicate;
import com.zenvilio.mobilesentry.data.GpsPosition;
import com.zenvilio.mobilesentry.data.MSDocument;
import com.zenvilio.mobilesentry.data.Target;
import com.zenvilio.mobilesentry.util.GeoPointConvert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MSHistoryMap extends Activity{
	
	private BMapManager manager = null;
	MapView mapView = null;
	
	/**
	 * Length of the query window in hours, reloaded from the "MSDATA" preferences in init (default
	 * 2); it also sets the end time that showTimePicker displays.
	 */
	private int timeSpan = 2;
	
	private Target selectTarget;
	/**
	 * Positions of the last successful query, taken from MSDocument; null until the first refresh,
	 * which is how resetOverlay tells "never downloaded" from "downloaded but empty".
	 */
	private ArrayList<GpsPosition> posList = null;
	/**
	 * One overlay item per position, in the same order as posList, gpList and timeListString.
	 */
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	/**
	 * Unpadded "H:M:S" labels, one per position; timeSelect treats an empty list as "nothing to
	 * show".
	 */
	private List<String> timeListString = new ArrayList<String>();
	/**
	 * Points already converted to Baidu coordinates; MOverlay.onTap and the time-list listeners
	 * index into it.
	 */
	private List<GeoPoint> gpList = new ArrayList<GeoPoint>();
	
	MKSearch mSearch=null;	
	
	/**
	 * month holds the 1-based month (Calendar's value plus one), so any Calendar call must
	 * subtract one, as getHisPos does.
	 */
	private int year, month, day, hour, minute;
	private TextView showTimeTextView;
	private Button dateButton, timeListButton;
	/**
	 * Initial map center, given in latitude and longitude times 1e6 as GeoPoint expects.
	 */
	private GeoPoint gp;	
	
	private MOverlay mOverlay;
	private Button button = null;
	List<Button> buttonItems = new ArrayList<Button>();
	List<TextView> textItems = new ArrayList<TextView>();
	
	GraphicsOverlay graphicsOverlay;
	
	/**
	 * Reference sines for 0°, 45° and 90°; witchPicture snaps a segment's sine to the nearest of
	 * these.
	 */
	final double SIN0 = 0;
	final double SIN45 = Math.sqrt(2)/2;
	final double SIN90 = 1;	
	
	/**
	 * Set only while getHisPosHandler is working; onKeyDown shows a toast instead of going back
	 * while it is true.
	 */
	private boolean handlingData; //正在处理数据
	/**
	 * Becomes true at the end of onCreate and false at the start of onDestroy, so query replies
	 * that arrive after the activity is torn down are ignored.
	 */
	private boolean isExist;
	
	private Button reset;
	/**
	 * Receives the QCGetHistory reply. what == 1 means positions are ready; any other value
	 * carries an "error" string in the data bundle.
	 */
	private Handler getHisPosHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// When isExist is false, both branches are skipped, so a late reply with any what
			// value does nothing.
			if (msg.what == 1&&isExist) {
				handlingData=true;
				refresh();
				Log.e("timeSpan","查询到的点数：" + timeListString.size());
				handlingData=false;
			} else if(isExist) {
				handlingData=true;
				String error = msg.getData().getString("error");
				WinBase.AlertBox(MSHistoryMap.this, error);
				handlingData=false;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map manager is created before setContentView inflates the layout that holds the
		// MapView.
		manager = new BMapManager(getApplicationContext());			
		setContentView(R.layout.mshistorymap);
						
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        selectTarget = MSDocument.getInstance().getSelectTarget();
        
        dateButton = (Button) findViewById(R.id.location_but);
        dateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {				
				showDialog();
			}
		});
        
        showTimeTextView = (TextView) findViewById(R.id.showtimetextview);        
        timeListButton = (Button)findViewById(R.id.historytimelist);
        timeListButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				timeSelect();
			}
		});
        
        init();
        
        // Set last, so replies are only handled once the views and the map that refresh touches
        // exist.
        isExist=true;
	}
	
	/**
	 * 重置历史轨迹
	 */
	protected void resetOverlay() {
		// Clears the markers, time labels list, buttons and overlays only when a query has
		// returned at least one position; otherwise it just shows an alert. Labels held in
		// textItems stay on the map.
		if(posList==null){
			WinBase.AlertBox(this, "请先下载历史轨迹");
		}else if(posList.size()==0) {
			WinBase.AlertBox(this, "所选日期内无历史轨迹");
		}else {
			if (mGeoList != null) {
				mGeoList.clear();
				mOverlay.removeAll();
				mapView.refresh();
			}

			timeListString.clear();

			for (int i = 0; i < buttonItems.size(); i++) {
				Button button = buttonItems.get(i);
				mapView.removeView(button);
			}
			mapView.getOverlays().clear();
		}
	}
	
	private void init() {
		SharedPreferences sp=this.getSharedPreferences("MSDATA", MODE_PRIVATE);
		// Falls back to 2 hours when no timeSpan has been stored.
		timeSpan=sp.getInt("timeSpan", 2);
		
		mapView = (MapView)findViewById(R.id.historymap);
		mapView.setBuiltInZoomControls(true);
		graphicsOverlay = new GraphicsOverlay(mapView);
		gp = new GeoPoint(30273000, 120168000);		
        MapController mapController = mapView.getController(); 
        mapController.setCenter(gp);
        mapController.setZoom(15); 
        mSearch= new MKSearch();
	}
	
	private void showDialog(){
		DatePicker datePicker = new DatePicker(MSHistoryMap.this);
		Calendar calendar = Calendar.getInstance();
		
        int year = calendar.get(Calendar.YEAR); 
        int month = calendar.get(Calendar.MONTH); 
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Seeds the fields with today's date, so pressing OK without touching the picker queries
        // today; month is shifted to 1-based here and in the listener.
        this.year = year;
        this.month = (month+1);
        this.day = day;
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				MSHistoryMap.this.year = year;
				MSHistoryMap.this.month = (monthOfYear+1);
				MSHistoryMap.this.day = dayOfMonth;
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(MSHistoryMap.this);
		builder.setTitle("请选择日期:");		
		builder.setView(datePicker);
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				datePicker.requestFocus();
				// mOverlay is non-null only after a refresh has run, so the first query skips the
				// overlay and label clearing.
				if(mOverlay!=null){
					mGeoList.clear();
					mOverlay.removeAll();
					mapView.refresh();		
					mapView.getOverlays().clear();
					for(int i=0;i<textItems.size();i++){
						mapView.removeView(textItems.get(i));
					}
					textItems.clear();
				}			
				for(int i=0;i<buttonItems.size();i++){
					Button button = buttonItems.get(i);
					mapView.removeView(button);				
				}
				// The date is shown before the time is picked; showTimePicker later replaces it
				// with the full range.
				showTimeTextView.setText(MSHistoryMap.this.year+"-"+MSHistoryMap.this.month+"-"+MSHistoryMap.this.day);
				showTimePicker();
			}
		});			
		builder.show();
	}
	
	public void showTimePicker() {
		TimePicker timePicker = new TimePicker(this);
		timePicker.setIs24HourView(true);
		// The start time is reset to 00:00 on each opening, not kept from the previous query.
		hour = 0;
		minute = 0;
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int min) {
				hour = hourOfDay;
				minute = min;
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择开始查询的时间：");
		builder.setView(timePicker);
		// Not cancelable, so the only way out is OK, which always starts a query.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				timePicker.requestFocus();
				// The end hour wraps past midnight: hour 23 with timeSpan 2 shows "1:0:00" as the
				// end. Only the time wraps here; the date change is done in getHisPos.
				showTimeTextView.setText(year+"-"+month+"-"+day+"\t"+hour+":"+minute+":"+"00"+"--"+((hour+timeSpan)<24?((hour+timeSpan)+":"+minute+":"+"00"):((hour+timeSpan-24)+":"+minute+":"+"00")));				
				getHisPos();
			}
		});
		builder.show();
	}
	
	protected void getHisPos() {
		String start = year+"-"+month+"-"+day+" "+hour+":"+minute+":"+"00";
		// Fields are not zero-padded (hour 9, minute 5 gives "9:5:00"). When hour + timeSpan
		// reaches 24, the end moves to the next day (and month, year) with hour - 24.
		Calendar next = Calendar.getInstance();
		// Calendar is lenient by default, so day + 1 past the end of a month rolls into the first
		// day of the next month, and into the next year after December. Only the date fields of
		// this Calendar are read.
		next.set(year, month - 1, day + 1);
		String end = (hour+timeSpan)<24?(year+"-"+month+"-"+day+" "+(hour+timeSpan)+":"+minute+":"+"00"):(next.get(Calendar.YEAR)+"-"+(next.get(Calendar.MONTH)+1)+"-"+next.get(Calendar.DAY_OF_MONTH)+" "+(hour+timeSpan-24)+":"+minute+":"+"00");
		Log.e("timeSpan", "start"+start);
		Log.e("timeSpan", "end"+end);
		// Nothing is returned here; the result reaches getHisPosHandler, whose success path calls
		// refresh.
		Communicate.QCGetHistory(MSDocument.getInstance().getResult().getSessionId(), start, end, selectTarget.getId(), getHisPosHandler);
	}

	protected void refresh(){
		if(posList!=null){
			// The four lists are emptied together so their indexes stay aligned for the new
			// result.
			posList.clear();
		}
		if (timeListString != null) {
			timeListString.clear();
		}
		if(gpList!=null){
			gpList.clear();
		}
		if (mGeoList != null) {
			mGeoList.clear();
		}			
		
		// A new overlay is made for each result; the tap handler it carries reads gpList, which
		// this method refills.
		mOverlay = new MOverlay(getResources().getDrawable(R.drawable.icon_marka), mapView);
		posList = MSDocument.getInstance().getPosList();
		
		if (posList.size() != 0) {
			for (int i = 0; i < posList.size(); i++) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				// Time of day from the position's timestamp, without zero padding (9:5:3 rather
				// than 09:05:03).
				String time = posList.get(i).getgTime().getHours() + ":" + posList.get(i).getgTime().getMinutes() + ":" + posList.get(i).getgTime().getSeconds();
				OverlayItem overlayItem;
				
				GpsPosition pos = posList.get(i);
				GeoPoint rawPoint = new GeoPoint(pos.getLatitude(), pos.getLongitude());
				// Stored points are WGS84 and the map uses Baidu coordinates; the raw point is
				// kept because drawPoint computes direction from raw points.
				GeoPoint gpoint = CoordinateConvert.fromWgs84ToBaidu(rawPoint);

				// The first and last positions get start and end markers and labels lifted by 35
				// pixels. A one-point result takes only this branch, and a two-point result has no
				// direction icons.
				if (i == 0) {
					timeTextView(gpoint, time, R.color.cyan, -35);
					overlayItem = new OverlayItem(gpoint, null, null);
					overlayItem.setMarker(getResources().getDrawable(R.drawable.start));
				} else {
					if (i == posList.size() - 1) {
						timeTextView(gpoint, time, R.color.cyan, -35);
						overlayItem = new OverlayItem(gpoint, null, null);
						overlayItem.setMarker(getResources().getDrawable(R.drawable.end));
					} else {
						// Offset 0 is turned into -15 by timeTextView, so middle labels sit lower
						// than the start and end labels.
						timeTextView(gpoint, time, R.color.cyan, 0);		
						GpsPosition nextPos = posList.get(i + 1);
						GeoPoint nextRawPoint = new GeoPoint(nextPos.getLatitude(),
								nextPos.getLongitude());
						// The icon points from this position toward the next one, and its variant
						// depends on the signal text in getStarNum.
						Drawable d = drawPoint(pos.getStarNum(), rawPoint, nextRawPoint);																
						overlayItem = new OverlayItem(gpoint, null, null);
						
						// When the signal text matches none of the three known values, drawPoint
						// returns null and the item keeps the overlay's default icon_marka marker.
						if(d!=null){
							overlayItem.setMarker(d);
							mOverlay.drawCenter(overlayItem);
						}						
					}
				}
				gpList.add(gpoint);
				mGeoList.add(overlayItem);
				timeListString.add(time);
			}
			// drawLine clears every map overlay, so it must run before the line and marker
			// overlays are added.
			drawLine(gpList);
			// The line overlay is added before the markers, so the markers come later in the
			// overlay list.
			mapView.getOverlays().add(graphicsOverlay);
			mOverlay.addItem(mGeoList);
			mapView.getOverlays().add(mOverlay);
			mapView.refresh();
		} else {
			WinBase.AlertBox(this, "所选日期内无历史轨迹");
		}
	}
	
	public void timeTextView(GeoPoint gpoint, String time, int colorResId, int y) {
		MapController mapController = mapView.getController(); 
        // The map is re-centered on every label, so after refresh the view ends on the last
        // position.
        mapController.setCenter(gpoint);
		TextView timeTextView = new TextView(this);
		timeTextView.setTextSize(12);
		timeTextView.setBackgroundResource(colorResId);
		timeTextView.setTextColor(Color.parseColor("#FFFFFF"));
		timeTextView.setText(time);
		// A zero offset becomes -15, so every label sits above its point.
		if(y==0){
			y=-15;
		}
		// Anchored bottom-center at the point with y pixels of vertical offset; each label is kept
		// in textItems so the date dialog can remove it.
		MapView.LayoutParams layoutParam = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gpoint, 0, y, MapView.LayoutParams.BOTTOM_CENTER);
		mapView.addView(timeTextView, layoutParam);
		textItems.add(timeTextView);
	}	

	
	/**
	 * Maps the signal text "弱", "正常" or "强" to the weak, normal or strong icon; any other value,
	 * null included, gives null.
	 */
	public Drawable selectDrawable(String star, Drawable weakIcon, Drawable normalIcon, Drawable strongIcon) {
		Drawable icon = null;
		if ("弱".equals(star)) {
			icon = weakIcon;
		} else if ("正常".equals(star)) {
			icon = normalIcon;
		} else if ("强".equals(star)) {
			icon = strongIcon;
		}
		return icon;
	}
	
	/**
	 * Views added here are kept in no list, so none of the clearing code removes them.
	 */
	public void drowPoint(GeoPoint gp, Drawable d){
		ImageView imageView = new ImageView(getApplicationContext());
		imageView.setImageDrawable(d);
		
		MapView.LayoutParams layoutParam = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gp, 0, 0, MapView.LayoutParams.BOTTOM_CENTER);
        mapView.addView(imageView, layoutParam); 
	}
	
	public void drawLine(List<GeoPoint> glist){
		if(mapView !=null && graphicsOverlay != null){
			// Clearing all overlays here also drops the marker overlay, which is why refresh adds
			// both overlays only after this call.
			mapView.getOverlays().clear();
			graphicsOverlay.removeAll();
			
			GeoPoint[] geo =new GeoPoint[glist.size()];
			for(int i=0;i<glist.size();i++){
				geo[i]=glist.get(i);
			}
			 Geometry lineGeometry = new Geometry();
			 lineGeometry.setPolyLine(geo);
			 
			 Symbol lineSymbol = new Symbol();
			 Symbol.Color lineSty = lineSymbol.new Color();
			 
			 lineSty.red=255;					 
			 lineSty.alpha=200;
			 lineSymbol.setLineSymbol(lineSty,7);
			 
			 Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
			 graphicsOverlay.setData(lineGraphic);
		}
	}
	
	/**
	 * Returns null if either point is null or the signal text is not recognised. The direction
	 * code from selector picks one of eight icon sets, and selectDrawable picks the signal variant
	 * within it.
	 */
	public Drawable drawPoint(String starNum, GeoPoint con1, GeoPoint con2) {
		Drawable icon=null;
		
		if(con1!=null&&con2!=null){
			int degree = selector(con1, con2);
			Resources r = this.getResources();
			if (degree == 1) {
				icon = selectDrawable(starNum, r.getDrawable(R.drawable.first_1), r.getDrawable(R.drawable.first), r.getDrawable(R.drawable.first_2));
			} else if (degree == 2) {
				icon = selectDrawable(starNum, r.getDrawable(R.drawable.second_1), r.getDrawable(R.drawable.second), r.getDrawable(R.drawable.second_2));
			} else if (degree == 3) {
				icon = selectDrawable(starNum, r.getDrawable(R.drawable.third_1), r.getDrawable(R.drawable.third), r.getDrawable(R.drawable.third_2));
			} else if (degree == 4) {
				icon = selectDrawable(starNum, r.getDrawable(R.drawable.fourth_1), r.getDrawable(R.drawable.fourth), r.getDrawable(R.drawable.fourth_2));
			} else if (degree == 5) {
				icon = selectDrawable(starNum, r.getDrawable(R.drawable.fifth_1), r.getDrawable(R.drawable.fifth), r.getDrawable(R.drawable.fifth_2));
			} else if (degree == 6) {
				icon = selectDrawable(starNum, r.getDrawable(R.drawable.sixth_1), r.getDrawable(R.drawable.sixth), r.getDrawable(R.drawable.sixth_2));
			} else if (degree == 7) {
				icon = selectDrawable(starNum, r.getDrawable(R.drawable.seventh_1), r.getDrawable(R.drawable.seventh), r.getDrawable(R.drawable.seventh_2));			
			}  else if(degree == 8){
				icon = selectDrawable(starNum,r.getDrawable(R.drawable.eigth_1), r.getDrawable(R.drawable.eigth), r.getDrawable(R.drawable.eigth_2));			
			} else{
				icon = selectDrawable(starNum, r.getDrawable(R.drawable.first_1), r.getDrawable(R.drawable.first), r.getDrawable(R.drawable.first_2));
			}
		}		
		return icon;
	}	
	
	/**
	 * Returns a direction code 1–8 for the step from con1 to con2, in 45° sectors counterclockwise
	 * from increasing longitude: 1 east, 3 north, 5 west, 7 south, with 2, 4, 6, 8 between them.
	 * The X names hold latitudes and the Y names longitudes.
	 */
	public int selector(GeoPoint con1, GeoPoint con2) {
		int degree = 0;
		if(con1!=null&&con2!=null){
			//获取当前点横纵坐标
			int conX1 = con1.getLatitudeE6();
			int conY1 = con1.getLongitudeE6();
			
			//获取终点横纵坐标
			int conX2 = con2.getLatitudeE6();
			int conY2 = con2.getLongitudeE6();
			
			// Corner of a right triangle: con1's latitude with con2's longitude, so con2 to con3
			// is the pure latitude leg.
			int conX3 = con1.getLatitudeE6(); //直角点横坐标
			int conY3 = con2.getLongitudeE6(); //直角点纵坐标
			GeoPoint con3 = new GeoPoint(conX3, conY3);
			
			double conDistance = DistanceUtil.getDistance(con1, con2);			
			double conXDistance = DistanceUtil.getDistance(con2, con3);
			
			// Latitude leg over the direct distance is the sine of the angle above the east-west
			// axis. Moving equal microdegrees north and east near the equator gives about 0.707.
			double sin = conXDistance / conDistance;
							
			int area = area(con1, con2);
			
			// Steps exactly along an axis are decided here. Identical points match none of these
			// and reach witchPicture with area 0 and sin NaN, which returns 0.
			if(conX1 == conX2 && (conY2-conY1)>0) {
				degree = 1;
			} else if(conX1 == conX2 && (conY2-conY1)<0) {
				degree = 5;
			} else if(conY1 == conY2 && (conX2-conX1)>0) {
				degree = 3;
			} else if(conY1 == conY2 && (conX2-conX1)<0) {
				degree = 7;
			} else {
				degree = witchPicture(area, sin);
			}			
		}
		return degree;
	}
	
	/**
	 * Quadrant of con2 relative to con1: 1 northeast, 2 northwest, 3 southwest, 4 southeast; 0
	 * when either difference is zero or a point is null.
	 */
	private int area(GeoPoint con1, GeoPoint con2){
		int area = 0;
		if(con1!=null&&con2!=null){
			double lat_a = con1.getLatitudeE6();
			double lng_a = con1.getLongitudeE6();
					
			double lat_b = con2.getLatitudeE6();
			double lng_b = con2.getLongitudeE6();		
					
			double latDiff = lat_b - lat_a;
			double lngDiff = lng_b - lng_a;
							
			if( latDiff > 0 && lngDiff > 0 ) {
				area = 1;
			} else if( latDiff > 0 && lngDiff < 0 ) {
				area = 2;
			} else if( latDiff < 0 && lngDiff < 0 ) {
				area = 3;
			} else if( latDiff < 0 && lngDiff > 0 ) {
				area = 4;
			}		
		}		
		return area;		
	}
		
	/**
	 * Combines the quadrant with the nearest reference angle into a direction code. For example,
	 * sin 0.3 gives diffs 0.3, 0.407 and 0.7, so k = 0; in quadrant 2 that means code 5 (west).
	 */
	private int witchPicture(int area, double sin){
		int flag =  0;
		double[] diffs = {Math.abs(sin-SIN0), Math.abs(sin-SIN45), Math.abs(sin-SIN90)};
			
		int k = 0;
		// Strict comparison keeps the lower index on ties, and NaN diffs leave k at 0.
		for( int j = 0; j < 3; j++ ){
			if( diffs[k] > diffs[j]) {
				k = j;
			}
		}
		// Area 0 matches no case and returns 0.
		switch (area) {
		case 1:
			flag = k+1;
			break;
		case 2:
			if( k == 0 ) {
				flag = 5;
			} else if( k == 1 ) {
				flag = 4;
			} else {
				flag = 3;
			}
			break;	
		case 3:
			if( k == 0 ) {
				flag = 5;
			} else if( k == 1 ) {
				flag = 6;
			} else {
				flag = 7;
			}
			break;
		case 4:
			if( k == 0 ) {
				flag = 1;
			} else if( k == 1 ) {
				flag = 8;
			} else {
				flag = 7;
			}
			break;
		}
		return flag;	
	}
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView alertTextTime;
		TextView alertTextSpeed;
		TextView alertTextStarNum;
		ImageView alertImage;
	}
	
	/**
	 * Rows come from timeListString but also read posList at the same position, so the two lists
	 * must have the same order and size.
	 */
	private final class AlertItemAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		
		public int getCount() {
			return timeListString == null ? 0 : timeListString.size();
		}

		public Object getItem(int position) {
			return timeListString.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		
		public View getView(final int position, View convertView, ViewGroup parent) {				
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.alert_item_text, null);
				viewHolder.alertTextTime = (TextView) convertView.findViewById(R.id.alertTextTime);
				viewHolder.alertTextSpeed = (TextView) convertView.findViewById(R.id.alertTextSpeed);
				viewHolder.alertTextStarNum = (TextView) convertView.findViewById(R.id.alertTextStarNum);
				viewHolder.alertImage = (ImageView) convertView.findViewById(R.id.alertImage);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			String times = timeListString.get(position);
			viewHolder.alertTextTime.setText("时间：" + times);
			String starNum = posList.get(position).getStarNum();
			viewHolder.alertTextStarNum.setText("信号：" + starNum);
			int speed = posList.get(position).getSpeed();
			// The raw speed is divided by 1000 for display, so 36500 shows as 36.5.
			viewHolder.alertTextSpeed.setText("速度：" + ((float)speed/1000) + " 千米/小时");
			
			// Colors and the image are reset on each bind because recycled rows may still show a
			// previous weak-signal row's red styling.
			viewHolder.alertTextTime.setTextColor(Color.BLACK);
			viewHolder.alertTextStarNum.setTextColor(Color.BLACK);
			viewHolder.alertImage.setVisibility(View.GONE);
			if("弱".equals(starNum)){
				viewHolder.alertTextStarNum.setTextColor(Color.RED);
				viewHolder.alertTextTime.setTextColor(Color.RED);
				viewHolder.alertImage.setVisibility(View.VISIBLE);
			}
			 
			return convertView;
		}
	}
	
	AlertDialog alertDialog;
	/**
	 * The dialog lists every position of the last query. A tap centers the map there and adds a
	 * red label, and a long press starts navigation to that point.
	 */
	private void timeSelect() {
		if(timeListString.size()==0){
			WinBase.AlertBox(this, "请选择有效日期或所选日期内无历史轨迹");
		}else{
			LayoutInflater inflater = LayoutInflater.from(this);			
			View view = inflater.inflate(R.layout.time_listview, null);
			
			ListView listView = (ListView) view;
			AlertItemAdapter adapter = new AlertItemAdapter();
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// alertDialog is a field so that both list listeners can close the dialog they
					// belong to.
					if(alertDialog!=null){
						alertDialog.cancel();
					}
					
					GeoPoint gp = gpList.get(position);
					MapController mapController = mapView.getController();					
					mapController.setCenter(gp);					
					
					// Start and end labels get the larger lift to clear their markers, matching
					// refresh.
					if(position==0||position==(gpList.size()-1)){
						timeTextView(gp, timeListString.get(position), R.color.red, -35);
					}else{
						timeTextView(gp, timeListString.get(position), R.color.red, 0);
					}
				}
			});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					if (alertDialog != null) {
						alertDialog.cancel();
					}
					GeoPoint endPoint = gpList.get(position);
					// Each long press builds a new client whose listener stops it after the first
					// fix and then navigates to this point.
					LocationClient client = initLocationClient(endPoint);
					client.start();
					client.requestLocation();
					// Returning true consumes the long press, so the click listener does not also
					// fire.
					return true;
				}
			});
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择时间:");
			builder.setView(view);
			builder.setNegativeButton("取消", null);
			
			alertDialog = builder.create();
			alertDialog.show();
		}
	}
	
	/**
	 * Marker overlay whose tap starts navigation from the phone's position to the tapped point;
	 * tap indexes match gpList because items are added in the same order.
	 */
	public class MOverlay extends ItemizedOverlay<OverlayItem>  {
		/**
		 * One mutable point shared with this overlay's location listener: onTap overwrites its
		 * coordinates in place, so replacing the object instead would leave the listener
		 * navigating to (0, 0).
		 */
		GeoPoint endPoint = new GeoPoint(0, 0);
		LocationClient client;

		public MOverlay(Drawable defaultMarker, MapView mapView) {		
			super(defaultMarker, mapView);
			client = initLocationClient(endPoint);
		}
		
		@Override	
		protected boolean onTap(int index) {		
			GeoPoint gp = gpList.get(index);
			endPoint.setLatitudeE6(gp.getLatitudeE6());
			endPoint.setLongitudeE6(gp.getLongitudeE6());
			client.start();
			client.requestLocation();
			return true;
		}
		
		/**
		 * Exposes the protected boundCenter so refresh can center direction icons on their point.
		 */
		public void drawCenter(OverlayItem overlayItem){
			this.boundCenter(overlayItem);
		}
	}
	
	/**
	 * The client's listener receives endPoint by reference, so later changes to that object change
	 * the navigation target. The client is not started here.
	 */
	public LocationClient initLocationClient(GeoPoint endPoint) {
		LocationClient client = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Timeout is in milliseconds; fixes come back in GCJ-02, which the listener converts
		// before use.
		option.setTimeOut(5000);
		option.setCoorType("gcj02");// 设置国测局经纬度坐标系格式
		option.setPriority(1);
		
		client.setLocOption(option);
		
		LocationListener listener = new LocationListener(endPoint, client);
		client.registerLocationListener(listener);
		return client;
	}
	
	private final class LocationListener implements BDLocationListener {
		GeoPoint endPoint;
		LocationClient client;
		
		public LocationListener(GeoPoint endPoint, LocationClient client) {
			this.endPoint = endPoint;
			this.client = client;
		}

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// Degrees are turned into the microdegree integers GeoPoint uses, truncating the
			// remainder.
			GeoPoint location = new GeoPoint((int) (bdLocation.getLatitude() * 1E6),
					(int) (bdLocation.getLongitude() * 1E6));
			// Stopping after the first fix makes each start and request pair produce one
			// navigation call.
			client.stop();
			
			//百度地图坐标系投影 
			location = GeoPointConvert.fromGCJ02ToBaidu(location);
			// Both ends are now in Baidu coordinates: the start from this conversion, the end from
			// refresh's WGS84 conversion.
			startNavi(location, endPoint);
		}

		@Override
		public void onReceivePoi(BDLocation arg0) {
			
		}
	}
	
	/**
	 * Opens navigation in the external app through BaiduMapNavigation. If that app is missing or
	 * too old, it asks whether to fetch the latest one instead.
	 */
	public void startNavi(GeoPoint start, GeoPoint end) {
		// 构建 导航参数
		NaviPara para = new NaviPara();
		para.startPoint = start;
		para.startName = "从这里开始";
		para.endPoint = end;
		para.endName = "到这里结束";
		
		try {
			BaiduMapNavigation.openBaiduMapNavi(para, this);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							BaiduMapNavigation
									.GetLatestBaiduMapApp(MSHistoryMap.this);
						}
					});
			
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	@Override
	protected void onResume() {
		// The MapView is forwarded the lifecycle calls so it can pause and resume its own
		// rendering.
		mapView.onResume();	
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cleared before any teardown so getHisPosHandler ignores replies from here on.
		isExist=false;
		super.onDestroy();
		if(mOverlay!=null){
			mGeoList.clear();
			mOverlay.removeAll();
			mapView.refresh();		
			mapView.getOverlays().clear();
		}			
		// Releases the map last, after the overlays that use it are cleared.
		mapView.destroy();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true while data is being handled swallows the back key; any other key, or back
		// when idle, goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && handlingData) {
			Toast.makeText(MSHistoryMap.this, "正在部署界面，请稍后再退出！",
					Toast.LENGTH_LONG).show();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	
}
