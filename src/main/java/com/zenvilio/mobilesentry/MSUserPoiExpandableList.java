/*
 * Lets the user pick one of their stored points of interest and returns it to the caller. onCreate
 * takes the POIs and groups from MSDocument and files each POI under its group for the expandable
 * list. childUserPoiArrayList is kept index-parallel to the group and child rows, so a clicked
 * position maps straight back to the object. Typing in the filter box switches to a flat list of
 * POIs whose names contain the text; filterUserPoiArrayList holds them in row order. Both click
 * paths end in returnPoi.
 */
package com.zenvilio.mobilesentry;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleExpandableListAdapter;

import com.zenvilio.mobilesentry.data.MSDocument;
import com.zenvilio.mobilesentry.data.MSUserPoiGroup;
import com.zenvilio.mobilesentry.data.MSUserPoiTbl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POI列表: 按分组显示兴趣点, 可按名称过滤; 选中的POI以结果码 2 放在 "msuserpoitbl" 中返回
 */
public class MSUserPoiExpandableList extends Activity implements AdapterView.OnItemClickListener {
	private ExpandableListView userPoiExpandableListView;
	private ListView filterUserPoiListView;
	private EditText filterUserPoiEditText;
	private List<MSUserPoiTbl> userPoiArrayList = new ArrayList<MSUserPoiTbl>();
	/**
	 * One inner list per group, in the same order as the expandable list's group positions.
	 */
	private List<List<MSUserPoiTbl>> childUserPoiArrayList = new ArrayList<List<MSUserPoiTbl>>();
	/**
	 * Rebuilt on each non-empty filter change. Row position equals list index, which onItemClick
	 * relies on.
	 */
	private List<MSUserPoiTbl> filterUserPoiArrayList = new ArrayList<MSUserPoiTbl>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msuserpoiexpandablelist);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		userPoiExpandableListView = (ExpandableListView) findViewById(R.id.userPoiExpandableList);
		filterUserPoiListView = (ListView) findViewById(R.id.userPoiListView);
		filterUserPoiListView.setOnItemClickListener(this);
		filterUserPoiEditText = (EditText) findViewById(R.id.filteruserpoiedittext);
		filterUserPoiEditText.addTextChangedListener(mTextWatcher);
		// Replaces the empty initial list with MSDocument's list; the filter searches this same
		// field later.
		userPoiArrayList = MSDocument.getInstance().getUserPoiTblList();

		// 将POI按分组归类, 第 i 组的POI在 childUserPoiArrayList.get(i) 中
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
		for (MSUserPoiGroup group : MSDocument.getInstance().getUserPoiGroupList()) {
			List<MSUserPoiTbl> list = new ArrayList<MSUserPoiTbl>();
			// Each group scans every POI. A POI whose groupId matches no group appears under none,
			// and groups sharing an id each list the same POIs.
			for (MSUserPoiTbl userPoiTbl : userPoiArrayList) {
				if (userPoiTbl.getGroupId().equals(group.getGroupId())) {
					list.add(userPoiTbl);
				}
			}
			childUserPoiArrayList.add(list);
			groupData.add(nameMap(group.getGroupName()));
			childData.add(getNameData(list));
		}
		// Group rows and child rows both bind the "name" key to text1 of the stock layouts.
		userPoiExpandableListView.setAdapter(new SimpleExpandableListAdapter(this,
				groupData, android.R.layout.simple_expandable_list_item_1, new String[] { "name" }, new int[] { android.R.id.text1 },
				childData, android.R.layout.simple_list_item_1, new String[] { "name" }, new int[] { android.R.id.text1 }));
		userPoiExpandableListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// groupPosition and childPosition index the parallel lists built above. Returning
				// true marks the click as handled.
				returnPoi(childUserPoiArrayList.get(groupPosition).get(childPosition));
				return true;
			}
		});
	}

	// 过滤: 有输入时以平铺列表显示名称包含输入的POI, 无输入时显示分组列表
	TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String text = filterUserPoiEditText.getText().toString();
			// Only a completely empty box restores the grouped view; spaces count as input.
			if (!text.equals("")) {
				userPoiExpandableListView.setVisibility(View.GONE);
				filterUserPoiListView.setVisibility(View.VISIBLE);
				// Cleared before refilling so that matches from the previous text don't remain.
				filterUserPoiArrayList.clear();
				for (MSUserPoiTbl userPoiTbl : userPoiArrayList) {
					// A case-sensitive substring test: "ark" matches "Park", but "park" does not.
					if (userPoiTbl.getPoiName().contains(text)) {
						filterUserPoiArrayList.add(userPoiTbl);
					}
				}
				// A new adapter is built from the current matches on every change, so the rows
				// always mirror filterUserPoiArrayList.
				filterUserPoiListView.setAdapter(new SimpleAdapter(MSUserPoiExpandableList.this, getNameData(filterUserPoiArrayList),
						R.layout.filterlistview, new String[] { "name" }, new int[] { R.id.filtername }));
			} else {
				// Hiding the flat list leaves its last contents in place until the next non-empty
				// filter.
				filterUserPoiListView.setVisibility(View.GONE);
				userPoiExpandableListView.setVisibility(View.VISIBLE);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// position indexes filterUserPoiArrayList, the list the current adapter was built from.
		returnPoi(filterUserPoiArrayList.get(position));
	}

	// 以结果码 2 返回选中的POI
	private void returnPoi(MSUserPoiTbl userPoiTbl) {
		// Reuses the launching intent to carry the result back.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("msuserpoitbl", userPoiTbl);
		intent.putExtras(bundle);
		setResult(2, intent);
		finish();
	}

	// 每个POI一行, 键 "name"
	private List<Map<String, String>> getNameData(List<MSUserPoiTbl> list) {
		// One row per POI in input order, so row positions match list indexes.
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (MSUserPoiTbl userPoiTbl : list) {
			data.add(nameMap(userPoiTbl.getPoiName()));
		}
		return data;
	}

	/**
	 * A single-entry map under "name", the key that every adapter here binds.
	 */
	private Map<String, String> nameMap(String name) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		return map;
	}
}
