/*
 * Lets the user pick a route end point for the host MSSelectRoutePoint activity from the device's
 * current location, a map screen, a stored site, a monitored target's latest position, or typed
 * longitude and latitude. A Baidu LocationClient started in onActivityCreated keeps the latest
 * GCJ-02 fix in two fields. init loads sites, targets and their groups from MSDocument and
 * NodeData and sorts each into per-group child lists; the flag field then picks which pair the
 * shared expandable list, the filter box and the click handlers read. Apart from the map screen,
 * which is started for a result, each choice is converted to Baidu coordinates and passed to the
 * activity through setEndPoint and setTextContent. A target's position arrives later through
 * handler1, after a server request.
 */
package com.zenvilio.mobilesentry.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenvilio.mobilesentry.MSSelectMapPoint;
import com.zenvilio.mobilesentry.MSSelectRoutePoint;
import com.zenvilio.mobilesentry.R;
import com.zenvilio.mobilesentry.WinBase;
import com.zenvilio.mobilesentry.data.Communicate;
import com.zenvilio.mobilesentry.data.EventArgsGetPos;
import com.zenvilio.mobilesentry.data.GpsPosition;
import com.zenvilio.mobilesentry.data.MSDocument;
import com.zenvilio.mobilesentry.data.MSGroup;
import com.zenvilio.mobilesentry.data.MSUserPoiGroup;
import com.zenvilio.mobilesentry.data.MSUserPoiTbl;
import com.zenvilio.mobilesentry.data.Target;
import com.zenvilio.mobilesentry.demo.NodeData;
import com.zenvilio.mobilesentry.util.GeoPointConvert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also listens for clicks on the flat filtered list. Every click path casts getActivity() to
 * MSSelectRoutePoint, so hosting this fragment in any other activity throws ClassCastException on
 * the first selection.
 */
public class MSSelectAllPointFragment extends Fragment implements OnItemClickListener {
	private ListView allListView;
	private ExpandableListView allExpandableListView;
	private Button selectCurrentPoint,selectMapPoint,selectCellPoint,selectCarPoint,shureLatLng;
	private EditText longitudeEditText,latitudeEditText,allFilterEditText;
	/**
	 * Defaults to 0, so until a list button is pressed the filter box searches sites. The adapter,
	 * the filter watcher and both click handlers read it at call time rather than capturing it.
	 */
	int flag;	    //0:表示选择站点 
	 			//1:表示选择监控目标
	double locLatitude,locLongitude;
	/**
	 * Overwrites the stored coordinates with each non-null fix. A null fix keeps the previous
	 * values.
	 */
	public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
        	if (null != location ){
            
    
            	locLongitude = location.getLongitude();
            	locLatitude = location.getLatitude();
          
        	}
        }

        public void onReceivePoi(BDLocation poiLocation) {
          
        }

  
	}
	 /**
	  * Created in onActivityCreated and stopped in onDestroy, so onDestroy depends on
	  * onActivityCreated having run.
	  */
	 public LocationClient mLocationClient = null;
	 /**
	  * Starts at 1, the only value under which list clicks set an end point. selectmappoint
	  * forwards it as the NOMAP extra.
	  */
	 int number=1;
	 public BDLocationListener myListener = new MyLocationListener();
		/**
		 * The client reports GCJ-02 coordinates with GPS enabled. selectlocpoint depends on that
		 * coordinate type because it converts with fromGCJ02ToBaidu.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			  mLocationClient = new LocationClient(getActivity().getApplicationContext()); //声明LocationClient类
	    	  mLocationClient.registerLocationListener( myListener );
	    	  LocationClientOption option = new LocationClientOption();
	    	  option.setOpenGps(true);// 打开gps
	    	  option.setCoorType("gcj02"); //设置坐标类型
	    	  mLocationClient.setLocOption(option);
	    	  mLocationClient.start();  //调用此方法开始定位
		}


	/**
	 * Runs before onActivityCreated, so lists, buttons and listeners are bound before location
	 * updates start.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.route_fragment_layout, container, false);
		init(view);
		return view;
	}
	
	/**
	 * Binds the views, then builds the group-to-children tables that the expandable list reads by
	 * position. The data lists must be filled before the buttons are wired, because any list
	 * button can build the adapter at once.
	 */
	private void init(View view){
		allExpandableListView=(ExpandableListView)view.findViewById(R.id.allexpandablelist);
		allListView=(ListView)view.findViewById(R.id.alllistview);
		allFilterEditText=(EditText)view.findViewById(R.id.allfilteredittext);
		longitudeEditText=(EditText)view.findViewById(R.id.longitudeedittext);
		latitudeEditText=(EditText)view.findViewById(R.id.latitudeedittext);
		allListView.setOnItemClickListener(this);
		allFilterEditText.addTextChangedListener(mTextWatcher);//将EditText加入监听事件
		userPoiGroupArrayList = MSDocument.getInstance().getUserPoiGroupList();
		userPoiArrayList = MSDocument.getInstance().getUserPoiTblList();
		
		NodeData.getData();
		targetArrayList = NodeData.getTargets();
		targetGroupArrayList = MSDocument.getInstance().getGruopList();
		// Buckets sites by matching group id, keeping the group order. For example, groups A and B
		// with sites p1(A), p2(B) and p3(A) give [[p1,p3],[p2]]. A site whose id matches no group
		// appears in no bucket, but the text filter still finds it.
		for(int i=0;i<userPoiGroupArrayList.size();i++){
			List<MSUserPoiTbl> tlist = new ArrayList<MSUserPoiTbl>();
			for(int j=0;j<userPoiArrayList.size();j++){
				MSUserPoiTbl t=userPoiArrayList.get(j);
				if(t.getGroupId().equals(userPoiGroupArrayList.get(i).getGroupId())){
					tlist.add(t);
				}
			}
			childUserPoiArrayList.add(tlist);
		}
		
		// Targets are matched on getGid against each group's getId. Index i of childTargetList
		// lines up with index i of targetGroupArrayList, which getChildrenCount and getChild rely
		// on.
		for(int i=0;i<targetGroupArrayList.size();i++){
			List<Target> groupTargets = new ArrayList<Target>();
			for(int j=0;j<targetArrayList.size();j++){
				Target t=targetArrayList.get(j);
				if(t.getGid().equals(targetGroupArrayList.get(i).getId())){
					groupTargets.add(t);
				}
			}
			childTargetList.add(groupTargets);
		}
		selectCurrentPoint=(Button)view.findViewById(R.id.route_selectCurrentPoint);
		selectMapPoint=(Button)view.findViewById(R.id.route_selectMapPoint);
		selectCellPoint=(Button)view.findViewById(R.id.route_selectCellPoint);
		selectCarPoint=(Button)view.findViewById(R.id.route_selectCarPoint);
		shureLatLng=(Button)view.findViewById(R.id.route_shureLatLng);
		// A single listener serves all five buttons and dispatches on view identity.
		ButtonClickListener listener=new ButtonClickListener();
		selectCurrentPoint.setOnClickListener(listener);
		selectMapPoint.setOnClickListener(listener);
		selectCellPoint.setOnClickListener(listener);
		selectCarPoint.setOnClickListener(listener);
		shureLatLng.setOnClickListener(listener);
	}
	private List<MSUserPoiTbl> userPoiArrayList = new ArrayList<MSUserPoiTbl>();
	private List<MSUserPoiGroup> userPoiGroupArrayList = new ArrayList<MSUserPoiGroup>();
	private List<List<MSUserPoiTbl>> childUserPoiArrayList = new ArrayList<List<MSUserPoiTbl>>();
	private List<MSUserPoiTbl> filterUserPoiArrayList = new ArrayList<MSUserPoiTbl>();
	
	private List<Target> targetArrayList = new ArrayList<Target>();
	private List<MSGroup> targetGroupArrayList = new ArrayList<MSGroup>();
	private List<List<Target>> childTargetList = new ArrayList<List<Target>>();
	private List<Target> filterTargetList = new ArrayList<Target>();
	String targetName;
	/**
	 * Builds a new adapter and new listeners on each call. Because the adapter reads flag inside
	 * every callback, the caller must set flag first.
	 */
	private void initExpandableList(){
		
		ExpandableListAdapter expandableListAdapter=new BaseExpandableListAdapter(){
			// Rows have a fixed 64-pixel height, a 36-pixel left indent and 18-unit black text.
			private TextView getTextView(){
				AbsListView.LayoutParams lp=new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,64);
				TextView textView = new TextView(getActivity());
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
			
			// Ids are plain positions (see getGroupId and getChildId). They stay stable only while
			// the backing lists keep their order.
			@Override
			public boolean hasStableIds() {
				return true;
			}
			
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				LinearLayout ll = new LinearLayout(getActivity());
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
				// Must agree with the bucket lists for the same flag. Otherwise getChildrenCount
				// would index past the end.
				return flag==0 ? userPoiGroupArrayList.size() : targetGroupArrayList.size();
			}
			
			@Override
			public Object getGroup(int groupPosition) {
				// The leading spaces indent the label. getGroupView displays this value through
				// toString.
				return flag==0 ? "     "+userPoiGroupArrayList.get(groupPosition).getGroupName():"     "+targetGroupArrayList.get(groupPosition).getName();
			}
			
			@Override
			public int getChildrenCount(int groupPosition) {
				return flag==0? childUserPoiArrayList.get(groupPosition).size() : childTargetList.get(groupPosition).size();
			}
			
			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
					ViewGroup parent) {
				TextView textView ;
				if(flag==0){
					textView = getTextView();
					textView.setText(childUserPoiArrayList.get(groupPosition).get(childPosition).getPoiName().toString());
				}else{
					textView = getTextView();
					textView.setText(childTargetList.get(groupPosition).get(childPosition).getUname().toString());
				}
				return textView;
			}
			
			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}
			
			@Override
			public Object getChild(int groupPosition, int childPosition) {
				// Returns an MSUserPoiTbl or a Target depending on flag. The click listener below
				// reads the bucket lists directly instead of using this.
				return flag==0? childUserPoiArrayList.get(groupPosition).get(childPosition) : childTargetList.get(groupPosition).get(childPosition);
			}
		};
		// Returning false lets the list go on with its default child-click handling after the end
		// point is set or the request is sent.
		allExpandableListView.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				if(number==1 && flag==0){
					MSUserPoiTbl userPoi = childUserPoiArrayList.get(groupPosition).get(childPosition);
					GeoPoint endPoint = GeoPointConvert.fromWgs84ToBaidu(new GeoPoint(userPoi.getLatitude(), userPoi.getLongitude()));
					((MSSelectRoutePoint)getActivity()).setEndPoint(endPoint);
					((MSSelectRoutePoint)getActivity()).setTextContent("站点："+userPoi.getPoiName());
				}
				// Records the name now so handler1 can show it when the reply arrives. The request
				// carries a list holding only the clicked target.
				if(number==1 && flag==1){
					Target t = childTargetList.get(groupPosition).get(childPosition);
					targetName=t.getUname();
					ArrayList<Target> oneTargetList = new ArrayList<Target>();
					oneTargetList.add(t);
					Communicate.QCGetNewPos(MSDocument.getInstance().getSessionId(),oneTargetList, handler1);
				}
				return false;
			}
		});
		// Keeps at most one group open by collapsing every other group whenever one expands.
		allExpandableListView.setOnGroupExpandListener(new OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				for(int i=0;i<(flag==0?userPoiGroupArrayList.size():targetGroupArrayList.size());i++){
					if(groupPosition!=i){
						allExpandableListView.collapseGroup(i);
					}
				}
			}
		});
		
		allExpandableListView.setAdapter(expandableListAdapter);
	}

	/**
	 * The position indexes the current filter result list. This works because getfilterData and
	 * getTargetFilterData build the rows in the same order as those lists.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(number==1 && flag==0){
			MSUserPoiTbl userPoi = filterUserPoiArrayList.get(position);
			GeoPoint endPoint = GeoPointConvert.fromWgs84ToBaidu(new GeoPoint(userPoi.getLatitude(), userPoi.getLongitude()));
			((MSSelectRoutePoint)getActivity()).setEndPoint(endPoint);
			((MSSelectRoutePoint)getActivity()).setTextContent("站点："+userPoi.getPoiName());
		}
		if(number==1 && flag==1){
			Target t = filterTargetList.get(position);
			targetName=t.getUname();
			ArrayList<Target> oneTargetList = new ArrayList<Target>();
			oneTargetList.add(t);
			Communicate.QCGetNewPos(MSDocument.getInstance().getSessionId(),oneTargetList, handler1);
		}
	}
	/**
	 * Handles the reply to Communicate.QCGetNewPos. what == 1 means the positions are ready in
	 * MSDocument's EventArgsGetPos. Any other value carries a message under the "error" key.
	 */
	private Handler handler1 = new Handler(){
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			if(msg.what==1){
				EventArgsGetPos ep = MSDocument.getInstance().getEp();
				// An empty position list means the server had no fix for the target, so the user
				// is asked to choose again and the end point is left unchanged.
				int num = ep.PosList.size();
				if(num==0)
					WinBase.AlertBox(getActivity(), "无定位数据或目标,请重新选择");
				else{
					// Only the first returned position is used. Its values are already E6 integers
					// and are passed to GeoPoint without the 1E6 scaling that ok() applies.
					GpsPosition p = ep.PosList.get(0);
					GeoPoint endPoint = GeoPointConvert.fromWgs84ToBaidu(new GeoPoint(p.getLatitude(), p.getLongitude()));
					((MSSelectRoutePoint)getActivity()).setEndPoint(endPoint);
					((MSSelectRoutePoint)getActivity()).setTextContent(targetName);
				}
			}else{
				// The error text is read from the message's data bundle and shown unchanged.
				String error = msg.getData().getString("error");
				WinBase.AlertBox(getActivity(), error);
			}
		}
	};
	/**
	 * Reads the filter box directly instead of the s argument. Each keystroke rebuilds the filter
	 * results and installs a new SimpleAdapter.
	 */
	TextWatcher mTextWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Non-empty text swaps the grouped list for a flat filtered list. Empty text shows the
			// grouped list again.
			if(flag==0){
				if(allFilterEditText.getText().toString()!=null&&!allFilterEditText.getText().toString().equals("")){
					allExpandableListView.setVisibility(View.GONE);
					allListView.setVisibility(View.VISIBLE);
					// The query and the names are compared in upper case. For example, "ab" becomes
					// "AB", which matches both "XAB" and "xab".
					FilterUserPoi(allFilterEditText.getText().toString().toUpperCase());
					SimpleAdapter adapter=new SimpleAdapter(getActivity(), getfilterData(), R.layout.filterlistview, new String[]{"name"}, new int[]{R.id.filtername});
					allListView.setAdapter(adapter);
				}else{
					allListView.setVisibility(View.GONE);
					allExpandableListView.setVisibility(View.VISIBLE);
				}
			}else{
				if(allFilterEditText.getText().toString()!=null&&!allFilterEditText.getText().toString().equals("")){
					allExpandableListView.setVisibility(View.GONE);
					allListView.setVisibility(View.VISIBLE);
					FilterTarget(allFilterEditText.getText().toString().toUpperCase());
					SimpleAdapter adapter=new SimpleAdapter(getActivity(), getTargetFilterData(), R.layout.filterlistview, new String[]{"name"}, new int[]{R.id.filtername});
					allListView.setAdapter(adapter);
				}else{
					allListView.setVisibility(View.GONE);
					allExpandableListView.setVisibility(View.VISIBLE);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	/**
	 * Clears the previous results, then keeps every site whose upper-cased name contains the
	 * query, across all groups. The query must already be upper-cased; an upper-case name such as
	 * "XAB" matches "AB" but not "ab".
	 */
	private void FilterUserPoi(String filterText) {
		filterUserPoiArrayList.clear();
		for(MSUserPoiTbl t : userPoiArrayList){
			if(t.getPoiName().toUpperCase().contains(filterText))
				filterUserPoiArrayList.add(t);
		}
	}

	/**
	 * Produces one map per match, keyed "name" to fit the SimpleAdapter binding to
	 * R.id.filtername. Row order equals filterUserPoiArrayList order.
	 */
	private List<Map<String, Object>> getfilterData() {
		List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
		for(int i=0;i<filterUserPoiArrayList.size();i++){
			MSUserPoiTbl userPoi=filterUserPoiArrayList.get(i);
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("name", userPoi.getPoiName());
			list.add(map);
		}
		return list;
	}
	
	
	/**
	 * Same substring match as FilterUserPoi, applied to target names.
	 */
	private void FilterTarget(String filterText) {
		filterTargetList.clear();
		for(Target t : targetArrayList){
			if(t.getUname().toUpperCase().contains(filterText))
				filterTargetList.add(t);
		}
	}

	/**
	 * One "name" row per filtered target, in filterTargetList order, which onItemClick indexes by
	 * position.
	 */
	private List<Map<String, Object>> getTargetFilterData() {
		List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
		for(int i=0;i<filterTargetList.size();i++){
			Target target=filterTargetList.get(i);
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("name", target.getUname());
			list.add(map);
		}
		return list;
	}
	/**
	 * Maps each button to its action. A click from any other view does nothing.
	 */
	private final class ButtonClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(v==selectCurrentPoint){
				selectlocpoint();
			}else if(v==selectMapPoint){
				selectmappoint();
			}else if(v==selectCellPoint){
				selectpoipoint();
			}else if(v==selectCarPoint){
				selectmonitorpoint();
			}else if(v==shureLatLng){
				ok();
			}
		}
	}
	/**
	 * Scales the stored GCJ-02 degrees to microdegrees (30.27 becomes 30270000) and converts the
	 * point to Baidu coordinates.
	 */
	public void selectlocpoint(){
		GeoPoint endPoint = new GeoPoint((int) (locLatitude * 1E6), (int)(locLongitude * 1E6));
		endPoint = GeoPointConvert.fromGCJ02ToBaidu(endPoint);
		((MSSelectRoutePoint)getActivity()).setEndPoint(endPoint);
		((MSSelectRoutePoint)getActivity()).setTextContent("当前位置");
	}
	/**
	 * Opens the map picker with request code 0. The NOMAP extra is 0 only when number is 0;
	 * otherwise it is 1.
	 */
	public void selectmappoint(){
		if(number==0){
			Intent intent = new Intent(getActivity(), MSSelectMapPoint.class);
			intent.putExtra("NOMAP", number);
			startActivityForResult(intent, 0);
		}
		else{
			Intent intent = new Intent(getActivity(), MSSelectMapPoint.class);
			intent.putExtra("NOMAP", 1);
			startActivityForResult(intent, 0);
		}
	}
	
	/**
	 * Validates the typed values in order: both present, both containing a decimal point, both
	 * parseable, then inside the accepted box. Only input that passes every check becomes the end
	 * point.
	 */
	public void ok(){
		String lon = longitudeEditText.getText().toString();
		String lat = latitudeEditText.getText().toString();
		  if(lon.equals("") || lat.equals("")){
			  ShowAlertBox("经度或纬度不能为空!");
		  }
		  else if(lon.contains(".")==false || lat.contains(".")==false){
			  ShowAlertBox("请按格式填写经纬度");
		  }
		  else {
			  double longitude;
			  double latetude;
			  try {
				  longitude = Double.parseDouble(lon);
				  latetude = Double.parseDouble(lat);
			  } catch (NumberFormatException e) { // 如只有一个小数点
				  ShowAlertBox("请按格式填写经纬度");
				  return;
			  }
			  // The box spans longitude 118.0237 to 122.95193 and latitude 27.16696898 to
			  // 31.17942. For example, 120.15 and 30.27 pass, while a longitude of 117.5 is
			  // rejected.
			  if(longitude<118.0237 || longitude>122.95193 || latetude<27.16696898 || latetude>31.17942 )
			  {
				  ShowAlertBox("您填写的经纬度已经超出了浙江范围");
			  }
			  else {
				  // Entered degrees are scaled to microdegrees, so 120.15 becomes 120150000, and
				  // converted from WGS-84 to Baidu coordinates.
				  GeoPoint endPoint = GeoPointConvert.fromWgs84ToBaidu(new GeoPoint((int)(Double.parseDouble(lat) * 1E6), (int)(Double.parseDouble(lon) * 1E6)));
				  ((MSSelectRoutePoint)getActivity()).setEndPoint(endPoint);
				  ((MSSelectRoutePoint)getActivity()).setTextContent("经纬度(经度:"+longitude+" 纬度:"+latetude+")");
			  }
		  }
	}
	
	public void selectpoipoint(){
		// Set before initExpandableList so the new adapter and the filter serve sites. The grouped list shows
		// until the user types a filter.
		flag = 0;
		initExpandableList();
		// Resets to the grouped view even if a filtered list was showing from the other source.
		allListView.setVisibility(View.GONE);
		allExpandableListView.setVisibility(View.VISIBLE);
		allFilterEditText.setVisibility(View.VISIBLE);
	}
	
	public void selectmonitorpoint(){
		// Set before initExpandableList so the new adapter and the filter serve monitored targets.
		flag = 1;
		initExpandableList();
		// Hides any filtered list left from the site source. The filter text stays, though, and is
		// only applied again on the next edit.
		allListView.setVisibility(View.GONE);
		allExpandableListView.setVisibility(View.VISIBLE);
		allFilterEditText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows a modal message titled "MobileSentry". The button's empty handler only closes the
	 * dialog, which AlertDialog does by default when a button is clicked.
	 */
	private void ShowAlertBox(String err){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(err);
	    builder.setTitle("MobileSentry");
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    	@Override
	        public void onClick(DialogInterface dialog, int which) {
	        }
	    });
	    AlertDialog alertDialog = builder.create();
	    alertDialog.show();
	}
	 /**
	  * Stops location updates so the client no longer calls back into this fragment after it is
	  * destroyed.
	  */
	 @Override
	    public void onDestroy() {
	        super.onDestroy();
	        mLocationClient.stop();
	    }
}
