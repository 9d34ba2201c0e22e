/*
 * Manages offline city maps. The search box and download button look a city up by name and start
 * downloading the first match. The list shows each city stored on the device with its progress
 * percentage and update flag, plus a remove button. onCreate must initialise offline and assign
 * adapter before its first updateView call, because updateView uses both. The first load,
 * download-progress callbacks and the remove button all go through updateView, which replaces
 * localList outright; the adapter reads that field on each call rather than keeping its own copy.
 */
package com.zenvilio.mobilesentry;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;

/**
 * 离线地图: 按城市名搜索并下载离线地图, 列出本机已下载的城市 (进度、是否有更新), 可删除
 */
public class MSOfflineMapActivity extends Activity implements MKOfflineMapListener {
	private MKOfflineMap offline;
	private EditText searchText;
	/**
	 * Replaced rather than edited by updateView. It starts empty so the adapter can report zero
	 * rows before the first load.
	 */
	private ArrayList<MKOLUpdateElement> localList = new ArrayList<MKOLUpdateElement>();
	private LocalMapAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offlinemap);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 离线地图管理需要一个地图控制器
		offline = new MKOfflineMap();
		// A MapView is created here only for its controller and is never added to the layout. This
		// activity is passed as the listener, so download state changes arrive in
		// onGetOfflineMapState.
		offline.init(new MapView(this).getController(), this);

		searchText = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				download();
			}
		});
		adapter = new LocalMapAdapter();
		((ListView) findViewById(R.id.lv_city)).setAdapter(adapter);
		updateView();
	}

	/**
	 * 按输入的城市名搜索, 下载第一个匹配的城市
	 */
	private void download() {
		// Surrounding whitespace is trimmed before searching, so " Shanghai " and "Shanghai" give
		// the same records.
		ArrayList<MKOLSearchRecord> records = offline.searchCity(searchText.getText().toString().trim());
		// A null result and an empty result are handled the same way: an alert is shown and no
		// download starts.
		if (records == null || records.size() == 0) {
			WinBase.AlertBox(this, "未找到该城市的离线地图");
			return;
		}
		// Only the first record is downloaded, even when several cities match. Progress is
		// reported later through onGetOfflineMapState.
		offline.start(records.get(0).cityID);
	}

	/**
	 * 重新读取本机离线地图列表
	 */
	private void updateView() {
		ArrayList<MKOLUpdateElement> all = offline.getAllUpdateInfo();
		// A null result becomes an empty list, so getCount never reads null.
		localList = all == null ? new ArrayList<MKOLUpdateElement>() : all;
		adapter.notifyDataSetChanged();
	}

	// 下载进度变化时刷新列表
	@Override
	public void onGetOfflineMapState(int type, int state) {
		// Other event types are ignored; only download updates reload the list.
		if (type == MKOfflineMap.TYPE_DOWNLOAD_UPDATE) {
			updateView();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the offline map manager before the activity itself is torn down.
		offline.destroy();
		super.onDestroy();
	}

	/**
	 * Every method reads the outer localList, so after updateView swaps the list,
	 * notifyDataSetChanged is enough to show the new rows.
	 */
	private final class LocalMapAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return localList.size();
		}

		@Override
		public Object getItem(int position) {
			return localList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MSOfflineMapActivity.this).inflate(
						R.layout.offline_localmap_listitem, null);
			}
			// Final so that the remove listener below captures this row's element. The listener is
			// replaced each time a recycled row is bound again.
			final MKOLUpdateElement e = localList.get(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(e.cityName);
			((TextView) convertView.findViewById(R.id.tv_ratio)).setText(e.ratio + "%");
			((TextView) convertView.findViewById(R.id.tv_update)).setText(e.update ? "可更新" : "最新");
			convertView.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Removes the city by cityID, then reloads the whole list so the row
					// disappears and the positions match localList again.
					offline.remove(e.cityID);
					updateView();
				}
			});
			return convertView;
		}
	}
}
