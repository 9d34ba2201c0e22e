/*
 * Adapts a list of Node search results to rows showing each node's name and a selected or
 * unselected image. The adapter keeps the list reference it was given, so the owner refills that
 * same list and then calls notifyDataSetChanged. Each item's id is its position.
 */
package com.zenvilio.mobilesentry.demo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilio.mobilesentry.R;

import java.util.List;

/**
 * 搜索结果的Adapter: 平铺显示匹配的车辆节点及其选中状态
 */
public class SearchAdapter extends BaseAdapter {
	private List<Node> list; // 搜索结果, 由界面清空并重新填充
	private LayoutInflater inflater;

	public SearchAdapter(Context context, List<Node> list, String flag) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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

	/**
	 * Recycles convertView and sets both the text and the image on each call, so a reused row
	 * never shows the previous node's state.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_adapter, null);
		}
		Node item = list.get(position);
		((TextView) convertView.findViewById(R.id.search_name)).setText(item.getNodeName());
		((ImageView) convertView.findViewById(R.id.search_image)).setImageResource(item.isSelected() ? R.drawable.selected_yes : R.drawable.selected_no);
		return convertView;
	}
}
