/*
 * Lets the user pick a point and hands it back to the calling screen through setResult. The extra
 * NO chooses between two sets of result codes: 0 gives even codes and any other value gives odd
 * ones. The point can come from the device's current fix, which a Baidu LocationClient writes into
 * locLongitude and locLatitude. It can also come from a map screen whose result is forwarded, from
 * typed coordinates, from a saved POI, or from a monitored target whose latest position is
 * requested through Communicate and delivered to one of two Handlers. POIs and targets are loaded
 * once in init and grouped into parallel child lists, and flag, set by the two select buttons,
 * tells the shared adapter, the filter watcher and both click listeners which set to show.
 */
package com.zenvilio.mobilesentry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenvilio.mobilesentry.data.Communicate;
import com.zenvilio.mobilesentry.data.EventArgsGetPos;
import com.zenvilio.mobilesentry.data.GpsPosition;
import com.zenvilio.mobilesentry.data.MSDocument;
import com.zenvilio.mobilesentry.data.MSGroup;
import com.zenvilio.mobilesentry.data.MSUserPoiGroup;
import com.zenvilio.mobilesentry.data.MSUserPoiTbl;
import com.zenvilio.mobilesentry.data.Target;
import com.zenvilio.mobilesentry.demo.NodeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Result codes sent back: 0/1 current fix, 2/3 map point, 4/5 POI, 6/7 target position, 8/9 typed
 * coordinates, where the first of each pair is used when number is 0.
 */
public class MSSelectAllPoint extends Activity implements AdapterView.OnItemClickListener{
	
	private ExpandableListView allExpandableListView;
	private ListView allListView;
	private EditText allFilterEditText;
	private EditText longitudeEditText;
	private EditText latitudeEditText;
	private List<MSUserPoiTbl> userPoiArrayList = new ArrayList<MSUserPoiTbl>();
	private List<MSUserPoiGroup> userPoiGroupArrayList = new ArrayList<MSUserPoiGroup>();
	/**
	 * Entry i holds the POIs of userPoiGroupArrayList entry i, so both lists must stay the same
	 * length and in the same order for the adapter's group positions to line up.
	 */
	private List<List<MSUserPoiTbl>> childUserPoiArrayList = new ArrayList<List<MSUserPoiTbl>>();
	/**
	 * Rebuilt on each query change, and its order is the row order of allListView, which
	 * onItemClick relies on.
	 */
	private List<MSUserPoiTbl> filterUserPoiArrayList = new ArrayList<MSUserPoiTbl>();
	
	private List<Target> targetArrayList = new ArrayList<Target>();
	private List<MSGroup> targetGroupArrayList = new ArrayList<MSGroup>();
	/**
	 * Entry i holds the targets whose gid equals the id of targetGroupArrayList entry i, kept in
	 * step the same way as childUserPoiArrayList.
	 */
	private List<List<Target>> childTargetList = new ArrayList<List<Target>>();
	private List<Target> filterTargetList = new ArrayList<Target>();
	
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	/**
	 * Written by MyLocationListener on each non-null fix; both stay 0.0 until the first fix
	 * arrives, and selectlocpoint returns whatever value is current.
	 */
	double locLongitude, locLatitude;
	/**
	 * Taken from the extra NO; only 0 is tested, so every other value behaves like 1 and selects
	 * the odd result codes.
	 */
	int number;
	String targetName;
	/**
	 * 0 means the POI set and 1 the target set; the Java default 0 means the watcher filters POIs
	 * until a select button is pressed.
	 */
	int flag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msselectallpoint);
		
		Intent intent = getIntent();
		// getExtras() returns null when the intent carries no extras, so a caller that omits NO
		// makes this line throw.
		number = intent.getExtras().getInt("NO");
		
		mLocationClient = new LocationClient(getApplicationContext());
		// 声明LocationClient类
		mLocationClient.registerLocationListener(myListener);
		// 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps
		// Fixes arrive in the gcj02 coordinate system, so the values returned by selectlocpoint
		// use that system.
		option.setCoorType("gcj02");
		mLocationClient.setLocOption(option);
		// From here the client delivers fixes to myListener until onDestroy stops it.
		mLocationClient.start();
		
		init();
	}
	
	private void init(){
		allExpandableListView = (ExpandableListView) findViewById(R.id.allexpandablelist);
		allListView = (ListView) findViewById(R.id.alllistview);
		allFilterEditText = (EditText) findViewById(R.id.allfilteredittext);
		longitudeEditText = (EditText) findViewById(R.id.longitudeedittext);
		latitudeEditText = (EditText) findViewById(R.id.latitudeedittext);
		allListView.setOnItemClickListener(this);
		allFilterEditText.addTextChangedListener(mTextWatcher);
		
		userPoiGroupArrayList = MSDocument.getInstance().getUserPoiGroupList();
		userPoiArrayList = MSDocument.getInstance().getUserPoiTblList();
		
		NodeData.getData();
		this.targetArrayList = NodeData.getTargets();
		this.targetGroupArrayList = MSDocument.getInstance().getGruopList();
		
		/**
		 * 将POI进行分组
		 */
		for (int i = 0; i < userPoiGroupArrayList.size(); i++) {
			List<MSUserPoiTbl> list = new ArrayList<MSUserPoiTbl>();
			for (int j = 0; j < userPoiArrayList.size(); j++) {
				MSUserPoiTbl userPoiTbl = userPoiArrayList.get(j);
				if (userPoiTbl.getGroupId().equals(userPoiGroupArrayList.get(i).getGroupId())) {
					list.add(userPoiTbl);
				}
			}
			this.childUserPoiArrayList.add(list);
		}
		
		for(int i = 0; i < this.targetGroupArrayList.size(); i++) 
        {  
            List<Target> list = new ArrayList<Target>();  
            for(int j = 0; j < this.targetArrayList.size(); j++) { 
            	Target target = this.targetArrayList.get(j);
                if( target.getGid().equals(targetGroupArrayList.get(i).getId())){  
                    list.add(target);  
                }
            }  
            this.childTargetList.add(list);
        } 
	}
	
	/**
	 * Builds a fresh adapter that reads flag on every call rather than capturing it, so it shows
	 * whichever set flag currently names. Child clicks either return a POI at once or request a
	 * target's position. Expanding a group collapses the others.
	 */
	private void initExpandableList() {
		ExpandableListAdapter adapter = new BaseExpandableListAdapter() {

			// A new row view is built for every call and convertView is never reused; the height
			// is fixed at 64 pixels and the text is indented 36 pixels.
			private TextView getTextView() {
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 64);
				TextView textView = new TextView(MSSelectAllPoint.this);
				textView.setLayoutParams(lp);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(36, 0, 0, 0);
				textView.setTextSize(18);
				textView.setTextColor(Color.BLACK);
				return textView;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				LinearLayout ll = new LinearLayout(MSSelectAllPoint.this);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				TextView textView = getTextView();
				textView.setTextColor(Color.BLACK);
				textView.setText(getGroup(groupPosition).toString());
				ll.addView(textView);
				return ll;
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public int getGroupCount() {
				// Group counts come from the group lists and child counts from the parallel child
				// lists, so the adapter only holds together while those pairs are built in step,
				// as init does.
				if(flag == 0){
					return userPoiGroupArrayList.size();
				}
				else{
					return targetGroupArrayList.size();
				}
			}

			@Override
			public Object getGroup(int groupPosition) {
				if(flag == 0){
					return "     " + userPoiGroupArrayList.get(groupPosition).getGroupName();
				}
				else{
					return "     " + targetGroupArrayList.get(groupPosition).getName();
				}
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				if(flag == 0){
					return childUserPoiArrayList.get(groupPosition).size();
				}
				else{
					return childTargetList.get(groupPosition).size();
				}
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				if(flag == 0){
					TextView textView = getTextView();
					textView.setText(childUserPoiArrayList.get(groupPosition).get(childPosition).getPoiName().toString());
					return textView;
				}
				else{
					TextView textView = getTextView();
					textView.setText(childTargetList.get(groupPosition).get(childPosition).getUname().toString());
					return textView;
				}
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				if(flag == 0){
					return childUserPoiArrayList.get(groupPosition).get(childPosition);
				}
				else{
					return childTargetList.get(groupPosition).get(childPosition);
				}
			}
		};
		
		// The four branches cross number with flag. POI choices finish at once with code 4 or 5.
		// Target choices only send a request and stay open until handler or handler1 receives the
		// reply.
		allExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if(number == 0 && flag == 0) {
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					MSUserPoiTbl userPoiTbl = childUserPoiArrayList.get(groupPosition).get(childPosition);
					bundle.putSerializable("msuserpoitbl", userPoiTbl);
					intent.putExtras(bundle);
					setResult(4, intent);
					finish();
				}
				else if(number == 1&& flag == 0){
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					MSUserPoiTbl userPoiTbl = childUserPoiArrayList.get(groupPosition).get(childPosition);
					bundle.putSerializable("msuserpoitbl", userPoiTbl);
					intent.putExtras(bundle);
					setResult(5, intent);
					finish();
				}
				else if(number == 0 && flag == 1){
					Target target = childTargetList.get(groupPosition).get(childPosition);
					targetName= target.getUname();
					ArrayList<Target> targetList = new ArrayList<Target>();
					targetList.add(target);
					// targetName is saved in a field because the reply arrives later in handler,
					// which puts it into the result.
					Communicate.QCGetNewPos(MSDocument.getInstance().getSessionId(), targetList, handler);
				}
				else if(number == 1&& flag == 1){
					Target target = childTargetList.get(groupPosition).get(childPosition);
					targetName= target.getUname();
					ArrayList<Target> targetList = new ArrayList<Target>();
					targetList.add(target);
					Communicate.QCGetNewPos(MSDocument.getInstance().getSessionId(), targetList,handler1);
					
				}
				return false;
			}
			
		});
		
		allExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){

			@Override
			public void onGroupExpand(int groupPosition) {
				// only one group stays expanded at a time
				int groupCount = flag == 0 ? userPoiGroupArrayList.size() : targetGroupArrayList.size();
				// Collapses every group except the one just opened, using the count for the set
				// that flag currently selects.
				for(int i = 0; i < groupCount; i++){
					if(groupPosition != i){
						allExpandableListView.collapseGroup(i);
					}
				}
			}
			
		});
		allExpandableListView.setAdapter(adapter);
	}

	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		if(number == 0 && flag == 0) {
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			// position indexes filterUserPoiArrayList directly. This works because getfilterData
			// builds its rows in the same order as that list.
			MSUserPoiTbl userPoiTbl = filterUserPoiArrayList.get(position);
			bundle.putSerializable("msuserpoitbl", userPoiTbl);
			intent.putExtras(bundle);
			setResult(4, intent);
			finish();
		}
		else if(number == 1&& flag == 0){
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			MSUserPoiTbl userPoiTbl = filterUserPoiArrayList.get(position);
			bundle.putSerializable("msuserpoitbl", userPoiTbl);
			intent.putExtras(bundle);
			setResult(5, intent);
			finish();
		}
		else if(number == 0 && flag == 1){
			Target target = filterTargetList.get(position);
			targetName= target.getUname();
			ArrayList<Target> targetList = new ArrayList<Target>();
			targetList.add(target);
			Communicate.QCGetNewPos(MSDocument.getInstance().getSessionId(), targetList, handler);
		}
		else if(number == 1&& flag == 1){
			Target target = filterTargetList.get(position);
			targetName= target.getUname();
			ArrayList<Target> targetList = new ArrayList<Target>();
			targetList.add(target);
			Communicate.QCGetNewPos(MSDocument.getInstance().getSessionId(), targetList,handler1);
		}
	}
	
	/**
	 * 将过滤的POI储存在此
	 * @param filterText
	 */
	private void FilterUserPoi(String filterText){
		filterUserPoiArrayList.clear();
		for(MSUserPoiTbl userPoiTbl : userPoiArrayList){
			if(userPoiTbl.getPoiName().toUpperCase().contains(filterText)){
				filterUserPoiArrayList.add(userPoiTbl);
			}
		}
	}
	
	/**
	 * Wraps each filtered POI name in a map under the key "name", which the SimpleAdapter binds to
	 * R.id.filtername, giving one row per entry in the same order.
	 */
	private List<Map<String, Object>> getfilterData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < filterUserPoiArrayList.size(); i++) {
			MSUserPoiTbl userPoiTbl = filterUserPoiArrayList.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", userPoiTbl.getPoiName());
			list.add(map);
		}
		return list;
	}
	
	/**
	 * 将过滤的Target储存在此
	 * @param filterText
	 */
	private void FilterTarget(String filterText){
		// Matches on getUname with the same case-insensitive contains test as FilterUserPoi.
		filterTargetList.clear();
		for(Target target :targetArrayList){
			if(target.getUname().toUpperCase().contains(filterText)){
				filterTargetList.add(target);
			}
		}
	}
	
	/**
	 * Runs on every edit. A non-empty query rebuilds the filtered list and its adapter from
	 * scratch, while an empty one only swaps visibility back, leaving the old filter list in
	 * place.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			if(flag == 0){
				// An empty query hides the flat list and shows the tree.
				if (allFilterEditText.getText().toString() != null && !allFilterEditText.getText().toString().equals("")) {
					allExpandableListView.setVisibility(View.GONE);
					allListView.setVisibility(View.VISIBLE);
					// The query and the names are compared in upper case, so typing "ab" finds both
					// "xABy" and "xaby".
					FilterUserPoi(allFilterEditText.getText().toString().toUpperCase());
					SimpleAdapter adapter = new SimpleAdapter(MSSelectAllPoint.this, getfilterData(), R.layout.filterlistview,
							new String[] { "name" }, new int[] { R.id.filtername });
					allListView.setAdapter(adapter);
				} else {
					allListView.setVisibility(View.GONE);
					allExpandableListView.setVisibility(View.VISIBLE);
				}
			}
			else{
				// The target branch works the same way as the POI branch, filtering
				// filterTargetList by user name.
				if (allFilterEditText.getText().toString() != null && !allFilterEditText.getText().toString().equals("")) {
					allExpandableListView.setVisibility(View.GONE);
					allListView.setVisibility(View.VISIBLE);
					FilterTarget(allFilterEditText.getText().toString().toUpperCase());
					SimpleAdapter adapter = new SimpleAdapter(MSSelectAllPoint.this, getTargetFilterData(), R.layout.filterlistview,
							new String[] { "name" }, new int[] { R.id.filtername });
					allListView.setAdapter(adapter);
				} else {
					allListView.setVisibility(View.GONE);
					allExpandableListView.setVisibility(View.VISIBLE);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		
		}
		
	};
	
	/**
	 * Like getfilterData but for filterTargetList, putting the user name under the same "name"
	 * key.
	 */
	private List<Map<String, Object>> getTargetFilterData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for(int i = 0; i < filterTargetList.size(); i++){
			Target target = filterTargetList.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", target.getUname());
			list.add(map);
		}
		return list;
	}
	
	/**
	 * Returns the last fix from the location listener with code 0 or 1. If no fix has arrived yet,
	 * both values are 0.0.
	 */
	public void selectlocpoint(View v){
		if(number == 0){
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putDouble("LONGITUDE", locLongitude);
			bundle.putDouble("LATITUDE", locLatitude);
			intent.putExtras(bundle);
			setResult(0, intent);
			finish();
		}
		else{
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putDouble("LONGITUDE", locLongitude);
			bundle.putDouble("LATITUDE", locLatitude);
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
		}
	}
	
	/**
	 * Both branches use request code 0 and differ only in the NOMAP extra. The map screen's answer
	 * comes back in onActivityResult, which finishes this screen.
	 */
	public void selectmappoint(View v){
		if(number == 0){
			Intent intent = new Intent(this,MSSelectMapPoint.class);
			intent.putExtra("NOMAP", 0);
			startActivityForResult(intent, 0);
		}else{
			Intent intent = new Intent(this,MSSelectMapPoint.class);
			intent.putExtra("NOMAP", 1);
			startActivityForResult(intent, 0);
		}
	}
	
	/**
	 * Validates typed coordinates before returning them with code 8 or 9. Empty fields, a value
	 * without a decimal point, or text that fails to parse each raise an alert and leave the
	 * screen open.
	 */
	public void ok(View v){
		String longitudeString = longitudeEditText.getText().toString();
		String latitudeString = latitudeEditText.getText().toString();
		
		if(longitudeString.equals("") || latitudeString.equals("")){
			ShowAlertBox("经度或纬度不能为空!");
		}else{
			// Both values must contain a "." for input to be accepted, so "120" is rejected while
			// "120.0" passes. Text such as "1.2.3" passes this test but then fails parsing and is
			// caught below.
			if(longitudeString.contains(".") && latitudeString.contains(".")){
				double longitude;
				double latitude;
				try {
					longitude = Double.parseDouble(longitudeString);
					latitude = Double.parseDouble(latitudeString);
				} catch (NumberFormatException e) { // 如只有一个小数点
					ShowAlertBox("请按格式填写经纬度");
					return;
				}
				// Accepts only points inside a fixed box, with longitude from 118.0237 to
				// 122.95193 and latitude from 27.16696898 to 31.17942. For example, 120.15 and
				// 30.28 pass, but 117.9 fails on longitude.
				if(longitude<118.0237|| longitude>122.95193||latitude<27.16696898||latitude>31.17942){
					ShowAlertBox("您填写的经纬度已经超出了浙江范围");
				}else{
					if(number == 0){
						Intent intent = getIntent();
						Bundle bundle = new Bundle();
						bundle.putDouble("LONGITUDE", Double.parseDouble(longitudeString));
						bundle.putDouble("LATITUDE", Double.parseDouble(latitudeString));
						intent.putExtras(bundle);
						setResult(8, intent);
						finish();
					}
					else{
						Intent intent = getIntent();
						Bundle bundle = new Bundle();
						bundle.putDouble("LONGITUDE", Double.parseDouble(longitudeString));
						bundle.putDouble("LATITUDE", Double.parseDouble(latitudeString));
						intent.putExtras(bundle);
						setResult(9, intent);
						finish();
					}
				}
			}
			else{
				ShowAlertBox("请按格式填写经纬度");
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			if(resultCode == 0){
				Bundle bundle = data.getExtras();
				int longitude = bundle.getInt("LONGITUDEINT");
				int latitude = bundle.getInt("LATITUDEINT");
				Intent intent = getIntent();
				Bundle bundle1 = new Bundle();
				bundle1.putInt("LONGITUDEINT", longitude);
				bundle1.putInt("LATITUDEINT", latitude);
				intent.putExtras(data);
				setResult(2, intent);
				finish();
			}else{
				Bundle bundle = data.getExtras();
				int longitude = bundle.getInt("LONGITUDEINT");
				int latitude = bundle.getInt("LATITUDEINT");
				Intent intent = getIntent();
				Bundle bundle1 = new Bundle();
				bundle1.putInt("LONGITUDEINT", longitude);
				bundle1.putInt("LATITUDEINT", latitude);
				intent.putExtras(data);
				setResult(3, intent);
				finish();
			}
		}
	}
	
	public void selectpoipoint(View v){
		// Flag has to be set before initExpandableList because the new adapter reads it at once. The tree
		// shows until the user types a query.
		flag = 0;
		initExpandableList();
		allListView.setVisibility(View.GONE);
		allExpandableListView.setVisibility(View.VISIBLE);
		allFilterEditText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Like selectpoipoint but sets flag to 1, so the new adapter and the filter show monitored
	 * targets.
	 */
	public void selectmonitorpoint(View v){
		flag = 1;
		initExpandableList();
		allListView.setVisibility(View.GONE);
		allExpandableListView.setVisibility(View.VISIBLE);
		allFilterEditText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Handles the position reply for number 0 on the main thread. A message with what 1 reads the
	 * reply stored in MSDocument's ep, and any other value shows the "error" string from the
	 * message data.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				EventArgsGetPos ep = MSDocument.getInstance().getEp();
				int posCount = ep.PosList.size();
				// An empty position list shows an alert and keeps the screen open, so the user can
				// pick another target.
				if(posCount==0){
					WinBase.AlertBox(MSSelectAllPoint.this,"无定位数据或目标，请重新选择");
				}
				else{
					// Only the first position is used, even if PosList holds more. The result also
					// carries the target name saved when the target was clicked. The two keys hold swapped
					// values (latitude under LONGITUDEINT), and MSSelectRoutePoint reads codes 6 and 7 that way.
					GpsPosition position = ep.PosList.get(0);
					int latitude = position.getLatitude();
					int longitude = position.getLongitude();
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					bundle.putInt("LONGITUDEINT", latitude);
					bundle.putInt("LATITUDEINT", longitude);
					bundle.putString("TARGETNAME", targetName);
					intent.putExtras(bundle);
					setResult(6, intent);
					finish();
				}
			}
			else{
				String error = msg.getData().getString("error");
				WinBase.AlertBox(MSSelectAllPoint.this , error);
			}
		}	
	};
	
	/**
	 * Same as handler except that it finishes with result code 7, which it receives for requests
	 * made when number is not 0.
	 */
	private Handler handler1 = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				EventArgsGetPos ep = MSDocument.getInstance().getEp();
				int posCount = ep.PosList.size();
				if(posCount==0){
					WinBase.AlertBox(MSSelectAllPoint.this,"无定位数据或目标,请重新选择");
				}
				else{
					GpsPosition position = ep.PosList.get(0);
					int latitude = position.getLatitude();
					int longitude = position.getLongitude();
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					bundle.putInt("LONGITUDEINT", latitude);
					bundle.putInt("LATITUDEINT", longitude);
					bundle.putString("TARGETNAME", targetName);
					intent.putExtras(bundle);
					setResult(7, intent);
					finish();
				}
			}
			else{
				String error = msg.getData().getString("error");
				WinBase.AlertBox(MSSelectAllPoint.this , error);
			}
		}	
	};
	
	/**
	 * Shows a modal message whose single button only dismisses the dialog, so the user stays on
	 * this screen to correct the input.
	 */
	private void ShowAlertBox(String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(MSSelectAllPoint.this);  
         builder.setMessage(msg);  
         builder.setTitle( "MobileSentry" );   
         builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
						}

					});
         builder.create().show();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates started in onCreate so that the listener no longer writes into
		// this finished activity.
		mLocationClient.stop();
	}
	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				locLongitude = location.getLongitude();
				locLatitude = location.getLatitude();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
}
