/*
 * Checks that MSMain's radio buttons switch its TabHost among the map, history list and settings
 * tabs. After each setChecked, it reads the content intent of the current tab spec.
 */
package com.zenvilio.mobilesentry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MSMainTest {
	// 宿主不创建标签页内的界面, 这里检查单选按钮切换到的标签页 (地图 / 历史列表 / 设置)
	@Test
	public void radioButtonsSwitchBetweenMapHistoryAndSettingTabs() {
		MSMain main = Robolectric.buildActivity(MSMain.class).setup().get();
		TabHost tabs = main.getTabHost();
		// The map tab is current right after setup.
		assertEquals(MSMainMap.class.getName(), currentIntent(tabs).getComponent().getClassName());
		((RadioButton) main.findViewById(R.id.radio_btn1)).setChecked(true);
		assertEquals(MSList.class.getName(), currentIntent(tabs).getComponent().getClassName());
		((RadioButton) main.findViewById(R.id.radio_btn3)).setChecked(true);
		assertEquals(MSSetting.class.getName(), currentIntent(tabs).getComponent().getClassName());
		((RadioButton) main.findViewById(R.id.radio_btn0)).setChecked(true);
		assertEquals(MSMainMap.class.getName(), currentIntent(tabs).getComponent().getClassName());
	}

	private static Intent currentIntent(TabHost tabs) {
		// The tab content is an Intent, read from the shadow of the current TabSpec, so only the
		// target class is compared.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
		return spec.getContentAsIntent();
	}
}
