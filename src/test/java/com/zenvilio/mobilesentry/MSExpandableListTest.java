/*
 * Tests the vehicle picker: an empty tree before any data, group-tree selection, and name
 * filtering. Vehicles are loaded by logging in to a stub QC server. The helper result checks that
 * the picker finishes with result code 1 and returns the chosen Target in the "target" extra. The
 * expanded group is expected to carry over into the next picker instance.
 */
package com.zenvilio.mobilesentry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zenvilio.mobilesentry.data.MSDocument;
import com.zenvilio.mobilesentry.data.Target;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.QCServer;

/**
 * 选择一个车辆: 分组树或名称过滤, 以结果码 1 返回所选 Target
 */
@RunWith(RobolectricTestRunner.class)
public class MSExpandableListTest {
	/**
	 * Set partway through the test, after the empty-tree check, and stopped in tearDown.
	 */
	private QCServer qc;

	@After
	public void tearDown() {
		qc.stop();
	}

	/**
	 * A pick must finish the activity before the code and extra are read.
	 */
	private static Target result(MSExpandableList a) {
		ShadowActivity s = shadowOf(a);
		assertEquals(true, a.isFinishing());
		assertEquals(1, s.getResultCode());
		return (Target) s.getResultIntent().getSerializableExtra("target");
	}

	@Test
	public void treeOrFilterReturnsThePickedTarget() throws Exception {
		// 还没有分组时打开: 树为空
		MSDocument.getInstance().setGruopList(new ArrayList<>());
		MSDocument.getInstance().setTargetList(new ArrayList<>());
		MSExpandableList none = Robolectric.buildActivity(MSExpandableList.class).setup().get();
		assertEquals(0, ((ExpandableListView) none.findViewById(R.id.targetExpandAbleList)).getExpandableListAdapter().getGroupCount());

		qc = Support.startQC();
		MSLogin login = Support.login(qc, "zhangsan", "123456");
		Support.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// 名称中有小写字母的车辆
		MSDocument.getInstance().getTargetList().stream().filter(x -> x.getId().equals("10005")).findFirst().get().setUname("浙A·c2005");

		// 分组树: 第一个分组 (顺达物流) 展开, 只含直属于它的 10006
		MSExpandableList a = Robolectric.buildActivity(MSExpandableList.class).setup().get();
		ExpandableListView tree = (ExpandableListView) a.findViewById(R.id.targetExpandAbleList);
		// First group lists only its direct vehicle, 10006, so it has one child.
		assertEquals(1, tree.getExpandableListAdapter().getChildrenCount(0));
		tree.expandGroup(1);
		// performItemClick takes a flat list position. Group 1, child 2 is packed and then
		// converted, and it resolves to vehicle 10003.
		int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2));
		tree.performItemClick(null, flat, 0);
		Target t = result(a);
		assertEquals("10003", t.getId());
		assertEquals("浙A·D1003", t.getUname());

		// 过滤: 输入与名称都转为大写后按包含匹配, 树隐藏, 列表显示匹配项
		MSExpandableList b = Robolectric.buildActivity(MSExpandableList.class).setup().get();
		// 上次展开的分组被记住
		assertEquals(true, ((ExpandableListView) b.findViewById(R.id.targetExpandAbleList)).isGroupExpanded(1));
		((EditText) b.findViewById(R.id.filtertargetedittext)).setText("c2");
		// Filtering hides the tree and shows this flat list instead.
		ListView list = (ListView) b.findViewById(R.id.targetListView);
		assertEquals(View.GONE, b.findViewById(R.id.targetExpandAbleList).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		// "c2" matches two vehicles once text and names are compared upper-cased, including the
		// renamed 10005, which sits at position 1.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertEquals("10005", result(b).getId());
	}
}
