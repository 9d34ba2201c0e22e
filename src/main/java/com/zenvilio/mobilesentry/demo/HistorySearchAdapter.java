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
 * 历史轨迹搜索结果的Adapter：平铺显示搜到的车辆节点，不带勾选框，选中图标隐藏
 *
 */
public class HistorySearchAdapter extends BaseAdapter {
	private LayoutInflater inflater;// 界面解析工具类
	private List<Node> list;// 搜索结果，由界面清空并重新填充

	public HistorySearchAdapter(Context context, List<Node> list, String flag) {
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

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_adapter, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) convertView.findViewById(R.id.search_name);
			viewHolder.select = (ImageView) convertView.findViewById(R.id.search_image);
			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		Node item = list.get(position);
		viewHolder.text.setText(item.getNodeName());
		if (item.isSelected()) {
			viewHolder.select.setImageResource(R.drawable.selected_yes);
		} else {
			viewHolder.select.setImageResource(R.drawable.selected_no);
		}
		// 与HistoryNodeAdapter一致，选中图标始终隐藏
		viewHolder.select.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * ViewHold类用于缓存控件
	 */
	static class ViewHolder {
		ImageView select;
		TextView text;
	}
}
