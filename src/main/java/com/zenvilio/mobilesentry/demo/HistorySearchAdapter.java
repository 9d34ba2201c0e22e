/*
 * Shows history search results with SearchAdapter's rows, but hides the selection image on each
 * row.
 */
package com.zenvilio.mobilesentry.demo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenvilio.mobilesentry.R;

import java.util.List;

/**
 * 历史轨迹搜索结果的Adapter：与 SearchAdapter 相同的行，与 HistoryNodeAdapter 一致，选中图标隐藏
 */
public class HistorySearchAdapter extends SearchAdapter {

	public HistorySearchAdapter(Context context, List<Node> list, String flag) {
		super(context, list, flag);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Hidden on every bind, so both new rows and recycled ones show no selection image.
		view.findViewById(R.id.search_image).setVisibility(View.GONE);
		return view;
	}
}
