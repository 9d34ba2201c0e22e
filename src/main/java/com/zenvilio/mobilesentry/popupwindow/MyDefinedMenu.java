/*
 * Builds a tabbed popup menu in code: a row of equally wide tab labels above a four-column grid of
 * buttons, each showing an icon above its name. titleIndex selects which inner lists of itemNames
 * and itemImages the grid shows. Clicking a tab sets titleIndex, recolours the tabs and refreshes
 * the grid. Button clicks go straight to the caller's listener with their position within the
 * current tab, so the caller reads getTitleIndex to learn the tab. The popup takes focus and
 * closes on outside touches.
 */
package com.zenvilio.mobilesentry.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标签页的功能菜单: 每个标题一个标签页, 下方为当前标签页的按钮(图标与名称)
 */
public class MyDefinedMenu {
	public int currentState; // 0 显示, 1 关闭
	private PopupWindow popup;
	private int titleIndex = 0; // 当前标签页
	private List<TextView> tabs = new ArrayList<TextView>();

	/**
	 * itemNames and itemImages need an inner list for each title, and for any index the images
	 * list must be at least as long as the names list, or getView reads past its end.
	 */
	public MyDefinedMenu(final Context context, List<String> titles, final List<List<String>> itemNames,
			final List<List<Integer>> itemImages, AdapterView.OnItemClickListener listener) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout tabBar = new LinearLayout(context);
		layout.addView(tabBar);

		GridView grid = new GridView(context);
		grid.setNumColumns(4);
		final BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				// The count comes from the names list for the current tab.
				return itemNames.get(titleIndex).size();
			}

			public Object getItem(int position) {
				return itemNames.get(titleIndex).get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A new TextView is built on every call, since convertView is not reused.
				TextView item = new TextView(context);
				item.setGravity(Gravity.CENTER);
				item.setText(itemNames.get(titleIndex).get(position));
				// Only the top drawable slot is set, which places the icon above the text.
				item.setCompoundDrawablesWithIntrinsicBounds(0, itemImages.get(titleIndex).get(position), 0, 0);
				return item;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(listener); // 点击按钮时以其位置回调
		layout.addView(grid);

		for (int i = 0; i < titles.size(); i++) {
			// A copy of i that the click listener can capture.
			final int index = i;
			TextView tab = new TextView(context);
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 10, 0, 10);
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					titleIndex = index; // 切换标签页
					selectTab();
					adapter.notifyDataSetChanged();
				}
			});
			tabs.add(tab);
			// Width 0 with weight 1 splits the bar equally; with three titles each tab gets a
			// third.
			tabBar.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Colours tab 0 as current before any click.
		selectTab();

		// The last argument, true, makes the popup focusable.
		popup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE)); // 点击菜单外部时关闭
		popup.setOutsideTouchable(true);
	}

	// 当前标签页黑字, 其余灰字
	private void selectTab() {
		for (int i = 0; i < tabs.size(); i++) {
			// Black marks the current tab and grey marks the others.
			tabs.get(i).setTextColor(i == titleIndex ? Color.BLACK : Color.GRAY);
		}
	}

	public int getTitleIndex() {
		return titleIndex;
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popup.showAtLocation(parent, gravity, x, y);
	}

	public boolean isShowing() {
		return popup.isShowing();
	}

	public void dismiss() {
		popup.dismiss();
	}
}
