/*
 * Orders tree nodes so that groups come first, sorted by child count with the largest first. A
 * group with no child list counts as zero, and a target node scores -1, so it sorts after every
 * group. For example, sizes 5, 0 and a target come out in that order.
 */
package com.zenvilio.mobilesentry.comparators;

import com.zenvilio.mobilesentry.demo.Node;

import java.util.Comparator;
import java.util.List;

public class NodeComparator implements Comparator<Node> {

	@Override
	public int compare(Node lhs, Node rhs) {
		List<Node> lSubNodes = lhs.getChildren();
		List<Node> rSubNodes = rhs.getChildren();
		int lSize;
		if (lhs.isTarget()) {
			//目标车排在所有分组之后
			lSize = -1;
		} else if (lSubNodes == null) {
			//无子节点的分组容量记为0
			lSize = 0;
		} else {
			//按照容量大小降序排序
			lSize = lSubNodes.size();
		}
		int rSize;
		if (rhs.isTarget()) {
			rSize = -1;
		} else if (rSubNodes == null) {
			rSize = 0;
		} else {
			rSize = rSubNodes.size();
		}
		return rSize - lSize;
	}
}
