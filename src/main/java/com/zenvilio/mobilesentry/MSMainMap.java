/*
 * Shows the monitored vehicles, the user's own position, nearby vehicles and saved stations on a
 * Baidu map, and refreshes them from the server. Targets picked in the tree list come back through
 * onActivityResult into finaltargetList. Communicate.QCGetNewPos then fetches their positions, and
 * handler rebuilds the markers and name buttons from the reply stored in MSDocument. Three sources
 * re-request positions: a Timer started by startmonitor, the NewPosRunnable thread that polls the
 * focus vehicle every 10 seconds while tracking, and the location listener, which redraws the
 * tracking lines. Positions are kept as WGS-84 microdegrees and converted to Baidu coordinates
 * only for drawing. searchTargetList and buttonItems are rebuilt in the same order, so focusIndex
 * can index both.
 */
package com.zenvilio.mobilesentry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenvilio.mobilesentry.adapter.DetailAdapter;
import com.zenvilio.mobilesentry.data.CarDetail;
import com.zenvilio.mobilesentry.data.Communicate;
import com.zenvilio.mobilesentry.data.EventArgsGetPos;
import com.zenvilio.mobilesentry.data.GpsPosition;
import com.zenvilio.mobilesentry.data.MSDocument;
import com.zenvilio.mobilesentry.data.MSGroup;
import com.zenvilio.mobilesentry.data.MSUserPoiTbl;
import com.zenvilio.mobilesentry.data.QCAutoUpdate;
import com.zenvilio.mobilesentry.data.Target;
import com.zenvilio.mobilesentry.demo.HistoryTreeListViewAcitvity;
import com.zenvilio.mobilesentry.demo.Node;
import com.zenvilio.mobilesentry.demo.NodeData;
import com.zenvilio.mobilesentry.demo.TreeListViewAcitvity;
import com.zenvilio.mobilesentry.navi.BNDemoMainActivity;
import com.zenvilio.mobilesentry.navi.NaviTarget;
import com.zenvilio.mobilesentry.navi_list.BNListMainActivity;
import com.zenvilio.mobilesentry.navi_list.NaviList;
import com.zenvilio.mobilesentry.popupwindow.MyDefinedMenu;
import com.zenvilio.mobilesentry.util.DateUtil;
import com.zenvilio.mobilesentry.util.GeoPointConvert;
import com.zenvilio.mobilesentry.version.GetVersion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MSMainMap extends Activity {
	
	/**
	 * Target last toggled by attatchLine. clearAttatchLinde resets its focus to 0, and both delete
	 * paths compare its name to decide whether the tracking line must go.
	 */
	private Target lastTarget;
	private LinearLayout funBlock;
	Button startmonitorButton;
	/**
	 * True while the periodic refresh Timer runs. NewPosRunnable checks it and skips its own
	 * single-target polling, so only one refresh path sends requests at a time.
	 */
	private boolean startmonitorOpen;
	TextView focusTextView;
	
	/**
	 * Targets whose positions are requested from the server. onActivityResult keeps their ids
	 * unique, and deletions remove entries by id or by name.
	 */
	private ArrayList<Target> finaltargetList = new ArrayList<Target>(); // 确定监控的最终目标
	/**
	 * Rebuilt by handler on every reply, holding only the final targets whose id appeared in that
	 * reply. Its order matches buttonItems, which NewPosHanlder relies on through focusIndex.
	 */
	private ArrayList<Target> searchTargetList = new ArrayList<Target>(); // 目标搜索树面板返回的目标集合
	/**
	 * Every target of the account, taken from MSDocument in onCreate. The nearby-vehicle search
	 * matches reply ids against this list.
	 */
	private ArrayList<Target> targetList; // 客户所有车辆
	private ArrayList<GeoPoint> trackList = new ArrayList<GeoPoint>(); // 点集合
	private ArrayList<GeoPoint> poiTrackList = new ArrayList<GeoPoint>(); // 点集合
	/**
	 * Copy of the targets last returned by the tree list. It is merged into finaltargetList with
	 * duplicate ids skipped.
	 */
	private ArrayList<Target> initialTargetList = new ArrayList<Target>(); // 返回值targetListSelected串，返回的车辆目标集合
	private List<MSGroup> targetGroupArrayList = new ArrayList<MSGroup>(); // 分组列表，目的：为最终的每个监视目标赋分组名
	private List<MSUserPoiTbl> userPoiTblArrayList = new ArrayList<MSUserPoiTbl>(); //站点列表
	
	private EventArgsGetPos posArgs; // 通信返回参数
	private MSUserPoiTbl userPoiTbl; //选择的点
	private List<List<Integer>> item_images; // 图片集合
	private List<String> titles; // 标题集合
	private List<List<String>> item_names; // 按钮名字集合
	private MyDefinedMenu myMenu; // 菜单按钮
	
	/**
	 * Set by NewPosRunnable after it sends a focus-position request and cleared by NewPosHanlder
	 * once it has moved the focus button. While set, no further request is sent.
	 */
	private boolean handling = false;
	
	// 百度SDK
	private BMapManager manager = null;
	MapView mapView = null; // 地图
	MKSearch mSearch = null; // 地图搜索
	private MyOverlay mOverlay; // 点覆盖
	private MyOverlay poiOverlay;
	private MyOverlay locOverlay; // 定位点覆盖
	MyOverlay nearOverlay;
	OverlayItem locItem; // 定位点
	List<OverlayItem> overlayItems = new ArrayList<OverlayItem>(); //可同时显示的目标集合
	List<OverlayItem> poiOverlayItems = new ArrayList<OverlayItem>(); // 站点终点
	List<OverlayItem> nearOverlayItems = new ArrayList<OverlayItem>(); // 可同时显示的周边目标
	
	GeoPoint focusPoint; // 焦点所在点
	private GeoPoint poiPoint;  //站点所在点
	private GeoPoint userPoiFocusPoint;
	
	/**
	 * Index into userPoiTblArrayList of the next station that onResume draws. It goes up by one
	 * per drawn station and down by one per deleted entry, so it stays equal to the list size.
	 */
	private int number = 0; // 标记站点个数
	
	boolean[] selected = null; // 选择状态集合:相应编号的车辆是否处于被选择状态
	List<Button> buttonItems = new ArrayList<Button>(); // 添加到面板中的target集合
	List<Button> poiButtonItems = new ArrayList<Button>(); // 添加到面板中的poi集合
	List<Button> nearButtonItems = new ArrayList<Button>(); // 添加到面板中的周边集合
	MapView.LayoutParams layoutParam = null;
	private boolean isPoi;
	private Button targetButton =null;
	
	private Button nearButton;
	Button nowButton;
	Button showNearCar; // 显示周边车辆
	
	// 定位
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	Timer monitorTimer;
	/**
	 * The int flags below hold 0 or 1 and record the on/off state of the matching toolbar buttons.
	 */
	int isShuaxin = 0; // 定位图标点击
	int refresh = 0; // 监控图标点击
	int islocButton = 0; // 是否是切换到定位状态标识
	int isTrackButton = 0; // 是否连接图标点击标识
	int isFirstShow = 0; // 是否是第一次定位
	int isNearClick = 0; // 是否点击了周边车辆按钮
	
	/**
	 * While true, the location listener, handler and NewPosHanlder redraw or reposition the red
	 * line between the focus vehicle and the user's own location.
	 */
	Boolean isTrack = false; // 目标连接焦点线
	Boolean isPoiTrack = false;
	GraphicsOverlay graphicsOverlay = null;
	GraphicsOverlay poiGraphicsOverlay = null;
	
	/**
	 * Started once in onCreate on a plain Thread. It loops for as long as the process lives.
	 */
	private Runnable newPosRunnable = new NewPosRunnable();
	/**
	 * Index in searchTargetList of the focus vehicle, found by NewPosRunnable. NewPosHanlder uses
	 * it to fetch the matching button from buttonItems; -1 means none was found yet.
	 */
	private int focusIndex=-1;
	
    /**
     * 监控列表
     */
    private List<CarDetail> monitorCars=new LinkedList<CarDetail>(); 
    private List<CarDetail> checkedCars=new LinkedList<CarDetail>(); // 监控列表被点击的车辆
    private List<CarDetail> searchCars=new LinkedList<CarDetail>(); // 搜索结果-监控列表
    
    private LinearLayout searchBlockContainer; // 监控列表总布局
    private ListView carListView; // 监控列表
    private EditText editLicensePlateNum; // 车牌输入
    private Button deleteChecks; // 删除按钮
    private DetailAdapter adapter=null;
    
    /**
     * Fixed map centre, in microdegrees, that init applies on every start.
     */
    private GeoPoint defaultCenter;
    
    /**
     * True when the nearby search was started from the map long-press dialog. allTargetHandler
     * then measures distances from the pressed point, and nearmonitor leaves isNearClick
     * unchanged.
     */
    private boolean isDialogFun; // 长按是否显示周边车辆
	
	/**
	 * 获取监控目标最新位置的回调函数
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Receives the reply to every Communicate.QCGetNewPos call made for finaltargetList. A
		// full rebuild is done each time: the old overlay and buttons are dropped, then a marker
		// and a name button are created per matched target.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what == 1 means success and the positions are read from MSDocument. Any other value
			// carries an "error" string in the message data.
			if (msg.what == 1) { // 更新地图显示
				if (mOverlay != null && mOverlay.getAllItem() != null && mOverlay.size() != 0) { // 清空覆盖层
					overlayItems.clear();
					mOverlay.removeAll();
					mapView.refresh();
				}
				if (buttonItems != null) { // 清空车辆点标识
					for (int i = 0; i < buttonItems.size(); i++) {
						Button button = buttonItems.get(i);
						mapView.removeView(button);
					}
					// Clearing here matters: without it, stale buttons would shift the indices
					// that NewPosHanlder reads through focusIndex.
					buttonItems.clear(); // 与 searchTargetList 同序重建, 供焦点车辆刷新按下标取用
				}
				mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_markb), mapView);
				posArgs = MSDocument.getInstance().getEp();
				// If the reply is empty, nothing is redrawn. The map keeps the old overlay removed
				// and shows no vehicles.
				int posCount = posArgs.PosList.size();
				Log.v("PosListSize", posCount + "");
				if (posCount != 0) {
					Log.v("finaltargetList", finaltargetList.size() + " ");
					Log.v("finaltargetList", posArgs.PosList.size() + " ");
					searchTargetList.clear();
					// The bounding box starts at the first returned point, converted to Baidu
					// coordinates, so the min and max comparisons start from a real coordinate and
					// not from zero.
					GpsPosition firstPos = posArgs.PosList.get(0);
					GeoPoint firstPoint = myFromWgs84ToBaidu(firstPos.getLatitude(), firstPos.getLongitude());
					int minLatitude = firstPoint.getLatitudeE6();
					int maxLatitude = firstPoint.getLatitudeE6();
					int minLongitude = firstPoint.getLongitudeE6();
					int maxLongitude = firstPoint.getLongitudeE6();
					boolean centered = false; // 已以焦点车辆或唯一车辆为中心
					// The nested loop pairs each final target with reply entries by id. Targets
					// with no reply entry get no marker and no button. Each entry is added in
					// finaltargetList order, so searchTargetList and buttonItems share indices.
					for (int i = 0; i < finaltargetList.size(); i++) {
						for (int j = 0; j < posArgs.PosList.size(); j++) {
							if (finaltargetList.get(i).getId().equals(posArgs.PosList.get(j).getID())) {
								GpsPosition pos = posArgs.PosList.get(j);
								Target tar = finaltargetList.get(i);
								tar.setCurrentPos(posArgs.PosList.get(j)); // 设置新的位置信息
								tar.setStatus(pos.getStatus());
								searchTargetList.add(tar);
								// The server returns WGS-84 microdegrees. They are converted to
								// Baidu coordinates so the marker sits on the right spot of the
								// Baidu map.
								int x = pos.getLatitude();
								int y = pos.getLongitude();
								Log.v("finaltargetList", x + " ");
								GeoPoint point = myFromWgs84ToBaidu(x, y);
								if (minLatitude > point.getLatitudeE6()) {
									minLatitude = point.getLatitudeE6();
								}
								if (maxLatitude < point.getLatitudeE6()) {
									maxLatitude = point.getLatitudeE6();
								}
								if (minLongitude > point.getLongitudeE6()) {
									minLongitude = point.getLongitudeE6();
								}
								if (maxLongitude < point.getLongitudeE6()) {
									maxLongitude = point.getLongitudeE6();
								}
								OverlayItem item = new OverlayItem(point, finaltargetList.get(i).getUname(), "");
								item.setMarker(getResources().getDrawable(R.drawable.icon_marka));
								overlayItems.add(item);
								// The focus vehicle becomes the map centre. When tracking is on,
								// the line is redrawn from its new point to locTrackPoint, the
								// user's last Baidu-coordinate location.
								if (tar.getFocus() == 1) { // 焦点车辆居中，并更新连线
									MapController mapController = mapView.getController();
									mapController.setCenter(point);
									centered = true;
									focusPoint = point;
									if (isTrack) {
										if (graphicsOverlay != null) {
											graphicsOverlay.removeAll();
										}
										trackList.clear();
										trackList.add(point);
										trackList.add(locTrackPoint);
										drawLine(trackList);
									}
								}
								// With exactly one monitored target, that target is centred even
								// if it has no focus.
								if (finaltargetList.size() == 1) {
									MapController mapController = mapView.getController();
									mapController.setCenter(point);
									centered = true;
								}
								targetButton = new Button(MSMainMap.this);
								// The formatted time is not stored. Only the isToday check below
								// decides the label colour.
								SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								format1.format(posArgs.PosList.get(j).getgTime());
								final Target removeT = finaltargetList.get(i);
								targetButton.setText(finaltargetList.get(i).getUname());
								// Today's fixes get dark text and older fixes yellow text, so
								// stale positions stand out on the map.
								if (DateUtil.isToday(finaltargetList.get(i).getCurrentPos().getgTime())) { // 当天定位与非当天定位以颜色区分
									targetButton.setTextColor(Color.parseColor("#4b4b4b"));
									targetButton.setBackgroundResource(R.drawable.target_btn_bg);
									targetButton.setPadding(10, 10, 10, 10);
								} else {
									targetButton.setTextColor(Color.parseColor("#ffe271"));
									targetButton.setBackgroundResource(R.drawable.target_btn_bg);
									targetButton.setPadding(10, 10, 10, 10);
								}
								// This acts only when view is null, which happens only when the
								// "删除" entry of showFunSelectDialog calls it directly. A real long
								// press on the button does nothing but still returns true,
								// consuming the event.
								final OnLongClickListener longClick = new OnLongClickListener() {
									@Override
									public boolean onLongClick(View view) {
										if (view == null) { // 仅由功能列表中的“删除”调用
											AlertDialog dialog = new AlertDialog.Builder(MSMainMap.this).setTitle("MobileSentry").setMessage("确定删除该目标？")
													.setPositiveButton("确定", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															// Removal runs in this order: drop the tracking
															// line, remove the target from the three target
															// lists, unselect it in the tree, stop the timer if
															// nothing is left, then re-request positions so
															// handler redraws the map.
															clearAttatchLinde();
															finaltargetList.remove(removeT);
															searchTargetList.remove(removeT);
															initialTargetList.remove(removeT);
															List<Node> selectedList = NodeData.getselectedList();
															// The matching node is removed inside the loop, but
															// the loop breaks right after, so the changed list
															// is never iterated further.
															for (int i = 0; i < selectedList.size(); i++) { // 取消树中的选择状态
																String id = removeT.getId();
																Node node = selectedList.get(i);
																String nodeId = node.getTargetId();
																if (id != null && nodeId != null && id.equals(nodeId)) {
																	node.setSelected(false);
																	selectedList.remove(node);
																	break;
																}
															}
															if (finaltargetList.size() == 0) {
																if (startmonitorButton != null) {
																	startmonitorButton.setBackgroundResource(R.drawable.refeshclose);
																	refresh = 0;
																	startmonitorOpen = false;
																}
																if (monitorTimer != null) {
																	monitorTimer.cancel();
																}
															}
															// The focus target's line and label go with it.
															// graphicsOverlay is used without a null check here,
															// so it must exist whenever a target has focus.
															if (removeT.getFocus() == 1) {
																isTrack = false;
																isTrackButton = 0;
																graphicsOverlay.removeAll();
																focusTextView.setText("");
															}
															// With finaltargetList now empty, the request still
															// goes out, and handler then clears the map.
															Communicate.QCGetNewPos(MSDocument.getInstance().getSessionId(), finaltargetList, handler);
														}
													}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.cancel();
														}
													}).create();
											dialog.show();
										}
										return true;
									}
								};
								targetButton.setOnLongClickListener(longClick);
								targetButton.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										showFunSelectDialog(removeT, longClick);
									}
								});
								// The button is anchored to the vehicle's map point,
								// bottom-centre, with a 43/60 pixel offset, so it moves with the
								// map when panned or zoomed.
								MapView.LayoutParams layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
										point, 43, 60, MapView.LayoutParams.BOTTOM_CENTER);
								mapView.addView(targetButton, layoutParam);
								buttonItems.add(targetButton);
							}
						}
					}
					mOverlay.addItem(overlayItems);
					mapView.getOverlays().add(mOverlay);
					mapView.refresh();
					// No focus vehicle and more than one target: the map falls back to the user's
					// own location, converted from the stored WGS-84 value.
					if (!centered) {
						GeoPoint locPoint = MSDocument.getInstance().getLocPoint();
						locPoint = GeoPointConvert.fromWgs84ToBaidu(locPoint);
						mapView.getController().setCenter(locPoint);
					}
				}
			} else { // ERROR
				String error = msg.getData().getString("error");
				WinBase.AlertBox(MSMainMap.this, error);
			}
		}
	};
	
    /**
     * 加载监控列表搜索的目标车辆
     */
    public void initMonitoringBlock(){
    	// The adapter gets the live monitorCars list and the checkedCars list. The delete button
    	// below removes whatever checkedCars holds.
    	adapter=new DetailAdapter(this, monitorCars, checkedCars);
        editLicensePlateNum= (EditText) findViewById(R.id.mainMap_dialog_Edit);
        deleteChecks=(Button)findViewById(R.id.mainMap_dialog_delete);
        carListView=(ListView) findViewById(R.id.mainMap_dialog_listView);
        searchBlockContainer = (LinearLayout) findViewById(R.id.searchBlockContainer);
        
        carListView.setAdapter(adapter);
        carListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An empty searchCars means the list currently shows monitorCars, so position
				// indexes that list; otherwise it indexes the filtered searchCars. A (0,0) point
				// is the marker monitorlist gives targets without a reply.
				if(searchCars.size()==0){
					GeoPoint currentBDPoint = monitorCars.get(position).getCurrentBDPosition();
					if(currentBDPoint.getLatitudeE6() == 0 && currentBDPoint.getLongitudeE6() == 0){
						Toast.makeText(getApplicationContext(), monitorCars.get(position).getName() + " 未获取到位置信息",Toast.LENGTH_SHORT).show();
						return;
					}
					mapView.getController().setCenter(currentBDPoint);
				}else{
					GeoPoint currentBDPoint = searchCars.get(position).getCurrentBDPosition();
					if(currentBDPoint.getLatitudeE6() == 0 && currentBDPoint.getLongitudeE6() == 0){
						Toast.makeText(getApplicationContext(), searchCars.get(position).getName() + " 未获取到位置信息",Toast.LENGTH_SHORT).show();
						return;
					}
					mapView.getController().setCenter(currentBDPoint);
					// Clearing the filter results here means that reopening the list shows the
					// full monitorCars again.
					searchCars.clear();
				}
				gonSearchBlock(null);
			}
        });
        
        editLicensePlateNum.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke refilters monitorCars case-insensitively by name. A blank field
				// restores the full list.
				if ("".equals(s.toString().trim())) {
					searchCars.clear();
					adapter.setData(monitorCars);
				} else {
					searchCars.clear();
					selectTarget(monitorCars,searchCars,s.toString().trim());
					adapter.setData(searchCars);
				}
			}
        });
        
        deleteChecks.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Deletion matches by display name against the search results, the tree selection,
				// finaltargetList and the map buttons. Each list loses only its first match,
				// except the buttons, where every match is taken off the map.
				if(checkedCars.size()==0){
					Toast.makeText(getApplicationContext(), "请选择需要删除的目标", Toast.LENGTH_SHORT).show();
					return;
				}
				monitorCars.removeAll(checkedCars);
				searchCars.removeAll(checkedCars);
				adapter.notifyDataSetChanged();
				for(int i=0;i<checkedCars.size();i++){
					for(int k=0;k<searchTargetList.size();k++){  // 从搜索结果searchTargetList中移除
						if(searchTargetList.get(k).getUname().equals(checkedCars.get(i).getName())){
							searchTargetList.remove(k);
							break;
						}
					}
					for(int k=0;k<NodeData.getselectedList().size();k++){ // 从选择结果nodeList中移除
						if(NodeData.getselectedList().get(k).getNodeName().equals(checkedCars.get(i).getName())){
							NodeData.getselectedList().remove(k);
							break;
						}
					}
					for(int k=0;k<finaltargetList.size();k++){ // 从监控列表中移除
						if(finaltargetList.get(k).getUname().equals(checkedCars.get(i).getName())){
							finaltargetList.remove(k);
							break;
						}
					}
					// Matching buttons leave the map but stay in buttonItems. The position request
					// below makes handler clear and rebuild that list.
					for(int k=0;k<buttonItems.size();k++){ // 从地图上移除车辆按钮
						if(buttonItems.get(k).getText().toString().equals(checkedCars.get(i).getName())){
							mapView.removeView(buttonItems.get(k));
						}
					}
					if(lastTarget!=null && lastTarget.getUname().equals(checkedCars.get(i).getName())){
						clearAttatchLinde();
					}
				}
				// Re-requesting positions lets handler redraw the map without the deleted
				// vehicles.
				Communicate.QCGetNewPos(MSDocument.getInstance().getSessionId(), finaltargetList, handler);
				checkedCars.clear();
				if(searchCars.size()==0){
					editLicensePlateNum.setText("");
				}
				// Once nothing is left to monitor, the list panel slides away.
				if(finaltargetList.size()==0){
					gonSearchBlock(null);
				}
			}
        });
        
    }

	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map manager is created before setContentView inflates the MapView, and mSearch.init
		// below uses the same manager.
		manager = new BMapManager(getApplication());
		mLocationClient = new LocationClient(getApplicationContext());
		/**
		 * 声明LocationClient类
		 */
		mLocationClient.registerLocationListener(myListener);
		/**
		 * 注册监听函数
		 */
		LocationClientOption option = new LocationClientOption();
		// Initial options only: GPS on and GCJ-02 results. now() replaces them with options that
		// add the scan interval.
		option.setOpenGps(true); // 打开GPS
		option.setCoorType("gcj02"); // 返回gcj02坐标系的定位结果
		mLocationClient.setLocOption(option);
		/**
		 * 设置定位参数 包括：定位模式（高精度定位模式，低功耗定位模式和仅用设备定位模式），返回坐标类型，是否打开GPS等等
		 */
		setContentView(R.layout.msmainmap);
		// The tree selection is shared static state, so it is cleared on entry to keep the
		// previous session's picks from carrying over.
		if(NodeData.getselectedList()!=null){
			NodeData.getselectedList().clear();
		}
		NodeData.resetData();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
		targetList = MSDocument.getInstance().getTargetList();
		targetGroupArrayList = MSDocument.getInstance().getGruopList();
		
		init(); // 百度SDK
		
		showNearCar = (Button) findViewById(R.id.showNearCar);
		
		nowButton = (Button) findViewById(R.id.baidulocbutton);
		// Passing the real button with islocButton still 0 makes now() take its start branch, so
		// location updates begin at launch.
		now(nowButton); // 定位
		// The thread sleeps 10 seconds per loop and polls only while tracking is on, no request is
		// pending and the periodic monitor is off.
		new Thread(newPosRunnable).start(); // 连线追踪时每 10 秒刷新焦点车辆
		
		// 搜索
		mSearch = new MKSearch();
		// Only onGetAddrResult does work, showing the address or the error number in a toast. The
		// other callbacks are empty.
		mSearch.init(manager, new MKSearchListener() {

			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				if (error != 0) {
					Log.v("Q", "SHOW NOT OK");
					String errorText = String.format("错误号：%d", error);
					Toast.makeText(MSMainMap.this, errorText, Toast.LENGTH_LONG)
							.show();
					return;
				} else {
					Log.v("Q", "SHOW OK");
					String strInfo = res.strAddr;
					Toast.makeText(MSMainMap.this, strInfo, Toast.LENGTH_LONG)
							.show();
				}
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
			}

			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result,
					int iError) {

			}
		});
		
		// 将类型为Target的targetList装入DetailAdapter结构中，并设置选择结果
        initMonitoringBlock();
        
        // 设置监控列表与地图的布局参数
        funBlock = (LinearLayout) findViewById(R.id.mainMap_funBlock);
        // The list panel takes half the screen height, and its bottom margin equals the function
        // bar's height, so it sits just above that bar.
        RelativeLayout.LayoutParams searchBlockParams = (RelativeLayout.LayoutParams) searchBlockContainer.getLayoutParams();
        searchBlockParams.height = getSearchBlockHeight();
        searchBlockParams.setMargins(0, 0, 0, getViewMeasureHeight(funBlock));
        
        RelativeLayout.LayoutParams mapViewParams = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
		// The map also gets a bottom margin equal to the function bar height, because
		// getViewMeasureHeight measures funBlock whatever view is passed.
		mapViewParams.setMargins(0, 0, 0, getViewMeasureHeight(mapView));
        
	}

	/**
	 * 获取功能栏 funBlock 的高度(参数 view 未使用)
	 * @param view
	 * @return
	 */
	 public int getViewMeasureHeight(View view){
		// measure(0, 0) passes UNSPECIFIED specs, so the natural content height is returned even
		// before layout has run.
		funBlock.measure(0, 0);
    	return funBlock.getMeasuredHeight();
     }
	
	/**
	 * 获取监控列表视图高度
	 * @return
	 */
    public int getSearchBlockHeight(){
    	DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
    	// For example, a 1920-pixel-tall display gives 960.
    	return outMetrics.heightPixels/2;
    }
    
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 清空地图上的所有目标、站点与覆盖层
	 * 
	 * @param view
	 */
	public void go(View view) {
		
		// 初始化参数
		mLocationClient.stop();
		// Every target, station, line and toggle state is reset, and location updates stop first
		// so the listener cannot redraw while the map is emptied.
		finaltargetList.clear();
		trackList.clear();
		searchTargetList.clear();
		initialTargetList.clear();
		userPoiTblArrayList.clear();
		number = 0; // 记录添加进的poi点数目
		isTrack = false;
		isPoiTrack = false;
		isTrackButton = 0;
		// Nulling the line overlays makes drawLine and drawLineBlue create and attach fresh ones,
		// since getOverlays().clear() below detaches the old ones.
		graphicsOverlay = null;
		poiGraphicsOverlay = null;
		if(nowButton != null){ // 定位状态变为关闭
			nowButton.setBackgroundResource(R.drawable.locclose);
			islocButton = 0;
		}
		if(startmonitorButton != null){ // 监控状态变为关闭
			startmonitorButton.setBackgroundResource(R.drawable.refeshclose);
			refresh = 0;
			startmonitorOpen = false;
		}
		if(nearButton != null){ // 周边车辆状态变为关闭
			nearButton.setBackgroundResource(R.drawable.neararea);
			isNearClick = 0;
		}
		if (monitorTimer != null) {
			monitorTimer.cancel();
		}
		
		// Each block also clears every overlay from the map, so whichever block runs removes all
		// layers at once.
		if (mOverlay != null) { // 清空覆盖层
			overlayItems.clear();
			mOverlay.removeAll();
			mapView.refresh();
			mapView.getOverlays().clear();
		}
		if(nearOverlay != null){
			nearOverlayItems.clear();
			nearOverlay.removeAll();
			mapView.refresh();
			mapView.getOverlays().clear();
		}
		if (locOverlay != null) { // 清空覆盖层
			locOverlay.removeAll();
			mapView.refresh();
			mapView.getOverlays().clear();
		}
		if (poiOverlay != null) {// 清空覆盖层
			poiOverlayItems.clear();
			poiOverlay.removeAll();
			mapView.refresh();
			mapView.getOverlays().clear();
		}
		
		// The buttons leave the map view, but the lists keep them until the next rebuild clears
		// them.
		if (buttonItems != null) { // 清空表面的Button
			for (int i = 0; i < buttonItems.size(); i++) {
				Button button = buttonItems.get(i);
				mapView.removeView(button);
			}
		}
		if(nearButtonItems != null){ // 清空周边的Button
			for (int i = 0; i < nearButtonItems.size(); i++) {
				Button button = nearButtonItems.get(i);
				mapView.removeView(button);
			}
		}
		if (poiButtonItems != null) { // 清空表面的poiButton
			for (int i = 0; i < poiButtonItems.size(); i++) {
				Button button = poiButtonItems.get(i);
				mapView.removeView(button);
			}
		}
		clearAttatchLinde();
		
		NodeData.resetData(); // 选择的target进行清空，开始首次选择 
	}

	// 列表树
	public void targetSelect(View view){
		// If the list panel is open, it is closed first and this same view is replayed by
		// chooseEventHandler once the slide-out ends. The tree opens only when nothing had to be
		// closed.
		boolean needBlockNext = needBlockNext(view);
		if(!needBlockNext){
			Intent i = new Intent(MSMainMap.this,TreeListViewAcitvity.class);
			i.putExtra("flag", "1");
			// Request code 1; the tree returns result code 1 with the chosen targets under
			// "target".
			startActivityForResult(i, 1); // 返回target详情
		}
	}
	
	/**
	 * 隐藏车辆监控列表
	 * @param eventView 
	 */
	public void gonSearchBlock(View eventView){
		// The text field is emptied so the next opening shows the full list. The panel becomes
		// GONE only when the animation ends, and only then does eventView run.
		if(searchBlockContainer.getVisibility() == View.VISIBLE){ // 动画结束后才隐藏, 再执行传过来的事件
			editLicensePlateNum.setText("");
			translateAnimation(searchBlockContainer , false , eventView);
		}
	}
	
	public void clearAll() {
		searchTargetList.clear();
		initialTargetList.clear();
		// Tracking is reset only if a target held focus. graphicsOverlay is null until a line has
		// been drawn once.
		for (int i = 0; i < finaltargetList.size(); i++) {
			if (finaltargetList.get(i).getFocus() == 1) {
				isTrack = false;
				isTrackButton = 0;
				if (graphicsOverlay != null) { // 没有画过连线时为空
					graphicsOverlay.removeAll();
				}
				focusTextView.setText("");
			}
		}
		finaltargetList.clear();
		// After the clear the list is empty, so the monitor button and timer are reset every time.
		if (finaltargetList.size() == 0) {
			if (startmonitorButton != null) {
				startmonitorButton.setBackgroundResource(R.drawable.refeshclose);
				refresh = 0;
				startmonitorOpen = false;
			}
			if (monitorTimer != null) {
				monitorTimer.cancel();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 comes from the target tree and 2 from the station list. A null Intent
		// means the user left without choosing.
		if (data != null) { // 目标被选择
			if (resultCode == 1) { 
				// clearAll empties finaltargetList, so the new choice replaces the old monitored
				// set instead of adding to it.
				clearAll();
				Bundle bundle = data.getExtras();
				
				// Target列表
				@SuppressWarnings("unchecked")
				List<Target> targets = (List<Target>) bundle.getSerializable("target");
				for (int i = 0; i < targets.size(); i++) {
					initialTargetList.add(targets.get(i));
				}
				if (mOverlay != null) {
					overlayItems.clear();
					mOverlay.removeAll();
					mapView.refresh();
				}
				if (buttonItems != null) {
					for (int i = 0; i < buttonItems.size(); i++) {
						Button button = buttonItems.get(i);
						mapView.removeView(button);
					}
				}
				// The first chosen target is added directly and then found by the loop, so it is
				// not added twice. Example: picks A, B, A give finaltargetList A, B.
				for (int j = 0; j < initialTargetList.size(); j++) {
					Target selectedTarget = initialTargetList.get(j);
					boolean hasExist = false;
					if (finaltargetList.size() == 0) {
						finaltargetList.add(selectedTarget);
					}
					for (int n = 0; n < finaltargetList.size(); n++) {
						Target existingTarget = finaltargetList.get(n);
						if (existingTarget.getId().equals(selectedTarget.getId())) {
							hasExist = true;
							break;
						}
					}
					if (!hasExist) { // 无重复元素
						finaltargetList.add(selectedTarget);
					}
				}
				// The reply goes to handler, which draws the new markers and buttons.
				Communicate.QCGetNewPos(MSDocument.getInstance().getSessionId(), finaltargetList, handler);
			}else if (resultCode == 2) { // 选择了poi点
				
				userPoiTbl = (MSUserPoiTbl) data.getExtras().getSerializable("msuserpoitbl");
					Log.v("Q", userPoiTbl.getLongitude()+"");
					// Station coordinates are WGS-84 microdegrees. The duplicate check compares
					// these raw values, and a duplicate returns early without setting isPoi.
					int x = userPoiTbl.getLatitude();
					int y = userPoiTbl.getLongitude();
					GeoPoint poiWgsPoint = new GeoPoint(x,y);
					poiPoint = CoordinateConvert.fromWgs84ToBaidu(poiWgsPoint);
					for(int i = 0 ; i < userPoiTblArrayList.size() ; i++){
						if(poiWgsPoint.getLongitudeE6() == userPoiTblArrayList.get(i).getLongitude() && poiWgsPoint.getLatitudeE6() == userPoiTblArrayList.get(i).getLatitude()){
							return;
						}
					}
					userPoiTblArrayList.add(userPoiTbl);
					// onResume runs after onActivityResult when returning to this activity, so the
					// new station is drawn there.
					isPoi = true; // 在onResume中显示新选择的站点
			}
		}
	}

	/**
	 * 将WGS-84坐标转换为百度坐标
	 * 
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	private GeoPoint myFromWgs84ToBaidu(int latitude, int longitude) {
		// Wraps the raw microdegree pair in a GeoPoint and converts it with the SDK's WGS-84 to
		// Baidu conversion.
		GeoPoint gpspoint = new GeoPoint(latitude,longitude);
		GeoPoint bdpoint = CoordinateConvert.fromWgs84ToBaidu(gpspoint);
		return bdpoint;
	}

	/**
	 * 去除绑定
	 */
	public void clearAttatchLinde() {
		// Removes the red line and clears the focus of lastTarget and the focus label. lastTarget
		// itself is kept.
		if (graphicsOverlay != null) {
			graphicsOverlay.removeAll();
			mapView.refresh();
		}
		if (lastTarget != null) {
			lastTarget.setFocus(0);
		}
		isTrack = false;
		focusTextView.setText("");
	}

	/**
	 * 单击标注点，弹出功能列表
	 * 
	 * @param target
	 *            标注点对应的目标，以其名字构建标题
	 * @param longClick
	 *            执行删除的监听
	 */
	private void showFunSelectDialog(final Target target,final OnLongClickListener longClick) {
		// The chosen row index picks the label from funs, and the action is dispatched on that
		// label.
		final String[] funs = { "位置导航", "详细信息", "动态导航", "连线追踪", "删除"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.select_fun_layout, R.id.selectFunText, funs);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(target.getUname());
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The target position is converted with the SDK, and the user's own location with
				// GeoPointConvert, giving both in Baidu coordinates for tracking and navigation.
				GpsPosition gpsp = target.getCurrentPos();
				GeoPoint targetPoint = new GeoPoint(gpsp.getLatitude(), gpsp.getLongitude());
				GeoPoint gpST = CoordinateConvert.fromWgs84ToBaidu(targetPoint);
				
				GeoPoint locationGP = MSDocument.getInstance().getLocPoint();
				GeoPoint locST = GeoPointConvert.fromWgs84ToBaidu(locationGP);
				
				String fun = funs[which];
				if("连线追踪".equals(fun)){
					attatchLine(target, gpST, locST);
				}else if("位置导航".equals(fun)){
					naviGation(locST, gpST);
				}else if("动态导航".equals(fun)){
					innerNavi(target);
				}else if("详细信息".equals(fun)){
					showDetail(target);
				}else if("删除".equals(fun)){
					// Calling the long-click listener with null makes it show the delete
					// confirmation.
					longClick.onLongClick(null);
				}
				
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 内置导航
	 * @param target
	 */
	private void innerNavi(Target target) {
		// Start and end are passed as raw stored microdegrees, the own location and the target's
		// last server position, both WGS-84. The target itself is handed over through the static
		// NaviTarget.
		Intent innerNaviIntent = new Intent(this,
				BNDemoMainActivity.class);
		GeoPoint locationPoint = MSDocument.getInstance().getLocPoint();
		
		GpsPosition gp = target.getCurrentPos();
		int latE6 = gp.getLatitude();
		int lonE6 = gp.getLongitude();
		
		int startLatE6 = locationPoint.getLatitudeE6();
		int startLonE6 = locationPoint.getLongitudeE6();
		innerNaviIntent.putExtra("type", 0);
		innerNaviIntent.putExtra("s_lat", startLatE6);
		innerNaviIntent.putExtra("s_lng", startLonE6);
		innerNaviIntent.putExtra("e_lat", latE6);
		innerNaviIntent.putExtra("e_lng", lonE6);
		
		
		startActivity(innerNaviIntent);
		NaviTarget.setTarget(target);
	}
	
	/**
	 * 内置--循迹导航
	 * @param trackList
	 */
	private void innerNaviList(List<GeoPoint> trackList){
		// Only the start point goes in the Intent. The route points are handed over through the
		// static NaviList after startActivity.
		Intent innerNaviIntent = new Intent(this,BNListMainActivity.class);
		GeoPoint locationPoint = MSDocument.getInstance().getLocPoint();
		int startLatE6 = locationPoint.getLatitudeE6();
		int startLonE6 = locationPoint.getLongitudeE6();
		innerNaviIntent.putExtra("type", 0);
		innerNaviIntent.putExtra("s_lat", startLatE6);
		innerNaviIntent.putExtra("s_lng", startLonE6);
		startActivity(innerNaviIntent);
		NaviList.setList(trackList);
	}

	/**
	 * 连线追踪
	 * @param target
	 * @param gpST
	 * @param locST
	 */
	private void attatchLine(Target target,GeoPoint gpST,GeoPoint locST) {
		
		// A different target that held focus loses it, so tracking follows one vehicle at a time.
		// Calling this twice for the same target toggles its focus off, and attachmentTrack2 then
		// clears the label.
		if(lastTarget!=null && lastTarget!=target){
			lastTarget.setFocus(0);
		}
		if (target.getFocus() == 0) {
			target.setFocus(1);
		} else if (target.getFocus() == 1) {
			target.setFocus(0);
		}
		// The points are already in Baidu coordinates. attachmentTrack2 draws between them and
		// refuses if either is null.
		focusPoint = gpST;
		locTrackPoint = locST;
		attachmentTrack2(target); // 开始线追踪
		
		lastTarget=target;
	}
	
	/**
	 * 设置每辆监控车的 分组
	 * @param target
	 * @param targetGroupArrayList
	 */
	public void setTargetGroup(Target target , List<MSGroup> targetGroupArrayList){
		// The first group whose id equals the target's gid names it. With no match or a null list
		// the group name is left as it was.
		if(targetGroupArrayList != null){
			for(int i = 0 ; i < targetGroupArrayList.size() ; i++){
				if(targetGroupArrayList.get(i).getId().equals(target.getGid())){
					target.setGroupname(targetGroupArrayList.get(i).getName());
					break;
				}
			}
		}else{
			return;
		}
	}
	
	/**
	 * 展示车辆详情
	 * @param target
	 */
	protected void showDetail(Target target) {
		// The group name is set first because the dialog shows it.
		setTargetGroup(target, targetGroupArrayList);
		GpsPosition currentPos=target.getCurrentPos();
		View contentView=LayoutInflater.from(this).inflate(R.layout.car_detail, null);
		TextView name=(TextView) contentView.findViewById(R.id.car_name);
		name.append(target.getUname());
		TextView group=(TextView) contentView.findViewById(R.id.car_group);
		group.append(target.getGroupname());
		TextView time=(TextView) contentView.findViewById(R.id.car_locateTime);
		time.append(formatTime(currentPos.getgTime()));
		TextView speed=(TextView) contentView.findViewById(R.id.car_speed);
		// The stored speed is divided by 100 before the km/h unit is appended.
		speed.append(currentPos.getSpeed()/100+"千米/小时");
		TextView state=(TextView) contentView.findViewById(R.id.car_state);
		state.append(currentPos.getStatus());
		TextView tel=(TextView) contentView.findViewById(R.id.car_tel);
		tel.append(target.getSimno());
		TextView flag=(TextView) contentView.findViewById(R.id.car_flag);
		flag.append(currentPos.getStarNum());
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(target.getUname());
		builder.setView(contentView);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}
	
	public String formatTime(Date date) {
		// A new formatter is built per call because SimpleDateFormat keeps state between calls.
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
		return format.format(date);
	}
	
	private void init() {
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.regMapTouchListner(new MapTouchListener());
		focusTextView=(TextView) findViewById(R.id.textviewfocus);
		mapView.setBuiltInZoomControls(true);
		GeoPoint locPoint = MSDocument.getInstance().getLocPoint();
		locPoint = GeoPointConvert.fromWgs84ToBaidu(locPoint);
		MapController controller = mapView.getController();
		// The own location is used only when both coordinates are non-zero. Zero is read as "no
		// fix yet".
		if(locPoint != null &&  locPoint.getLatitudeE6() != 0 && locPoint.getLongitudeE6() != 0){
			controller.setCenter(locPoint);
		}
		
		// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
		defaultCenter = new GeoPoint(30273000, 120168000);
		// 得到mapView的控制权,可以用它控制和驱动平移和缩放
		MapController mapController = mapView.getController();
		// This re-centres on defaultCenter at zoom 15, replacing the centre set just above. The
		// location listener centres on the user at its first fix.
		mapController.setCenter(defaultCenter); // 设置地图中心点
		mapController.setZoom(15);// 设置地图zoom级别
		mapController.setCompassMargin(50, 85);
		
		// 创建搜索模块
		mSearch = new MKSearch();

		// Menu names are matched as text by ItemClickEvent, so a renamed label here must be
		// renamed there too.
		titles = addItems(new String[] { "常用功能", "地图操作"});
		item_images = new ArrayList<List<Integer>>();
		item_images.add(addItems(new Integer[] { R.drawable.history,
				R.drawable.refesh, R.drawable.poilist,
				R.drawable.poiinfo, R.drawable.route,
				R.drawable.offlinemap, R.drawable.setting,
				R.drawable.update }));
		item_images.add(addItems(new Integer[] { R.drawable.normalmap,
				R.drawable.satellitemap, R.drawable.mapback,
				R.drawable.mapback3d }));
		item_images.add(addItems(new Integer[] { R.drawable.setting,
				R.drawable.setting, R.drawable.setting, R.drawable.setting }));
		
		item_names = new ArrayList<List<String>>();
		item_names.add(addItems(new String[] { "历史轨迹", "清 空",
				"POI列表", "POI详情", "路线导航", "离线地图", "设 置", "软件更新" }));
		item_names.add(addItems(new String[] {"普通图", "卫星图", "平面复位",
				"空间复位" }));
		item_names.add(addItems(new String[] { "电话", "蓝牙", "阅读器",
				"邮箱" }));
		myMenu = new MyDefinedMenu(this, titles, item_names, item_images,
				new ItemClickEvent());
	}
	
	private List<String> addItems(String[] values) {
		List<String> list = new ArrayList<String>();
		for (String value : values) {
			list.add(value);
		}
		return list;
	}

	/**
	 * Only the long press is handled. It offers navigation to the pressed point or a
	 * nearby-vehicle search around it.
	 */
	private final class MapTouchListener implements MKMapTouchListener{

		@Override
		public void onMapClick(GeoPoint point) {}

		@Override
		public void onMapDoubleClick(GeoPoint point) {}

		@Override
		public void onMapLongClick(GeoPoint point) {
			showLongFunDialog(point);
		}
		
	}
	
	
	/**
	 * 地图长按，显示导航或周边车辆选项
	 * @param geoPoint
	 */
	public void showLongFunDialog(final GeoPoint geoPoint){
		final String[] funs = { "导航到该点","显示周边车辆" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.select_fun_layout, R.id.selectFunText, funs);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
				// Navigation runs from the user's own location, converted to Baidu coordinates, to
				// the pressed point.
				if("导航到该点".equals(funs[which])){
					GeoPoint locationPoint = MSDocument.getInstance().getLocPoint();
					locationPoint = GeoPointConvert.fromWgs84ToBaidu(locationPoint);
					naviGation(locationPoint, geoPoint);
				}else{
					// The pressed point is stored in MSDocument and isDialogFun is set, so
					// allTargetHandler measures from it. isNearClick reset to 0 forces nearmonitor
					// into its loading branch.
					MSDocument.getInstance().setGeoPointOnMapLongClick( geoPoint);
					isDialogFun = true;//说明是由长按Dialog引起的点击周边
					isNearClick = 0;
					showNearCar.setBackgroundResource(R.drawable.neararea);
					nearmonitor(null);
				}
				dialog.dismiss();
			}
		});
		builder.setTitle("MobileSentry");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}
	
	private List<Integer> addItems(Integer[] values) {
		List<Integer> list = new ArrayList<Integer>();
		for (Integer value : values) {
			list.add(value);
		}
		return list;
	}

	/**
	 * Plain itemized overlay used for vehicle, location, nearby and station markers. Each layer
	 * gets its own instance.
	 */
	public class MyOverlay extends ItemizedOverlay<OverlayItem> {
		public MyOverlay(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the list panel if it is open. Otherwise a dialog asks whether to finish and
		// return to the login screen.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: 
			if(searchBlockContainer.getVisibility() == View.VISIBLE){
				gonSearchBlock(null);
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle("MobileSentry");
				builder.setMessage("确认返回登陆界面?");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								MSMainMap.this.finish();
							}
						});
				builder.setNegativeButton("返回", null);
				builder.create().show(); 
			}
			return true;
		}
		return super.onKeyDown(keyCode, event); // 其它按键(如音量键)交给系统
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// The timer is stopped so no further requests post to handlers of a destroyed activity.
		// The shared tree data is also reset and cleaned.
		super.onDestroy();
		if (monitorTimer != null) {
			monitorTimer.cancel();
		}
		if (mOverlay != null) {
			overlayItems.clear();
			mOverlay.removeAll();
			mapView.refresh();
			mapView.getOverlays().clear();
		}
		if (locOverlay != null) { // 清空覆盖层
			locOverlay.removeAll();
			mapView.refresh();
			mapView.getOverlays().clear();
		}
		if (buttonItems != null) {
			for (int i = 0; i < buttonItems.size(); i++) {
				Button button = buttonItems.get(i);
				mapView.removeView(button);
			}
		}
		mapView.destroy();
		mLocationClient.stop();
		Log.v("Q", "destroy");
		NodeData.resetData();
		NodeData.cleanData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		Log.v("Q", "pause");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Location updates and the timer stop whenever the activity is hidden, and both toggle
		// buttons return to their off images, so the user must turn them on again.
		mLocationClient.stop();
		if (monitorTimer != null) {
			monitorTimer.cancel();
		}
		if(nowButton != null){
			nowButton.setBackgroundResource(R.drawable.locclose);
			islocButton = 0;
		}
		if(startmonitorButton != null){
			startmonitorButton.setBackgroundResource(R.drawable.refeshclose);
			refresh = 0;
			startmonitorOpen = false;
		}
		Log.v("Q", "stop");
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// isPoi is set only by onActivityResult for a new station. The station at index number is
		// drawn and the map is centred on it.
		if (isPoi) {
			MapController mapController = mapView.getController();
			mapController.setCenter(poiPoint);
			if (poiOverlay != null) {
				poiOverlay.removeAll();
				mapView.refresh();
			}
			poiOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_poiblue), mapView);
			// The item title holds the station id, used later to find its table entry, and the
			// snippet holds the station name, used by delete.
			final OverlayItem poiItem = new OverlayItem(poiPoint, userPoiTblArrayList.get(number).getPoiId() ,userPoiTblArrayList.get(number).getPoiName());
			poiItem.setMarker(getResources().getDrawable(R.drawable.icon_poiblue));
			poiOverlayItems.add(poiItem);
			poiOverlay.addItem(poiOverlayItems);
			mapView.getOverlays().add(poiOverlay);
			mapView.refresh();
			number++;
			final Button poiButton = new Button(this);
			poiButton.setText(userPoiTbl.getPoiName());
			
			poiButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AlertDialog dialog = new AlertDialog.Builder(MSMainMap.this).setTitle("站点").setMessage("确定你要进行的选项？")
							.setNeutralButton("位置导航", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									// The last entry whose id matches the tapped item's title
									// wins.
									MSUserPoiTbl p = null;
									for(int i = 0 ; i < userPoiTblArrayList.size() ; i++){
										if (poiItem.getTitle().equals(userPoiTblArrayList.get(i).getPoiId())) { // 所点按钮的站点
											p = userPoiTblArrayList.get(i);
										}
									}
									GeoPoint endPoint = new GeoPoint(p.getLatitude(), p.getLongitude());
									GeoPoint gpST = CoordinateConvert.fromWgs84ToBaidu(endPoint);
									
									GeoPoint locationGP = MSDocument.getInstance().getLocPoint();
									GeoPoint locST = GeoPointConvert.fromWgs84ToBaidu(locationGP);
									
									naviGation(locST, gpST);
								}
							})
							.setPositiveButton("删除", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									new AlertDialog.Builder(MSMainMap.this).setTitle("确定删除")
											.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Every entry with the matching id is removed. i--
													// re-checks the index that shifted down, and number
													// drops by one per removal so onResume keeps
													// indexing the end of the list.
													for (int i = 0; i < userPoiTblArrayList.size(); i++) {
														MSUserPoiTbl p = userPoiTblArrayList.get(i);
														if (poiItem.getTitle().equals(p.getPoiId())) {
															if (p.getPoiFocus() == 1) {
																poiGraphicsOverlay.removeAll();
																isPoiTrack = false;
															}
															userPoiTblArrayList.remove(p);
															number--;
															i--;
														}
													}
													
													// Overlay items are matched by their snippet, the
													// station name shown on the button.
													for (int i = 0; i < poiOverlayItems.size(); i++) {
														if (poiButton.getText().toString().equals(poiOverlayItems.get(i).getSnippet())) {
															poiOverlayItems.remove(poiOverlayItems.get(i));
															i--;
														}
													}
													poiButtonItems.remove(poiButton);
													
													poiOverlay.removeAll();
													mapView.refresh();
													
													// The remaining buttons are taken off and then
													// re-added at the points of the overlay items with
													// the same index, which depends on both lists
													// staying in the same order.
													for (int i = 0; i < poiButtonItems.size(); i++) {
														Button button = poiButtonItems.get(i);
														mapView.removeView(button);
														mapView.refresh();
													}
													
													mapView.removeView(poiButton);
													mapView.refresh();
													
													// The overlay is rebuilt from the remaining items,
													// because items were removed from the list it was
													// built from.
													poiOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_poiblue), mapView);
													poiOverlay.addItem(poiOverlayItems);
													mapView.getOverlays().add(poiOverlay);
													mapView.refresh();
													
													for (int i = 0; i < poiButtonItems.size(); i++) {
														Button button = poiButtonItems.get(i);
														MapView.LayoutParams layoutParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
																		poiOverlayItems.get(i).getPoint(), 43, 60, MapView.LayoutParams.BOTTOM_CENTER);
														mapView.addView(button, layoutParams);
													}
													
												}
											}).setNegativeButton("取消", null).show();
								}
							})
							.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).create();
					dialog.show();
				}
			});
			
			MapView.LayoutParams layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, poiPoint,
					43, 60, MapView.LayoutParams.BOTTOM_CENTER);
			mapView.addView(poiButton, layoutParam);
			poiButtonItems.add(poiButton);
			mapView.refresh();

		}
		// Reset on every resume, so each new station is drawn exactly once.
		isPoi = false; // 仅定位一个点
		Log.v("Q", "resume");
	}

	/**
	 * 点击切换定位
	 * 
	 * @param view
	 */
	public void now(View view) {
		// Toggles location updates. Turning on sets a scan span of locInterval seconds, for
		// example 5 giving 5000 ms; turning off stops updates, removes the blue station line and
		// centres on the last stored location.
		boolean needBlockNext = needBlockNext(view);
		if(!needBlockNext){
			nowButton = (Button) view;
			Log.v("Q", "now");
			if (islocButton == 0 && view != null) {
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true); // 打开GPS
				option.setAddrType("all");
				option.setCoorType("gcj02"); // 返回gcj02坐标系的定位结果
				option.setScanSpan(MSDocument.getInstance().getLocInterval()*1000);
				mLocationClient.setLocOption(option);
				view.setBackgroundResource(R.drawable.locopen);
				islocButton = 1;
				mLocationClient.stop();
				// stop before start makes the new option take effect even if the client was
				// already running.
				mLocationClient.start();
			} else {
				if (poiGraphicsOverlay != null) { // 清空上一次的追踪线
					poiGraphicsOverlay.removeAll();
				}
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true); // 打开GPS
				option.setAddrType("all");
				option.setCoorType("gcj02"); // 返回gcj02坐标系的定位结果
				mLocationClient.setLocOption(option);
				GeoPoint locPoint = MSDocument.getInstance().getLocPoint();
				// The stored location is WGS-84 and must be converted before it is used as a Baidu
				// map centre.
				locPoint = GeoPointConvert.fromWgs84ToBaidu(locPoint);
				MapController mapController = mapView.getController();
				mapController.setCenter(locPoint);
				view.setBackgroundResource(R.drawable.locclose);
				islocButton = 0;
				mLocationClient.stop();
			}
		}
	}

	/**
	 * 实时监控 点击事件
	 * 
	 * @param view
	 */
	public void startmonitor(View view) {
		// Toggles periodic refresh. It needs at least one monitored target; the old markers are
		// removed so the first reply redraws from scratch.
		boolean needBlockNext = needBlockNext(view);
		if(!needBlockNext){
			startmonitorButton = (Button) view;
			isShuaxin = 0;
			if (finaltargetList.size() == 0) {
				WinBase.AlertBox(this, "监控目标为空，无法开启实时监控功能");
			} else {
				if (refresh == 0) {
					if (mOverlay != null) {
						overlayItems.clear();
						mOverlay.removeAll();
						mapView.refresh();
					}
					if (buttonItems != null) {
						for (int i = 0; i < buttonItems.size(); i++) {
							Button button = buttonItems.get(i);
							mapView.removeView(button);
						}
					}
					view.setBackgroundResource(R.drawable.refeshopen);
					refresh = 1;
					startmonitorOpen = true;
					monitorTimer = new Timer();
					// TimerTask.run executes on the timer's own thread. It posts to this Handler,
					// created on the UI thread, so the position request and its handler run on the
					// main thread.
					final Handler myHandler = new Handler(){
						public void handleMessage(Message msg) {
							if(msg.what == 0x1233){
								Communicate.QCGetNewPos(MSDocument.getInstance().getSessionId(), finaltargetList, handler);
							}
						}
					};
					// Delay 0 sends the first request at once, then every monitorInterval seconds,
					// for example 30 giving 30000 ms.
					monitorTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							
							myHandler.sendEmptyMessage(0x1233);
						}
					}, 0, MSDocument.getInstance().getMonitorInterval()*1000);
				} else {
					if (monitorTimer != null) {
						monitorTimer.cancel();
					}
					view.setBackgroundResource(R.drawable.refeshclose);
					refresh = 0;
					startmonitorOpen = false;
				}
			}
		}
	}

	/**
	 * 显示、隐藏监控列表
	 * @param v 
	 */
	public void monitorlist(View v) {
		// Toggles the list panel. Opening it fills group names, builds a CarDetail row per target
		// with a reply, adds placeholder rows for the rest, then sorts.
		if(searchBlockContainer.getVisibility() == View.VISIBLE){
			gonSearchBlock(null);
		}else{
			if (finaltargetList.size() != 0) {
				searchBlockContainer.setVisibility(View.VISIBLE);
				translateAnimation(searchBlockContainer , true, v);
				for (int i = 0; i < finaltargetList.size(); i++) {
					for (int j = 0; j < targetGroupArrayList.size(); j++) {
						if (targetGroupArrayList.get(j).getId()
								.equals(finaltargetList.get(i).getGid())) {
							finaltargetList.get(i).setGroupname(
									targetGroupArrayList.get(j).getName());
						}
					}
				}
				
				long distance;
				monitorCars.clear();
				for (int i = 0; i < searchTargetList.size(); i++) { // 遍历搜索结果，为CarDetail填充车辆数据
					SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String gtime1 = format1.format(searchTargetList.get(i).getCurrentPos().getgTime());
					Target temptarget = searchTargetList.get(i);
					GpsPosition currentPos = temptarget.getCurrentPos();
					CarDetail car=new CarDetail();
					car.setName(temptarget.getUname());
					car.setSimno(temptarget.getSimno());
					car.setGtime(gtime1);
					car.setStarnum(currentPos.getStarNum());
					// Speed divided by 100.0 keeps decimals, for example 4550 giving "45.5千米/小时".
					car.setSpeed(currentPos.getSpeed()/100.0+"千米/小时");
					car.setGroup(temptarget.getGroupname());
					car.setStatus(temptarget.getStatus());
					car.setDevno(temptarget.getDevno());
					
					GeoPoint position1 = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(currentPos.getLatitude(),currentPos.getLongitude()));
					GeoPoint position2 = MSDocument.getInstance().getLocPoint(); // 获得自己定位的位置信息
					position2 = GeoPointConvert.fromWgs84ToBaidu(position2);
					// Distance from the user's own location to the vehicle, both in Baidu
					// coordinates, rounded to a whole number; for example 1234.6 becomes 1235.
					double tempDistance = DistanceUtil.getDistance(position1, position2);
					distance = Math.round(tempDistance);
					car.setDistance(distance);
					car.setCurrentBDPosition(position1);
					monitorCars.add(car); // 将新数据添加入CarDetail中
				}
				// Targets without a reply still get a row marked "未获取". Distance 999999999 and
				// point (0,0) let the click handler recognise a row with no position.
				for (int i = 0; i < finaltargetList.size(); i++) { // 遍历监控列表中的车辆，但数据库未返回的，为CarDetail填充 "未获取"
					Target target = finaltargetList.get(i);
					boolean exist = false;
					for(int k = 0 ; k < searchTargetList.size() ; k++){
						Target target2 = searchTargetList.get(k);
						if(target.getId().equals(target2.getId())){
							exist = true;
							break;
						}
					}
					if(!exist){
						CarDetail car = new CarDetail();
						car.setName(target.getUname());
						car.setSimno(target.getSimno());
						car.setGtime("未获取");
						car.setStarnum("未获取");
						car.setSpeed("未获取");
						car.setGroup(target.getGroupname());
						car.setStatus("未获取");
						car.setDistance(999999999L);
						car.setCurrentBDPosition(new GeoPoint(0,0));
						monitorCars.add(car);
					}
				}
				Collections.sort(monitorCars);
				adapter.notifyDataSetChanged();
			}else{ // 当finaltargetList={}为空时的显示
				WinBase.AlertBox(this, "监控列表为空");
			}
		}
	}
	
	/**
	 * 监控列表打开，关闭的动画特效
	 * @param view
	 * @param isShow
	 * @param eventView 列表关闭后要执行的事件View
	 */
	public void translateAnimation(final View view,final boolean isShow ,final View eventView){
		Animation animation;
		if(isShow){
			// Showing slides up from one panel height below to its place; hiding slides down by
			// the same height. fillAfter false returns the view to its layout position, and
			// visibility alone decides what remains.
			animation = new TranslateAnimation(0, 0, getSearchBlockHeight(), 0);
		}else{
			animation = new TranslateAnimation(0, 0, 0, getSearchBlockHeight());
		}
		animation.setFillAfter(false);
		animation.setDuration(300); 
		view.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				if(isShow){
					view.setVisibility(View.VISIBLE);
				}else{
					view.setVisibility(View.GONE);
					// The deferred action runs only after the panel is GONE, so a button pressed
					// while the list was open acts on a clear screen.
					chooseEventHandler(eventView); // 监控列表消失后，执行传过来的事件
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});
	}
	
	/**
	 * Replays the toolbar action whose press was held back by needBlockNext, matched by the view's
	 * id. Unknown ids and null are ignored.
	 */
	protected void chooseEventHandler(View eventView) {
		if(eventView != null){
			if(eventView.getId() == R.id.locationCarList){
				targetSelect(eventView);
			}else if(eventView.getId() == R.id.menu){
				showit(eventView);
			}else if(eventView.getId() == R.id.monitor){
				startmonitor(eventView);
			}else if(eventView.getId() == R.id.baidulocbutton){
				now(eventView);
			}else if(eventView.getId() == R.id.monitorlist){ // 以下相当于 软件右上角三个按钮事件
				monitorlist(eventView);
			}else if(eventView.getId() == R.id.showNearCar){ // 显示周边车辆
				nearmonitor(eventView);
			}else if(eventView.getId() == R.id.setting){ // 设置界面
				outsidesetting(eventView);
			}
		}
	}

	/**
	 * 展示目前所有车辆，可根据返回的车辆集合，显示相应车辆位置
	 * 
	 * @param details
	 *            要显示的车辆集合
	 */
	public void showCarDetailDialog(final List<CarDetail> details) {
		// Dialog version of the monitoring list, with its own checked and filtered lists. Delete
		// and click behave as in initMonitoringBlock.
		final List<CarDetail> checkedList = new LinkedList<CarDetail>();
		final List<CarDetail> searchResults=new LinkedList<CarDetail>();
		
		final DetailAdapter adapter=new DetailAdapter(this,details, checkedList);
		
		View contentView=LayoutInflater.from(this)
				.inflate(R.layout.mainmap_dialog_detail_layout, null);
		final AlertDialog dialog=new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).create();
		dialog.setView(contentView);
		dialog.setCancelable(false);
		dialog.show();
		
		// The dialog window is resized after show(), taking full width and two thirds of the
		// screen height.
		dialog.getWindow().setLayout(LayoutParams.FILL_PARENT,getDialogHeight());
		final EditText edit=(EditText) contentView.findViewById(R.id.mainMap_dialog_Edit);
		
		// 添加监听事件
		edit.addTextChangedListener(new TextWatcher(){
			/**
			 * 改变之前的数据
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			/***
			 * 改变时的数据
			 */
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ("".equals(s.toString().trim())) {
					searchResults.clear();
					adapter.setData(details);
				} else {
					searchResults.clear();
					selectTarget(details,searchResults,s.toString().trim());
					adapter.setData(searchResults);
				}
			}

			/**
			 * 改变之后的数据
			 */
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		
		Button button=(Button) contentView.findViewById(R.id.mainMap_dialog_positiveButton);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing clears the selection, so nothing stays checked if the dialog is reopened
				// on the same list.
				checkedList.clear();
				dialog.dismiss();
			}
		});
		Button deleteButton=(Button)contentView.findViewById(R.id.mainMap_dialog_delete);
		deleteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				details.removeAll(checkedList);
				searchResults.removeAll(checkedList);
				adapter.notifyDataSetChanged();
				for(int i=0;i<checkedList.size();i++){
					for(int k=0;k<searchTargetList.size();k++){
						if(searchTargetList.get(k).getUname().equals(checkedList.get(i).getName())){
							searchTargetList.remove(k);
							break;
						}
					}
					for(int k=0;k<NodeData.getselectedList().size();k++){
						if(NodeData.getselectedList().get(k).getNodeName().equals(checkedList.get(i).getName())){
							NodeData.getselectedList().remove(k);
							break;
						}
					}
					for(int k=0;k<finaltargetList.size();k++){
						if(finaltargetList.get(k).getUname().equals(checkedList.get(i).getName())){
							finaltargetList.remove(k);
							break;
						}
					}
					for(int k=0;k<buttonItems.size();k++){
						if(buttonItems.get(k).getText().toString().equals(checkedList.get(i).getName())){
							mapView.removeView(buttonItems.get(k));
						}
					}
					if(lastTarget!=null && lastTarget.getUname().equals(checkedList.get(i).getName())){
						clearAttatchLinde();
					}
				}
				// The shared target lists were changed above, so positions are re-requested and
				// handler redraws the map.
				Communicate.QCGetNewPos(MSDocument.getInstance().getSessionId(), finaltargetList, handler);
				checkedList.clear();
				if(searchResults.size() == 0){
					edit.setText("");
				}
				if(finaltargetList.size()==0){
					dialog.dismiss();
				}
			} 
		});
		ListView listView=(ListView) contentView.findViewById(R.id.mainMap_dialog_listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(searchResults.size()==0){
					GeoPoint currentBDPoint = details.get(position).getCurrentBDPosition();
					if(currentBDPoint.getLatitudeE6() == 0 && currentBDPoint.getLongitudeE6() == 0){
						Toast.makeText(getApplicationContext(), details.get(position).getName() + " 未获取到位置信息",Toast.LENGTH_SHORT).show();
						return;
					}
					mapView.getController().setCenter(currentBDPoint);
				}else{
					GeoPoint currentBDPoint = searchResults.get(position).getCurrentBDPosition();
					if(currentBDPoint.getLatitudeE6() == 0 && currentBDPoint.getLongitudeE6() == 0){
						Toast.makeText(getApplicationContext(), searchResults.get(position).getName() + " 未获取到位置信息",Toast.LENGTH_SHORT).show();
						return;
					}
					mapView.getController().setCenter(currentBDPoint);
					searchResults.clear();
				}
				dialog.dismiss();
			}
			
		});
	}
	
	/**
	 * 根据输入内容检索选择的车辆的方法
	 * @param totalList 来源：监控车辆的集合(未经搜索)
	 * @param searchList 去向：准备填入的集合(搜索)
	 * @param content 依据：关键词
	 * @return
	 */
	public List<CarDetail> selectTarget(List<CarDetail> totalList , List<CarDetail> searchList , String content){
		 // Case-insensitive substring match on the car name; for example, "ab1" matches "XAB12".
		 // Matches are appended to searchList, which is also returned.
		 for(int i=0;i<totalList.size();i++){
			boolean fit=totalList.get(i).getName().toUpperCase(Locale.CHINA).contains(content.trim().toUpperCase(Locale.CHINESE));
			if(fit){
				searchList.add(totalList.get(i));
			}
		}
		return searchList;
	}
	
	/**
	 * 获取弹出框的高度
	 * @return
	 */
    public int getDialogHeight(){
    	DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
    	// For example, 1920 pixels gives 1280.
    	return outMetrics.heightPixels*2/3;
    }
	
    /**
     * 检查是否有软件更新
     */
	private ProgressDialog pd_updata; // 软件更新提示框
	private void autoUpdate() {
		 QCAutoUpdate update = new QCAutoUpdate(this,updateHandler,"http://203.0.113.10/mobileapp/Android_MobileSentry.apk");
		 update.start();
		 pd_updata = new ProgressDialog(this);
		 pd_updata.setTitle("软件更新");
		 pd_updata.setMessage("正在获取更新包...");
		 pd_updata.setCancelable(false);
		 pd_updata.show();
	}
	
	/**
	 * what == 0 means the update started normally. Any other value shows the failure text passed
	 * in msg.obj.
	 */
	private Handler updateHandler = new Handler() { // 软件更新回调函数
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd_updata.dismiss();
			if (msg.what != 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MSMainMap.this);
				builder.setMessage("更新失败！" + (String) msg.obj);
				builder.setTitle("软件更新");
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				builder.create().show(); 
			}
		}
	};
	
	  /**
     * 控制界面上面板的显隐
     */
    public void showit(View view) {
		boolean needBlockNext = needBlockNext(view);
		if(!needBlockNext){
			// currentState is set to 0 while the menu is shown. ItemClickEvent sets it to 1 on
			// dismiss.
			myMenu.showAtLocation(findViewById(R.id.layout), Gravity.TOP, 0, 0);
			Log.e("isShowing:",myMenu.isShowing()+"");
			myMenu.currentState=0;
		}
	}
    
    /**
     * 如果此时存在可关闭的区域，则先关闭它们再进行后续操作
     * @param view 用来控制关闭监控列表后，再执行后续事件
     * @return
     */
	private boolean needBlockNext(View view) {
		// Returns true and starts hiding the list panel when it is visible, passing view along so
		// the action is replayed afterwards. Callers go on only when it returns false.
		boolean needBlockNext = false;
		if(searchBlockContainer != null && searchBlockContainer.getVisibility() == View.VISIBLE){
			gonSearchBlock(view);
			needBlockNext = true;
		}
		return needBlockNext;
	}
    
    public void mapResetRotation(View view) { // 地图旋转角度复位
    	MapController mapController = mapView.getController();
		mapController.setRotation(0);
	}
    
    public void mapResetOverlooking(View view) { // 地图俯视角复位
		MapController mapController = mapView.getController();
		mapController.setOverlooking(0);
	}
    
    public void satelliteMap(View view){ // 切换卫星地图
    	mapView.setSatellite(true);
    }
    
    public void normalMap(View view){ // 切换普通地图
    	mapView.setSatellite(false);
    }
    
	/**
	 * 调整地图尺度适应点
	 * @param point1
	 * @param point2
	 */
	public void zoomToSpan(GeoPoint point1, GeoPoint point2) {
		// Fits the map to the box around both points and centres it. Example: (30000000,
		// 120000000) and (30010000, 120020000) give spans 10000 and 20000 and centre (30005000,
		// 120010000). Equal points leave the map as it is.
		int lantitudeSapn, longitudeSpan;
		int maxLatitude, maxLongitude, minLatitude, minLongitude;

		if (point1.getLatitudeE6() > point2.getLatitudeE6()) { // point1纬度高
			maxLatitude = point1.getLatitudeE6();
		} else {
			maxLatitude = point2.getLatitudeE6(); // point2纬度高
		}
		if (point1.getLatitudeE6() < point2.getLatitudeE6()) { // point1纬度低
			minLatitude = point1.getLatitudeE6();
		} else {
			minLatitude = point2.getLatitudeE6(); // point2纬度低
		}

		if (point1.getLongitudeE6() > point2.getLongitudeE6()) { // point1经度高
			maxLongitude = point1.getLongitudeE6();
		} else {
			maxLongitude = point2.getLongitudeE6(); // point2经度高
		}
		if (point1.getLongitudeE6() < point2.getLongitudeE6()) { // point1经度低
			minLongitude = point1.getLongitudeE6();
		} else {
			minLongitude = point2.getLongitudeE6();
		}

		lantitudeSapn = maxLatitude - minLatitude;
		longitudeSpan = maxLongitude - minLongitude;
		if (lantitudeSapn > 0 || longitudeSpan > 0) {
			mapView.getController().zoomToSpan(lantitudeSapn, longitudeSpan);
			mapView.getController().setCenter(new GeoPoint(lantitudeSapn / 2 + minLatitude, longitudeSpan / 2 + minLongitude));
		}
	}
	
	/**
	 * 显示物体与目标点连线方法，并且显示目标名字
	 */
	public void attachmentTrack2(Target target) {
		// Checks the user's location, then the focus point, then the tracking location point, and
		// shows the first one that is missing.
		if(MSDocument.getInstance().getLocPoint()==null){
			WinBase.AlertBox(this, "获取不到当前定位信息！");
		}else if(focusPoint==null){
			WinBase.AlertBox(this, "请选择焦点车辆");
		}else if(locTrackPoint==null){
			WinBase.AlertBox(this, "当前定位点为空");
		}else{
			if (graphicsOverlay != null) { // 清空上一次的追踪线
				graphicsOverlay.removeAll();
				mapView.refresh();
			}
			// isTrack follows the target's focus, so removing focus also stops the listener and
			// handlers from redrawing the line.
			isTrack = target.getFocus() == 1; // 有焦点车辆时连线随定位与刷新更新
			if(target.getFocus() == 1){
				trackList.clear();
				trackList.add(focusPoint);
				trackList.add(locTrackPoint);
				drawLine(trackList);
				focusTextView.setText("当前焦点目标为："+target.getUname());
				zoomToSpan(focusPoint,locTrackPoint);
			}else{
				focusTextView.setText("");
			}
		}
	}
	
	/**
	 * 连线追踪
	 * 显示物体与目标点连线方法
	 * @param view
	 */
	public void attachmentTrack(View view) {
			// Turning tracking on needs a focus vehicle among those with a reply and a known own
			// location. It then draws the line between focusPoint and locTrackPoint.
			if (isTrackButton == 0) { // 切换到连线状态
				Boolean selectFocus = false;
				for(int k = 0 ; k < searchTargetList.size() ; k++){
					Target target = searchTargetList.get(k);
					if(target.getFocus() == 1){
						selectFocus = true;
					}
				}
				if(!selectFocus){
					WinBase.AlertBox(this, "请先选择焦点车辆");
					return;
				}
				if(MSDocument.getInstance().getLocPoint()==null){
					WinBase.AlertBox(this, "请先开启定位");
					return;
				}
				isTrack = true;
				if (graphicsOverlay != null) { //清空上一次的追踪线
					graphicsOverlay.removeAll();
				}
				trackList.clear();
				trackList.add(focusPoint);
				trackList.add(locTrackPoint);
				drawLine(trackList);
				Log.v("Q", "NIMA");
				isTrackButton = 1;
			}else{ // 切换到未连线状态
				if (graphicsOverlay != null) {
					graphicsOverlay.removeAll();
					mapView.refresh();
				}
				isTrackButton = 0;
				isTrack = false;
			}
	}

	/**
	 * The user's latest location in Baidu coordinates. It is set by the location listener and by
	 * attatchLine and is the second end of both tracking lines.
	 */
	GeoPoint locTrackPoint;
	
	/**
	 * 显示站点列表，单击定位站点，长按与站点连线
	 * @param view
	 */
	public void poiInfo(View view) {
		// Lists the stations added this session. Tapping a row centres the map on that station; a
		// long press draws a blue line from it to the user's location.
		if(userPoiTblArrayList.size() != 0){
			LinearLayout linearLayoutMain = new LinearLayout(this);
			linearLayoutMain.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	        linearLayoutMain.setBackgroundColor(Color.WHITE);
	           
	        ListView list = new ListView(this);
	        list.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	        
	        List<Map<String, String>> poiNameList = new ArrayList<Map<String,String>>();
	        // Rows are built in userPoiTblArrayList order, so a clicked row's position indexes
	        // that list directly.
	        for(int i = 0 ; i < userPoiTblArrayList.size() ; i++){
		        Map<String,String> poiNameMap = new HashMap<String,String>();
		        poiNameMap.put("name", userPoiTblArrayList.get(i).getPoiName().toString());
		        poiNameList.add(poiNameMap);
	        }
	        
	        SimpleAdapter adapter = new SimpleAdapter(this, poiNameList, R.layout.poilistview, new String[]{"name"}, new int[]{R.id.poiName});
	        list.setAdapter(adapter);    
	        linearLayoutMain.addView(list);
	        
	        final AlertDialog dialogOut =new AlertDialog.Builder(this)
		        .setTitle("站点目标")
		        .setView(linearLayoutMain)
	    	    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	    	     public void onClick(DialogInterface dialog, int which) {
	    	      dialog.cancel();
	    	     }
	    	    }).create();
	        dialogOut.setCanceledOnTouchOutside(false);
	        dialogOut.show();
	        
	        list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MSUserPoiTbl u = userPoiTblArrayList.get(position);
					int x = u.getLatitude();
					int y = u.getLongitude();
					GeoPoint nowWgsPoint = new GeoPoint(x,y);
					GeoPoint nowPoint = CoordinateConvert.fromWgs84ToBaidu(nowWgsPoint);
					MapController mapController = mapView.getController();
					mapController.setCenter(nowPoint);
					dialogOut.cancel();
				}
	        });
	        
	        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					AlertDialog dialog = new AlertDialog.Builder(MSMainMap.this).setTitle("站点目标").setMessage("确定和该站点进行连线？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									GeoPoint locationPoint = MSDocument.getInstance().getLocPoint();
									if (MSDocument.getInstance().getLocPoint() != null) {
										isPoiTrack = true;
										// Only the chosen station keeps focus 1. The station
										// delete in onResume checks this flag to remove the blue
										// line.
										for(int k = 0 ; k < userPoiTblArrayList.size() ; k++){
											userPoiTblArrayList.get(k).setPoiFocus(0);
										}
										userPoiTblArrayList.get(position).setPoiFocus(1);
										int x = userPoiTblArrayList.get(position).getLatitude();
										int y = userPoiTblArrayList.get(position).getLongitude();
										GeoPoint nowFocusWgsPoint = new GeoPoint(x, y);
										GeoPoint nowFocusPoint = CoordinateConvert.fromWgs84ToBaidu(nowFocusWgsPoint);
										userPoiFocusPoint = nowFocusPoint;
										poiTrackList.clear();
										poiTrackList.add(userPoiFocusPoint);
										// isPoiTrack set above makes the location listener redraw
										// this line on every new fix.
										poiTrackList.add(locTrackPoint);
										drawLineBlue(poiTrackList);
										dialogOut.cancel();
									} else {
										WinBase.AlertBox(MSMainMap.this, "请先开启定位");
										dialogOut.cancel();
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).create();
					dialog.show();
					return true;
				}
			});
		}else{
			WinBase.AlertBox(this, "站点信息为空");
		}
	}
	
	/**
	 * Shows or hides vehicles around the user, or around a long-pressed point. The previous nearby
	 * markers are removed first.
	 */
	public void nearmonitor(View v) { // 显示周边车辆点击事件
		boolean needBlockNext = needBlockNext(v);
		if(!needBlockNext){
			if (MSDocument.getInstance().getLocPoint() == null) {
				WinBase.AlertBox(this, "暂时未获取到当前位置");
			} else {
				removeNearButton(v);
				if(v != null){
					nearButton = (Button) v;
				}
				if (isNearClick == 0) {
					Toast.makeText(this, "正在加载...", Toast.LENGTH_LONG).show();
					if (!isDialogFun) {
						isNearClick = 1;
					}
					if (v != null) {
						v.setBackgroundResource(R.drawable.neararea1);
					}
					ArrayList<Target> tempTargets = new ArrayList<Target>();
					String groupId = MSDocument.getInstance().getGroupId();
					int size = MSDocument.getInstance().getTargetList().size();
					System.out.println(size);
					// For that exact group id every target is requested; for any other id, only
					// targets whose gid contains it.
					if ("111111".equals(groupId)) {
						Communicate.QCGetNewPos(MSDocument.getInstance().getSessionId(), targetList, allTargetHandler);
					} else if (!"111111".equals(groupId)) {
						for (int i = 0; i < targetList.size(); i++) {
							Target target = targetList.get(i);
							if (target.getGid().contains(groupId)) {
								tempTargets.add(target);
							}
						}
						Communicate.QCGetNewPos(MSDocument.getInstance().getSessionId(), tempTargets, allTargetHandler);
					}
				} else {
					// Second press: the nearby buttons are removed and the toggle returns to 0,
					// unless the search came from the long-press dialog.
					removeNearButton(v);
					if (!isDialogFun) {
						isNearClick = 0;
					}
				}
			}
		}
	}

	/**
	 * The buttons leave the map view but stay in nearButtonItems. With a view passed in, its image
	 * returns to the off state.
	 */
	private void removeNearButton(View v){
		if(nearOverlay != null && nearOverlay.getAllItem() != null && nearOverlay.size() != 0){
			nearOverlayItems.clear();
			nearOverlay.removeAll();
			mapView.refresh();
		}
		if(nearButtonItems != null){
			for (int i = 0; i < nearButtonItems.size(); i++) {
				Button button = nearButtonItems.get(i);
				mapView.removeView(button);
			}
		}
		if(v != null){
			v.setBackgroundResource(R.drawable.neararea);
		}
	}
	
	/**
	 * 显示周边车辆的回调函数
	 */
	@SuppressLint("HandlerLeak")
	private Handler allTargetHandler = new Handler() {
		// Handles the reply for the nearby search. It reads the positions from MSDocument, keeps
		// those closer than getNearArea() to the centre point and draws a marker and a button for
		// each.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) { // 更新地图显示
				if (nearOverlay != null&& nearOverlay.getAllItem() != null && nearOverlay.size() != 0) { // 清空覆盖层
					nearOverlayItems.clear();
					nearOverlay.removeAll();
					mapView.refresh();
				}
				if (nearButtonItems != null) { // 清空车辆点标识
					for (int i = 0; i < nearButtonItems.size(); i++) {
						Button button = nearButtonItems.get(i);
						mapView.removeView(button);
					}
				}
				nearOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_markb), mapView);
				List<GpsPosition> gpsPositions = MSDocument.getInstance().getGpsPositions();
				List<GpsPosition> nearGpsPositions = new ArrayList<GpsPosition>();
				final GeoPoint locGeoPoint = GeoPointConvert.fromWgs84ToBaidu(MSDocument.getInstance().getLocPoint());
				if(locGeoPoint == null){
					WinBase.AlertBox(MSMainMap.this, "暂时未获取到当前位置");
					return;
				}else if(gpsPositions.size() == 0){
					WinBase.AlertBox(MSMainMap.this, "无定位数据或目标");
					return;
				}else{
					GeoPoint centerPoint = null;
					if (isDialogFun) {
						// The long-click point is already in Baidu coordinates, because the map
						// touch callback supplied it.
						centerPoint = MSDocument.getInstance().getGeoPointOnMapLongClick();// 中心区域点为点击的地理点
					} else {
						centerPoint = GeoPointConvert.fromWgs84ToBaidu(MSDocument.getInstance().getLocPoint());// 默认中心区域点为自身位置
					}
					
					for (int i = 0; i < gpsPositions.size(); i++) {
						GpsPosition temPosition = gpsPositions.get(i);
						GeoPoint temWgsPoint= new GeoPoint(temPosition.getLatitude(), temPosition.getLongitude());
						GeoPoint temBaiduPoint = CoordinateConvert.fromWgs84ToBaidu(temWgsPoint);
						// Distance between two Baidu-coordinate points. The filter uses strict
						// less-than, so a vehicle exactly at the limit is left out.
						double tempDistance = DistanceUtil.getDistance(centerPoint, temBaiduPoint);
						if (tempDistance < MSDocument.getInstance().getNearArea()) { // 筛选出周边车辆
							nearGpsPositions.add(temPosition);
						}
					}
					if (nearGpsPositions.size() == 0) {
						WinBase.AlertBox(MSMainMap.this, "附近没有车辆");
						return;
					}
					// Each nearby position is matched to its target by id, and that target's
					// current position is updated as well.
					for (int i = 0; i < targetList.size(); i++) { // 添加经度纬度
						for (int j = 0; j < nearGpsPositions.size(); j++) {
							if (targetList.get(i).getId().equals(nearGpsPositions.get(j).getID())) {
								GpsPosition gp = nearGpsPositions.get(j);
								targetList.get(i).setCurrentPos(gp); // 设置新的位置信息
								GeoPoint tempGeoPoint = new GeoPoint(gp.getLatitude(), gp.getLongitude());
								final GeoPoint targetPoint = CoordinateConvert.fromWgs84ToBaidu(tempGeoPoint);
								OverlayItem targetItem = new OverlayItem(targetPoint, targetList.get(i).getUname(), "");
								targetItem.setMarker(getResources().getDrawable(R.drawable.icon_markb));
								nearOverlayItems.add(targetItem);
								Button targetFun = new Button(MSMainMap.this);
								SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								final String gtime = format1.format(nearGpsPositions.get(j).getgTime());
								targetFun.setText(targetList.get(i).getUname());
								// The target is stored as the button tag, so the click handler
								// reads it back instead of capturing a loop variable.
								targetFun.setTag(targetList.get(i));
								targetFun.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Target target = (Target) v.getTag();
										showDetail(target);
										Toast.makeText(MSMainMap.this, gtime, Toast.LENGTH_SHORT).show();
									}
								});
								targetFun.setOnLongClickListener(new OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										naviGation(locGeoPoint, targetPoint);
										return true;
									}
								});
								MapView.LayoutParams layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
												targetPoint, 43, 60, MapView.LayoutParams.BOTTOM_CENTER);
								mapView.addView(targetFun, layoutParam);
								nearButtonItems.add(targetFun);
							}
						}
					}
					nearOverlay.addItem(nearOverlayItems);
					mapView.getOverlays().add(nearOverlay);
					mapView.refresh();
				}
			} else { // ERROR
				String error = msg.getData().getString("error");
				WinBase.AlertBox(MSMainMap.this, error);
			}
			// Resets the long-press mode, so the next toolbar-driven search measures from the
			// user's location again.
			isDialogFun = false;
		}
	};

	/**
	 * 打开设置界面
	 * @param v
	 */
	public void outsidesetting(View v){
		
		boolean needBlockNext = needBlockNext(v);
		if(!needBlockNext){
			// If the list panel was open, chooseEventHandler opens settings after it closes.
			Intent i = new Intent(MSMainMap.this, MSSetting.class);
			startActivity(i);
		}
	}
	
	/**
	 * 画折线
	 * 
	 * @param locGp 所要连接的点集合
	 */
	protected void drawLine(List<GeoPoint> locGp) {
		// Draws a red polyline with alpha 150 and width 5 through the given points, in order. One
		// graphicsOverlay is created lazily and added to the map once; callers clear it before
		// redrawing.
		Geometry lineGeometry = new Geometry(); // 设置坐标点
		GeoPoint[] linePoint = new GeoPoint[locGp.size()];
		for (int i = 0; i < locGp.size(); i++) {
			linePoint[i] = locGp.get(i);
		}
		lineGeometry.setPolyLine(linePoint);
		Symbol lineSymbol = new Symbol(); // 设定样式
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 255;
		lineColor.green = 0;
		lineColor.blue = 0;
		lineColor.alpha = 150;
		lineSymbol.setLineSymbol(lineColor, 5);
		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol); // 生成Graphic对象
		if (graphicsOverlay == null) {
			graphicsOverlay = new GraphicsOverlay(mapView);
			mapView.getOverlays().add(graphicsOverlay);
		}
		graphicsOverlay.setData(lineGraphic);
		mapView.refresh(); // 添加在MapView中
	}
	
	/**
	 * Same as drawLine but blue, on its own poiGraphicsOverlay, so the station line and the
	 * vehicle line can be cleared independently.
	 */
	protected void drawLineBlue(List<GeoPoint> locGp) {
		Geometry lineGeometry = new Geometry(); // 设置坐标点
		GeoPoint[] linePoint = new GeoPoint[locGp.size()];
		for (int i = 0; i < locGp.size(); i++) {
			linePoint[i] = locGp.get(i);
		}
		lineGeometry.setPolyLine(linePoint);
		Symbol lineSymbol = new Symbol(); // 设定样式
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 0;
		lineColor.green = 0;
		lineColor.blue = 255;
		lineColor.alpha = 150;
		lineSymbol.setLineSymbol(lineColor, 5);
		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol); // 生成Graphic对象
		if (poiGraphicsOverlay == null) {
			poiGraphicsOverlay = new GraphicsOverlay(mapView);
			mapView.getOverlays().add(poiGraphicsOverlay);
		}
		poiGraphicsOverlay.setData(lineGraphic);
		mapView.refresh(); // 添加在MapView中
	}

	public class ItemClickEvent implements AdapterView.OnItemClickListener {
		/**
		 * Dispatches on the tapped item's label within the current title page, so each label here
		 * must match its entry in init exactly, including spaces such as "设 置".
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			Toast.makeText(
					MSMainMap.this,
					"Menu: "
							+ titles.get(myMenu.getTitleIndex())
							+ " Item: "
							+ item_names.get(myMenu.getTitleIndex()).get(
									position), Toast.LENGTH_SHORT).show();

			if (item_names.get(myMenu.getTitleIndex()).get(position).equals("历史轨迹")) {
				Intent i = new Intent(MSMainMap.this, HistoryTreeListViewAcitvity.class);
				i.putExtra("history", true);
				startActivity(i);
			}else if (item_names.get(myMenu.getTitleIndex()).get(position).equals("设 置")) {
				Intent intent = new Intent(MSMainMap.this, MSSetting.class);
				startActivity(intent);
			}else if (item_names.get(myMenu.getTitleIndex()).get(position).equals("清 空")) {
				MSMainMap.this.go(parent);
			}else if (item_names.get(myMenu.getTitleIndex()).get(position).equals("离线地图")) {
				Intent intent = new Intent(MSMainMap.this, MSOfflineMapActivity.class);
				startActivity(intent);
			}else if (item_names.get(myMenu.getTitleIndex()).get(position).equals("连线追踪")) {
				MSMainMap.this.attachmentTrack(parent);
			}else if (item_names.get(myMenu.getTitleIndex()).get(position).equals("POI列表")) {
				// The station list opens only if the user has station groups. Request code 2
				// brings the chosen station back through onActivityResult.
				if(MSDocument.getInstance().getUserPoiGroupList() == null || MSDocument.getInstance().getUserPoiGroupList().size() == 0){
					WinBase.AlertBox(MSMainMap.this, "无站点存在");
					return;
				}else{
					Intent i = new Intent(MSMainMap.this, MSUserPoiExpandableList.class);
					startActivityForResult(i, 2);
				}
			}else if (item_names.get(myMenu.getTitleIndex()).get(position).equals("POI详情")) {
				MSMainMap.this.poiInfo(parent);
			}else if (item_names.get(myMenu.getTitleIndex()).get(position).equals("路线导航")) {
				Intent intent = new Intent(MSMainMap.this, MSSelectRoutePoint.class);
				startActivity(intent);
			}
			else if (item_names.get(myMenu.getTitleIndex()).get(position).equals("软件更新")) {
				new GetVersion(MSMainMap.this, 1).getNewVersion();
			}else if (item_names.get(myMenu.getTitleIndex()).get(position).equals("平面复位")) {
				MSMainMap.this.mapResetRotation(parent);
			}else if (item_names.get(myMenu.getTitleIndex()).get(position).equals("空间复位")) {
				MSMainMap.this.mapResetOverlooking(parent);
			}
			else if (titles.get(myMenu.getTitleIndex()).equals("地图操作")&& item_names.get(myMenu.getTitleIndex()).get(position).equals("普通图")) {
				MSMainMap.this.normalMap(parent);
			}else if (titles.get(myMenu.getTitleIndex()).equals("地图操作")&& item_names.get(myMenu.getTitleIndex()).get(position).equals("卫星图")) {
				MSMainMap.this.satelliteMap(parent);
			}
			myMenu.dismiss();
			myMenu.currentState = 1;
			Log.e("MenuState:", "dismissing");
		}
	}

	/**
	 * 调用百度地图进行导航
	 * @param point1 起点
	 * @param point2 终点
	 */
	public void naviGation(GeoPoint point1, GeoPoint point2) {
		// Both points must be in Baidu coordinates. If the Baidu Map app is missing or too old,
		// the SDK throws, and the user is offered a download.
		if(point1 != null && point2 != null){
			NaviPara para = new NaviPara();
			para.startPoint = point1;
			para.startName = "从这里开始";
			para.endPoint = point2;
			para.endName = "到这里结束";
			try {
				BaiduMapNavigation.openBaiduMapNavi(para, this);
			} catch (BaiduMapAppNotSupportNaviException e) {
				e.printStackTrace();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						BaiduMapNavigation.GetLatestBaiduMapApp(MSMainMap.this);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show(); 
			}
		}else{
			Toast.makeText(this, "请先选择起点或终点", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch the activity receives outside its child views hides the list panel.
		gonSearchBlock(null); // 点击地图以外区域时隐藏监控列表
		return super.onTouchEvent(event);
	}
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix is received as GCJ-02 degrees and scaled to microdegrees, for example 30.27
			// giving 30270000. It is converted to WGS-84 for storage in MSDocument and to Baidu
			// coordinates for drawing.
			if(location !=null ){
				System.out.println("location.getTime()" + location.getTime());
			}
			// The old location marker is removed and a new overlay is added for each fix.
			if (locOverlay != null && locOverlay.getAllItem() != null && locOverlay.size() != 0) { // 清空覆盖层
				locOverlay.removeAll();
				mapView.refresh();
			}
			locOverlay = new MyOverlay(getResources().getDrawable(R.drawable.nav_turn_via_1), mapView);
			if (location != null) {
				double longitude = location.getLongitude();
				double latitude = location.getLatitude();
				Log.v("Q", longitude + "");
				GeoPoint locPoint = new GeoPoint((int) (latitude * 1e6),(int) (longitude * 1e6)); // 返回的为GCJ02坐标系的坐标值	
				GeoPoint locPoint_wgs = GeoPointConvert.fromGCJ02ToWgs84(locPoint);
				locPoint = GeoPointConvert.fromGCJ02ToBaidu(locPoint);
				// The first fix centres the map at zoom 15. Later fixes leave the view where the
				// user moved it.
				if(isFirstShow == 0){
					MapController mapController = mapView.getController();
					mapController.setCenter(locPoint);
					mapController.setZoom(15);
					isFirstShow = 1;
				}
				// Both tracking lines are redrawn to the new position when they are on.
				locTrackPoint = locPoint;
				if(isTrack){
					if (graphicsOverlay != null) { // 清空上一次的追踪线
						graphicsOverlay.removeAll();
					}
					trackList.clear();
					trackList.add(focusPoint);
					trackList.add(locPoint);
					drawLine(trackList);
				}
				if(isPoiTrack){
					if (poiGraphicsOverlay != null) { 
						poiGraphicsOverlay.removeAll();
					}
					poiTrackList.clear();
					poiTrackList.add(userPoiFocusPoint);
					poiTrackList.add(locTrackPoint);
					drawLineBlue(poiTrackList);
				}
				MSDocument.getInstance().setLocPoint(locPoint_wgs); // 修正自身位置的值存入数据层保存
				locItem = new OverlayItem(locPoint, null, null);
				locItem.setMarker(getResources().getDrawable(R.drawable.icon_loc4));
				locOverlay.addItem(locItem);
				mapView.getOverlays().add(locOverlay);
				mapView.refresh();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/**
	 * Runs on a background thread. Every 10 seconds, if tracking is on, no request is pending and
	 * the periodic monitor is off, it finds the focus vehicle in searchTargetList and requests its
	 * position.
	 */
	final class NewPosRunnable implements Runnable{
		private Target target;

		@Override
		public void run() {
			while(true){
				
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(isTrack && !handling && !startmonitorOpen){
					for(int i = 0 ; i < searchTargetList.size() ; i++){
						Target temp = searchTargetList.get(i);
						// When several entries have focus, the last one wins, and focusIndex
						// records its index.
						if(temp.getFocus() == 1){
							this.target = temp;
							focusIndex = i;
						}
					}
					if(target != null){
						Communicate.QCGetNewPos(MSDocument.getInstance().getSessionId(), target, NewPosHanlder);
						// Set right after sending, so the next loop waits until NewPosHanlder
						// handles the reply.
						handling= true;
					}
				}
			}
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler NewPosHanlder = new Handler(){
		// Moves the focus vehicle's button, taken from buttonItems at focusIndex, to the newly
		// fetched position, then fits the map around the user and the vehicle.
		public void handleMessage(Message msg){
			if (msg.what == 1) {
				GpsPosition gp = MSDocument.getInstance().getNewPos();
				GeoPoint newGP_BAIDU = myFromWgs84ToBaidu(gp.getLatitude(), gp.getLongitude());
				Button button = null;
				if (focusIndex != -1) {
					button = buttonItems.get(focusIndex);
				}
				if (button != null) {
					mapView.removeView(button);
					MapView.LayoutParams layoutParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
							newGP_BAIDU, 43, 60, MapView.LayoutParams.BOTTOM_CENTER);
					if(isTrack){
						// The button is re-added only while tracking is on, so it disappears if
						// tracking was turned off in the meantime.
						mapView.addView(button, layoutParams); 
					}
					GeoPoint locPoint1 = MSDocument.getInstance().getLocPoint();
					locPoint1 = GeoPointConvert.fromWgs84ToBaidu(locPoint1);
					if(locPoint1 != null && isTrack){
						int x1 = locPoint1.getLatitudeE6();
						int y1 = locPoint1.getLongitudeE6();
						int x2 = newGP_BAIDU.getLatitudeE6();
						int y2 = newGP_BAIDU.getLongitudeE6();
						// Builds the box around both points and centres on its midpoint. Example:
						// (30000000, 120000000) and (30004000, 120006000) give spans 4000 and 6000
						// and centre (30002000, 120003000).
						int minx = x1 - x2 > 0 ? x2 : x1;
						int miny = y1 - y2 > 0 ? y2 : y1;
						int maxx = x2 - x1 > 0 ? x2 : x1;
						int maxy = y2 - y1 > 0 ? y2 : y1;
						mapView.getController().zoomToSpan(maxx - minx, maxy - miny);
						mapView.getController().setCenter(new GeoPoint((maxx + minx)/2, (maxy + miny)/2));
					}
					mapView.refresh();
					handling = false;
				}
			}
		}
	};
}
