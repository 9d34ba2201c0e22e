/*
 * Binds a list of URLParameter rows to a list view. Each row shows the address and a check image
 * chosen from the state field. The adapter keeps the caller's list reference, so changes to that
 * list appear after notifyDataSetChanged, and each item's id is its position.
 */
package com.zenvilio.mobilesentry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilio.mobilesentry.R;
import com.zenvilio.mobilesentry.data.URLParameter;

import java.util.List;

/**
 * 服务器地址列表: 每行显示地址, 当前选中的地址打勾
 */
public class URLAdapter extends BaseAdapter {
	private List<URLParameter> list;
	private LayoutInflater inflater;

	public URLAdapter(Context context, List<URLParameter> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent. Recycled views are reused, and both widgets are set again
			// below.
			convertView = inflater.inflate(R.layout.url_item, null);
		}
		TextView url = (TextView) convertView.findViewById(R.id.url);
		ImageView state = (ImageView) convertView.findViewById(R.id.urlSelectState);

		URLParameter up = list.get(position);
		url.setText(up.getUrl());
		// Only state 1 shows the selected image; 0 or any other value shows the unselected one.
		state.setImageResource(up.getState() == 1 ? R.drawable.urlselected_yes : R.drawable.urlselected_no);
		return convertView;
	}
}
