/*
 * Binds a list of CarDetail rows to a ListView row layout, and reuses row views through a
 * ViewHolder stored as the view tag. Each row shows a name, a SIM number and one multi-line detail
 * text. The text colour and the visibility of that text depend on the item's state. Both check
 * boxes write back into the CarDetail objects themselves. The selection box also adds the item to,
 * or removes it from, a checkedList that the caller passes in and still holds, so the caller sees
 * selections without a callback.
 */
package com.zenvilio.mobilesentry.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenvilio.mobilesentry.R;
import com.zenvilio.mobilesentry.data.CarDetail;
import com.zenvilio.mobilesentry.util.DateUtil;

import java.util.List;

public class DetailAdapter extends BaseAdapter {
	private List<CarDetail> list;
	private LayoutInflater inflater;
	/**
	 * Shared with the caller and changed in place only by the selection check box listener in
	 * getView.
	 */
	private List<CarDetail> checkedList;

	public DetailAdapter(Context context, List<CarDetail> list,
			List<CarDetail> checkedList) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.checkedList = checkedList;
	}

	/**
	 * Swaps the backing list by reference and redraws; checkedList is left as it is.
	 */
	public void setData(List<CarDetail> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null list yields zero rows instead of throwing, so the adapter can exist before data
		// arrives.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The row position doubles as the id, so an id names a different item after setData.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		TextView simno;
		TextView gtime;
		CheckBox showDetial;
		CheckBox checked;
		ViewHolder vHolder;
		// A new row inflates the layout and caches its five views in a ViewHolder tag; a recycled
		// row reads them back from that tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.monitor_text_view, null);
			name = (TextView) convertView.findViewById(R.id.monitorName);
			simno = (TextView) convertView.findViewById(R.id.monitorSimNo);
			gtime = (TextView) convertView.findViewById(R.id.monitorgtime);
			showDetial = (CheckBox) convertView
					.findViewById(R.id.showContentDetail);
			checked = (CheckBox) convertView.findViewById(R.id.monitorChcked);

			ViewHolder viewHolder = new ViewHolder(name, simno, gtime,
					showDetial, checked);
			convertView.setTag(viewHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
			name = vHolder.name;
			simno = vHolder.simno;
			gtime = vHolder.gtime;
			showDetial = vHolder.showDetail;
			checked = vHolder.chcked;
		}
		// Read after either branch so that the click listeners below capture the holder of this
		// exact row view.
		final ViewHolder holder = (ViewHolder) convertView.getTag();

		final CarDetail carDetail = list.get(position);
		// Today's fixes and older fixes get different colours on all three text views.
		if (DateUtil.isToday(carDetail.getGtime())) {
			// 数据为当天数据，则显示灰色
			name.setTextColor(Color.parseColor("#4b4b4b"));
			simno.setTextColor(Color.parseColor("#4b4b4b"));
			gtime.setTextColor(Color.parseColor("#4b4b4b"));
		} else {
			int color = Color.parseColor("#ffe271");
			name.setTextColor(color);
			simno.setTextColor(color);
			gtime.setTextColor(color);
		}
		name.setText("名称：" + carDetail.getName());
		simno.setText("电话号码：" + carDetail.getSimno());
		String gTimeValStr = "定位时间：" + carDetail.getGtime();
		String starNumValStr = "\n信号：" + carDetail.getStarnum();
		String devNoValStr = "\n设备：" + carDetail.getDevno();
		String speedValStr = "\n速度：" + carDetail.getSpeed();
		String groupValStr = "\n分组：" + carDetail.getGroup();
		String statusValStr = "\n状态：" + carDetail.getStatus();
		String distanceValStr = "\n距离：" + carDetail.getDistance() + " 米 ";
		// Every field except name and SIM goes into the single gtime view, one per line, so hiding
		// that view hides the whole detail block; a distance of 350 shows as "距离：350 米 ".
		gtime.setText(gTimeValStr + starNumValStr + devNoValStr + speedValStr
				+ groupValStr + statusValStr + distanceValStr);

		// State comes from the model on each bind because a recycled view still shows the previous
		// row's check state.
		checked.setChecked(carDetail.isChecked());
		// 设置点击事件
		checked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checked = (CheckBox) v;
				// 如果选中
				if (checked.isChecked()) {
					checkedList.add(carDetail);
					carDetail.setChecked(true);
				}
				// 取消选中
				else {
					// List removal uses equals, which CarDetail does not override, so the same
					// object instance is removed.
					checkedList.remove(carDetail);
					carDetail.setChecked(false);
				}
			}
		});

		// 如果定位时间未获取到则显示红色
		if ("未获取".equals(carDetail.getGtime())) {
			name.setTextColor(Color.RED);
		}
		// Visibility is restored from the model on every bind for the same recycling reason as the
		// check state.
		if (carDetail.isShowDetial() == false) {
			holder.gtime.setVisibility(View.GONE);
			showDetial.setChecked(false);
		} else {
			holder.gtime.setVisibility(View.VISIBLE);
			showDetial.setChecked(true);
		}
		showDetial.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				// Storing the flag on the model lets the expanded state be reapplied when the row
				// scrolls back into view.
				carDetail.setShowDetial(cb.isChecked());
				if (cb.isChecked() == false) {
					holder.gtime.setVisibility(View.GONE);
					carDetail.setShowDetial(false);
				} else {
					holder.gtime.setVisibility(View.VISIBLE);
					carDetail.setShowDetial(true);
				}
			}
		});

		return convertView;
	}

	public class ViewHolder {
		TextView name;
		TextView simno;
		TextView gtime;
		CheckBox showDetail;
		CheckBox chcked;

		public ViewHolder(TextView name, TextView simno, TextView gtime,
				CheckBox showDetial, CheckBox chcked) {
			super();
			this.name = name;
			this.simno = simno;
			this.gtime = gtime;
			this.showDetail = showDetial;
			this.chcked = chcked;
		}

	}
}
