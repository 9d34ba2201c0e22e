/*
 * Lets the user pick one target in one of two ways: by browsing targets grouped under their groups
 * in an expandable list, or by typing a name filter that swaps in a flat list of matches. Picking
 * a target puts it in the "target" extra of this activity's intent, sets result code 1 and
 * finishes. onCreate reads the target and group lists from the MSDocument singleton, buckets the
 * targets by group, then init wires the adapter and listeners. At most one group is left open by
 * the expand listener, and its index is kept in private preferences so the next launch reopens
 * that group.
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

public class MSExpandableList extends Activity implements
		android.widget.AdapterView.OnItemClickListener {
	private ExpandableListView targetExpandableListView;
	private List<Target> targetArrayList = new ArrayList<Target>();
	private List<MSGroup> targetGroupArrayList = new ArrayList<MSGroup>();
	/**
	 * One inner list per group, in the same order as targetGroupArrayList, so a single group
	 * position indexes both lists; filled once in onCreate and read by the adapter and the child
	 * click listener.
	 */
	private List<List<Target>> childTargetList = new ArrayList<List<Target>>();
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * Group index to expand on start, read from the "count" key.
	 */
	int count;

	private EditText filterTargetEditText;
	private ListView filterTargetListView;
	/**
	 * Current filter matches, refilled by FilterTarget; row i of the filtered list shows element
	 * i, which onItemClick relies on.
	 */
	private List<Target> filterTargetList = new ArrayList<Target>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msexpandablelist);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		targetExpandableListView = (ExpandableListView) findViewById(R.id.targetExpandAbleList);
		filterTargetListView = (ListView) findViewById(R.id.targetListView);
		filterTargetListView
				.setOnItemClickListener(this);
		filterTargetEditText = (EditText) findViewById(R.id.filtertargetedittext);
		filterTargetEditText.addTextChangedListener(mTextWatcher);
		targetArrayList = MSDocument.getInstance().getTargetList();
		targetGroupArrayList = MSDocument.getInstance().getGruopList();
		// Each target is compared with every group id through equals, so a target whose gid
		// matches no group never appears in the expandable list, though the name filter still
		// finds it because it scans targetArrayList.
		for (int x = 0; x < targetGroupArrayList.size(); x++) {
			List<Target> groupTargetList = new ArrayList<Target>();
			for (int y = 0; y < targetArrayList.size(); y++) {
				Target target = targetArrayList.get(y);
				if (target.getGid().equals(targetGroupArrayList.get(x).getId()))
					groupTargetList.add(target);
			}
			childTargetList.add(groupTargetList);
		}
		// "count" holds the index of the group expanded last time. An index that is now out of
		// range, such as 5 with 3 groups, falls back to group 0; with no groups nothing expands.
		preferences = getSharedPreferences("MSEXPANDNUMBER", MODE_PRIVATE);
		editor = preferences.edit();
		count = preferences.getInt("count", 0);
		// The adapter must be set before expandGroup runs, and that expansion also fires the
		// expand listener, which saves the index again.
		init();
		if (count < childTargetList.size())
			targetExpandableListView.expandGroup(count);
		else if (!childTargetList.isEmpty())
			targetExpandableListView.expandGroup(0);
		Log.v("Q", "onCreate");
	}

	private void init() {

		ExpandableListAdapter mAdapter = new BaseExpandableListAdapter() {
			// 分组
			@Override
			public int getGroupCount() {
				return targetGroupArrayList.size();
			}

			@Override
			public Object getGroup(int groupPosition) {
				// The label is the group name indented by five leading spaces.
				return "     " + targetGroupArrayList.get(groupPosition).getName();
			}

			@Override
			public long getGroupId(int groupPosition) {
				// Ids are plain positions; the lists are built once in onCreate and never changed
				// here, so reporting stable ids holds.
				return groupPosition;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				// A new view is built on every call and convertView is never reused.
				LinearLayout ll = new LinearLayout(MSExpandableList.this);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				TextView textView = getTextView();
				textView.setTextColor(Color.BLACK);
				textView.setText(getGroup(groupPosition).toString());
				ll.addView(textView);
				return ll;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

			// 子项
			@Override
			public int getChildrenCount(int groupPosition) {
				return childTargetList.get(groupPosition).size();
			}

			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				TextView textView = getTextView();
				textView.setText(childTargetList.get(groupPosition)
						.get(childPosition).getUname().toString());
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

			// Private methods
			private TextView getTextView() {
				// Rows fill the width at 64 pixels high, with text indented 36 pixels and set to
				// 18 in setTextSize's default scaled units.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						LayoutParams.FILL_PARENT, 64);
				TextView textView = new TextView(MSExpandableList.this);
				textView.setLayoutParams(lp);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(36, 0, 0, 0);
				textView.setTextSize(18);
				textView.setTextColor(Color.BLACK);
				return textView;
			}

		};
		targetExpandableListView
				.setOnChildClickListener(new OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// The result rides on the intent that started this activity, so the caller
						// reads the Target back from the "target" extra; putSerializable needs
						// Target to be Serializable.
						Intent intent = getIntent();
						Bundle bd = new Bundle();
						Target target = childTargetList.get(groupPosition).get(
								childPosition);
						bd.putSerializable("target", target);
						intent.putExtras(bd);
						setResult(1, intent);
						MSExpandableList.this.finish();
						return false;
					}
				});
		targetExpandableListView
				.setOnGroupExpandListener(new OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// Collapsing every other group keeps at most one open, and commit writes
						// the new index synchronously before the callback returns.
						for (int i = 0; i < targetGroupArrayList.size(); i++) {
							if (groupPosition != i) {
								targetExpandableListView.collapseGroup(i);
							}
						}
						editor.putInt("count", groupPosition);
	    				editor.commit();
					}
				});
		targetExpandableListView
				.setOnGroupCollapseListener(new OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int arg0) {
						// The collapses fired by the expand listener run before it stores the new
						// index, so the expanded group wins; closing the open group by hand saves
						// 0, so group 0 opens next time.
						editor.putInt("count", 0);
	    				editor.commit();
					}
				});
		targetExpandableListView.setAdapter(mAdapter);
	}

	// Filter search
	TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (filterTargetEditText.getText().toString() != null
					&& !filterTargetEditText.getText().toString().equals("")) {
				// A non-empty query hides the grouped list and shows matches rebuilt on every
				// keystroke; clearing the text shows the grouped list again.
				targetExpandableListView.setVisibility(View.GONE);
				filterTargetListView.setVisibility(View.VISIBLE);
				// The query and the names are compared in upper case.
				FilterTarget(filterTargetEditText.getText().toString()
						.toUpperCase());
				// Each row binds its "name" value to R.id.filtername in the filterlistview layout.
				SimpleAdapter adapter = new SimpleAdapter(
						MSExpandableList.this, getfilterData(),
						R.layout.filterlistview, new String[] { "name" },
						new int[] { R.id.filtername });
				filterTargetListView.setAdapter(adapter);

			} else {
				filterTargetListView.setVisibility(View.GONE);
				targetExpandableListView.setVisibility(View.VISIBLE);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	private void FilterTarget(String name) {
		// Clearing first means a query with no matches shows an empty list; for example, query
		// "AB" matches a name "Tab", since "TAB" contains "AB".
		filterTargetList.clear();
		for (Target ti : targetArrayList) {
			if (ti.getUname().toUpperCase().contains(name)) {
				filterTargetList.add(ti);
			}
		}
	}

	/**
	 * Rows are built in filterTargetList order so that a clicked row position maps back to the
	 * same Target.
	 */
	private List<Map<String, Object>> getfilterData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < filterTargetList.size(); i++) {
			Target ti = filterTargetList.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", ti.getUname());
			list.add(map);
		}
		return list;
	}

	/**
	 * position is the row position in filterTargetList.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent intent = getIntent();
		Bundle bd = new Bundle();
		// Returns the picked target with the same extra key and result code as a child click in
		// the grouped list.
		Target target = filterTargetList.get(position);
		bd.putSerializable("target", target);
		intent.putExtras(bd);
		setResult(1, intent);
		finish();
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
