/*
 * Browses the same grouped targets as the picker screen, but for history. Choosing a target, from
 * the expandable list or from the name-filtered list, stores it as MSDocument's selected target
 * and starts MSHistoryMap. This screen is not finished, so going back returns to it. Child rows
 * show the target's uname, simno and devno, each on its own labelled line. The open group's index
 * is saved under "hiscount" in a preferences file of its own, and at most one group stays
 * expanded.
 */
package com.zenvilio.mobilesentry;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenvilio.mobilesentry.data.MSDocument;
import com.zenvilio.mobilesentry.data.MSGroup;
import com.zenvilio.mobilesentry.data.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MSList extends Activity implements
		android.widget.AdapterView.OnItemClickListener {
	private ExpandableListView targetHistoryExpandableListView;

	private List<Target> targetArrayList = new ArrayList<Target>();
	private List<MSGroup> targetGroupArrayList = new ArrayList<MSGroup>();
	/**
	 * One inner list per group, aligned with targetGroupArrayList so that one group position
	 * indexes both lists.
	 */
	private List<List<Target>> childTargetList = new ArrayList<List<Target>>();
	SharedPreferences preferences; 
	SharedPreferences.Editor editor;
	
	/**
	 * Group index to expand on start, read from the "hiscount" key.
	 */
	int count;
	

	private EditText filterHisTargetEditText;
	private ListView filterHisTargetListView;
	/**
	 * Matches for the current query; its order must equal the row order produced by getfilterData.
	 */
	private List<Target> filterHisTargetList = new ArrayList<Target>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mslist);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		targetHistoryExpandableListView = (ExpandableListView) findViewById(R.id.targetHistoryExpandAbleList);
		
		filterHisTargetListView = (ListView) findViewById(R.id.histargetListView);
        filterHisTargetListView.setOnItemClickListener(this);
        
        filterHisTargetEditText = (EditText) findViewById(R.id.filterhistargetedittext);
        filterHisTargetEditText.addTextChangedListener(mTextWatcher);
        
		targetArrayList = MSDocument.getInstance().getTargetList();
		targetGroupArrayList = MSDocument.getInstance().getGruopList();
		// A target is placed in each group whose id equals its gid; one whose gid equals no group
		// id is reachable only through the filter.
		for (int x = 0; x < targetGroupArrayList.size(); x++){
			List<Target> groupTargetList = new ArrayList<Target>();
			for (int y = 0; y < targetArrayList.size(); y++){
				Target target = targetArrayList.get(y);
				if (target.getGid().equals(targetGroupArrayList.get(x).getId()))
					groupTargetList.add(target);
			}
			childTargetList.add(groupTargetList);
		}
		preferences = getSharedPreferences("MSHISEXPANDNUMBER", MODE_PRIVATE);
		editor = preferences.edit();
		// A saved index out of range, for example 4 with 2 groups, falls back to expanding group
		// 0.
		count = preferences.getInt("hiscount", 0);
		// init must set the adapter before a group is expanded, and the expansion fires the expand
		// listener, which collapses the rest and saves the index.
		init();
		if(count < childTargetList.size())
			targetHistoryExpandableListView.expandGroup(count);
		else
			targetHistoryExpandableListView.expandGroup(0);
		Log.v("Q", "onCreate");
	}
	
	private void init() {
		
		ExpandableListAdapter mAdapter = new BaseExpandableListAdapter(){
			//分组
			@Override
			public int getGroupCount() {
				return targetGroupArrayList.size();
			}
			
			@Override
			public Object getGroup(int groupPosition) {
				return "     " + targetGroupArrayList.get(groupPosition).getName();
			}
			
			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}
			
			@Override
			public boolean hasStableIds() {
				return true;
			}
			
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent)
			{
				LinearLayout ll = new LinearLayout(MSList.this);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				// Group rows are fixed at 64 pixels high, while child rows wrap their content so
				// the three-line text fits.
				TextView textView = getGroupTextView();
				textView.setTextColor(Color.BLACK);
				textView.setText(getGroup(groupPosition).toString());
				ll.addView(textView);
				return ll;
			}
			
			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition){
				return true;
			}
			
			//子项
			@Override
			public int getChildrenCount(int groupPosition) {
				return childTargetList.get(groupPosition).size();
			}
			
			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent)
			{
				TextView textView = getChildTextView();
				// Three labelled lines are joined by "\n"; toString is called on each getter's
				// result, so a null uname, simno or devno throws NullPointerException here.
				textView.setText("名称：" + childTargetList.get(groupPosition).get(childPosition).getUname().toString() + 
							    "\n电话号码：" + childTargetList.get(groupPosition).get(childPosition).getSimno().toString() + 
							    "\n设备号码：" + childTargetList.get(groupPosition).get(childPosition).getDevno().toString());
				return textView;
			}
			
			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}
			
			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return childTargetList.get(groupPosition).get(childPosition);
			}

			//Private methods
			private TextView getGroupTextView()
			{
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, 64);
				TextView textView = new TextView(MSList.this);
				textView.setLayoutParams(lp);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(36, 0, 0, 0);
				textView.setTextSize(18);
				textView.setTextColor(Color.BLACK);
				return textView;
			}
			
			private TextView getChildTextView()
			{
				// WRAP_CONTENT height lets the multi-line child text size the row, unlike the
				// fixed-height group rows.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				TextView textView = new TextView(MSList.this);
				textView.setLayoutParams(lp);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(36,0,0,0);
				textView.setTextSize(18);
				textView.setTextColor(Color.BLACK);
				return textView;
			}

		};
		targetHistoryExpandableListView.setOnChildClickListener(new OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
					
					// The chosen target goes to MSHistoryMap through the MSDocument singleton, not
					// an intent extra, so it must be set before startActivity.
					Target selectTarget = childTargetList.get(groupPosition).get(childPosition);
					
					if(selectTarget != null)
					{
						MSDocument.getInstance().setSelectTarget(selectTarget);
						Intent i = new Intent(MSList.this,MSHistoryMap.class); 
						startActivity(i);
					}
					// Returning false reports the click as not consumed.
					return false;
			}
		});
		targetHistoryExpandableListView.setOnGroupExpandListener(new OnGroupExpandListener(){
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapsing every other group leaves at most one open; commit writes the new
				// index synchronously.
				for(int i = 0; i < targetGroupArrayList.size(); i++){
					if (groupPosition != i){
						targetHistoryExpandableListView.collapseGroup(i);
					}
				}
				editor.putInt("hiscount", groupPosition);
				editor.commit();
			}
		});
		targetHistoryExpandableListView.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				// A collapse stores the collapsed group's own index. The expand listener's
				// collapses store other indexes, but its own putInt runs last, so the expanded
				// group wins. Closing a group by hand keeps that group's index, so it reopens next
				// launch.
				editor.putInt("hiscount", groupPosition);
				editor.commit();
			}
		});
		targetHistoryExpandableListView.setAdapter(mAdapter);
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// position indexes filterHisTargetList, which must stay in the same order as the rows from
		// getfilterData.
		Target selectTarget = filterHisTargetList.get(position);
		
		if(selectTarget != null)
		{
			MSDocument.getInstance().setSelectTarget(selectTarget);
			Intent i = new Intent(MSList.this,MSHistoryMap.class); 
			startActivity(i);
		}
	}
	
	/**
	 * Clears and refills the matches from the full target list, comparing the upper-cased names with
	 * the upper-cased query.
	 */
	private void FilterHisTarget(String name) {
		filterHisTargetList.clear();
		for(Target ti: targetArrayList)
		{
			if(ti.getUname().toUpperCase().contains(name))
				{
				filterHisTargetList.add(ti);
				}
		}
	}
	
	TextWatcher mTextWatcher=new TextWatcher(){

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// A non-empty query hides the grouped list and rebuilds the flat match list on every
			// keystroke; empty text shows the grouped list again.
			if (filterHisTargetEditText.getText().toString() != null && !filterHisTargetEditText.getText().toString().equals(""))
			{
				targetHistoryExpandableListView.setVisibility(View.GONE);
				filterHisTargetListView.setVisibility(View.VISIBLE);
				FilterHisTarget(filterHisTargetEditText.getText().toString().toUpperCase());
				// The three keys bind, by position in the two arrays, to the three view ids in the
				// listview layout.
				SimpleAdapter adapter = new SimpleAdapter(MSList.this, getfilterData(), R.layout.listview, 
                																  new String[] 
                							                                      {"listViewName","listViewSimNo", "listViewDevNo"}, 
                							                                      new int[] 
                							                                      {R.id.listViewName, R.id.listViewSimNo, R.id.listViewDevNo}
                							                                     );
				filterHisTargetListView.setAdapter(adapter);
				
			}
			else
			{
				filterHisTargetListView.setVisibility(View.GONE);
				targetHistoryExpandableListView.setVisibility(View.VISIBLE);
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		public void afterTextChanged(Editable s) {
		}
	};
	
    /**
     * Each map carries the keys named in the adapter's from array; rows follow filterHisTargetList
     * order so onItemClick's position finds the right Target.
     */
    private List<Map<String, Object>> getfilterData() {
	    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	    for(int i = 0;i < filterHisTargetList.size(); i++)
	    {
	    	Target ti = filterHisTargetList.get(i);
		    Map<String, Object> map = new HashMap<String, Object>();
		    map.put("listViewName", ti.getUname());
		    map.put("listViewSimNo", ti.getSimno());
		    map.put("listViewDevNo", ti.getDevno());
		    list.add(map); 
	    }
	    return list;
     }
	
    @Override
	protected void onPause() {
		super.onPause();
		Log.v("Q", "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("Q", "onResume");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("Q", "onStop");
	}

}
