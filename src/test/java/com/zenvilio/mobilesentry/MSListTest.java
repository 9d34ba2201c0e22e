/*
 * Tests the history vehicle list. The list is grouped in an expandable tree, switches to a flat
 * list while a filter is typed, and opens the history map for the picked vehicle. The data comes
 * from a login to a stub QC server. Each pick is checked by the started activity class and by
 * MSDocument's selected target, which tearDown resets.
 */
package com.zenvilio.mobilesentry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilio.mobilesentry.data.MSDocument;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.QCServer;

@RunWith(RobolectricTestRunner.class)
public class MSListTest {
	private QCServer qc;

	/**
	 * The selected target lives in the singleton, so it is cleared so as not to affect later
	 * tests.
	 */
	@After
	public void tearDown() {
		qc.stop();
		MSDocument.getInstance().setSelectTarget(null);
	}

	@Test
	public void groupsShowVehiclesFilterSwapsListAndPickOpensHistoryMap() throws Exception {
		qc = Support.startQC();
		MSLogin login = Support.login(qc, "zhangsan", "123456");
		Support.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Removes the main-map intent from the login's queue.
		shadowOf(login).getNextStartedActivity();
		// 名称中有小写字母的车辆
		MSDocument.getInstance().getTargetList().stream().filter(x -> x.getId().equals("10005")).findFirst().get().setUname("浙A·c2005");
		MSList a = Robolectric.buildActivity(MSList.class).setup().get();

		// 分组及每辆车的名称、电话、设备号
		ExpandableListView tree = (ExpandableListView) a.findViewById(R.id.targetHistoryExpandAbleList);
		ListView flat = (ListView) a.findViewById(R.id.histargetListView);
		// Before any filter, only the tree is shown and the flat list is gone.
		assertEquals(View.GONE, flat.getVisibility());
		ExpandableListAdapter ad = tree.getExpandableListAdapter();
		// Three groups. Group labels carry five leading spaces, and each child shows name, phone
		// and device number on three lines.
		assertEquals(3, ad.getGroupCount());
		assertEquals("     城区配送队", ad.getGroup(1));
		assertEquals(3, ad.getChildrenCount(1));
		assertEquals("名称：浙A·D1002\n电话号码：13905710002\n设备号码：862000010002",
				((TextView) ad.getChildView(1, 1, false, null, tree)).getText().toString());
		// Group 0 starts expanded. Expanding group 1 collapses it, so only one group is open at a
		// time.
		assertEquals(true, tree.isGroupExpanded(0));

		// 展开 城区配送队(其余收起), 点第二辆车
		tree.expandGroup(1);
		assertEquals(false, tree.isGroupExpanded(0));
		// Flat position 3 is group 0 header (0), group 1 header (1), child 0 (2), child 1 (3),
		// which is the second vehicle, 10002.
		tree.performItemClick(null, 3, 0);
		assertHistoryMapFor(a, "10002");

		// 过滤: 平铺列表代替分组
		EditText filter = (EditText) a.findViewById(R.id.filterhistargetedittext);
		// "c200" matches two vehicles. Row 1 is 10005 with its lowercase name shown as stored.
		filter.setText("c200");
		assertEquals(View.GONE, tree.getVisibility());
		assertEquals(View.VISIBLE, flat.getVisibility());
		assertEquals(2, flat.getAdapter().getCount());
		View row = flat.getAdapter().getView(1, null, flat);
		assertEquals("浙A·c2005", ((TextView) row.findViewById(R.id.listViewName)).getText().toString());
		assertEquals("13905710005", ((TextView) row.findViewById(R.id.listViewSimNo)).getText().toString());
		assertEquals("862000010005", ((TextView) row.findViewById(R.id.listViewDevNo)).getText().toString());
		flat.performItemClick(null, 1, 1);
		assertHistoryMapFor(a, "10005");
		// Clearing the filter brings the tree back and hides the flat list.
		filter.setText("");
		assertEquals(View.VISIBLE, tree.getVisibility());
		assertEquals(View.GONE, flat.getVisibility());
	}

	/**
	 * Takes the next started intent, which must open MSHistoryMap, and checks that the picked
	 * vehicle was stored as the selected target.
	 */
	private static void assertHistoryMapFor(MSList a, String id) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MSHistoryMap.class.getName(), i.getComponent().getClassName());
		assertEquals(id, MSDocument.getInstance().getSelectTarget().getId());
	}
}
