package com.zenvilio.mobilesentry.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import java.util.List;

public class MyDefinedMenu {
	public int currentState;
	private PopupWindow popup;

	public MyDefinedMenu(Context context, List<String> titles, List<List<String>> itemNames,
			List<List<Integer>> itemImages, AdapterView.OnItemClickListener listener) {
		popup = new PopupWindow(context);
	}

	public int getTitleIndex() {
		return 0;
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
