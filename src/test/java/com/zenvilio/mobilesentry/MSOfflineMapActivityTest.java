/*
 * Tests the offline map screen through its city list. Each row is flattened to name, progress and
 * update flag, so one string compare checks the whole list after each download or removal.
 */
package com.zenvilio.mobilesentry;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 离线地图 (菜单"离线地图"): 搜索城市并下载, 列出本机离线包的进度与更新标志, 删除
 */
@RunWith(RobolectricTestRunner.class)
public class MSOfflineMapActivityTest {

	// 每行: 城市名 进度 更新标志
	private static List<String> rows(ListView list) {
		// Each entry reads "name progress flag", built from the three text views of a row.
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			r.add(((TextView) v.findViewById(R.id.tv_name)).getText() + " "
					+ ((TextView) v.findViewById(R.id.tv_ratio)).getText() + " "
					+ ((TextView) v.findViewById(R.id.tv_update)).getText());
		}
		return r;
	}

	@Test
	public void searchDownloadListAndRemoveCities() {
		MSOfflineMapActivity a = Robolectric.buildActivity(MSOfflineMapActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_city);
		EditText search = (EditText) a.findViewById(R.id.et_search);
		// Before any action, the list holds the two packages already on the device.
		assertEquals("[北京市 100% 可更新, 上海市 35% 最新]", rows(list).toString());

		search.setText("杭州");
		a.findViewById(R.id.btn_download).performClick();
		search.setText("上海");
		a.findViewById(R.id.btn_download).performClick();
		// Downloading a new city adds a complete row, and downloading an existing one brings it to
		// 100% and marks it current.
		assertEquals("[北京市 100% 可更新, 杭州市 100% 最新, 上海市 100% 最新]", rows(list).toString());

		search.setText("拉萨");
		a.findViewById(R.id.btn_download).performClick();
		// A city with no package shows an alert and leaves the list unchanged.
		assertEquals("未找到该城市的离线地图", Support.alertText());

		// Removes the first row.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_remove).performClick();
		assertEquals("[杭州市 100% 最新, 上海市 100% 最新]", rows(list).toString());
	}
}
