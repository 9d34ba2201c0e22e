/*
 * Hosts three screens as tabs of a TabActivity and switches between them from a RadioGroup: the
 * map (MSMainMap), the history list (MSList) and the settings screen (MSSetting).
 */
package com.zenvilio.mobilesentry;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

public class MSMain extends TabActivity {

	public static final String TAB_MAINMAP = "tab_minmap";
	public static final String TAB_HISTORY = "tab_history";
	public static final String TAB_TOUCH = "tab_touch";
	public static final String TAB_SETTING = "tab_setting";
	
	private TabHost _tbMain;
	private RadioGroup _rgMain;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msmain);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		_rgMain = (RadioGroup)findViewById(R.id.main_radio);
		_tbMain = getTabHost();
		// Each tag passed to newTabSpec is the key that setCurrentTabByTag looks up below, so the
		// constants must match in both places. The first tab added is the one shown at start.
		_tbMain.addTab(_tbMain.newTabSpec(TAB_MAINMAP).setIndicator(TAB_MAINMAP)
				.setContent(new Intent(this,MSMainMap.class)));
		_tbMain.addTab(_tbMain.newTabSpec(TAB_HISTORY).setIndicator(TAB_HISTORY)
				.setContent(new Intent(this,MSList.class)));
		_tbMain.addTab(_tbMain.newTabSpec(TAB_SETTING).setIndicator(TAB_SETTING)
				.setContent(new Intent(this,MSSetting.class)));
		
		_rgMain.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only radio_btn0, radio_btn1 and radio_btn3 switch tabs; any other checked id
				// falls through the switch and leaves the current tab unchanged.
				switch (checkedId) {
				case R.id.radio_btn0:
					_tbMain.setCurrentTabByTag(TAB_MAINMAP);
					break;
				case R.id.radio_btn1:
					_tbMain.setCurrentTabByTag(TAB_HISTORY);
					break;
				case R.id.radio_btn3:
					_tbMain.setCurrentTabByTag(TAB_SETTING);
					break;
				}
			}
		});
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

}
