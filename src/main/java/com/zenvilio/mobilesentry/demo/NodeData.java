/*
 * Builds and caches the group-and-target tree that the selection screen shows, and holds the
 * selection shared between screens. getData1 copies the groups and targets from MSDocument and
 * turns each group into a Node whose level comes from the length of its id. It then attaches each
 * target under a group node in two matching passes, links each level of groups under the level
 * above with jion, and returns the first-level nodes. getData caches that result in data until
 * cleanData drops it. groupNodeList keeps the flat list of group nodes from the latest build, so
 * resetData can clear their selected flags.
 */
package com.zenvilio.mobilesentry.demo;

import android.util.Log;

import com.zenvilio.mobilesentry.data.MSDocument;
import com.zenvilio.mobilesentry.data.MSGroup;
import com.zenvilio.mobilesentry.data.Target;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 目标节点数据
 */
public class NodeData {
    /**
     * Cached root list from getData1; null until the first getData call and again after cleanData.
     */
    private static List<Node> data;

    /**
     * Each target that getData1 attaches to a group node is appended here; cleanData clears it.
     */
    private static LinkedList<Target> targets = new LinkedList<Target>();
    /**
     * Returns the live static list rather than a copy, so it fills up again on each rebuild after
     * cleanData.
     */
    public static LinkedList<Target> getTargets() {
        return targets;
    }

    /**
     * Created lazily and static, so picks confirmed on one visit to the selection screen are still
     * here when it is opened again; in this code only resetData empties it.
     */
    public static List<Node> getselectedList() {
        if ( selectedList == null ) {
            selectedList = new LinkedList<Node>();
        }
        return selectedList;
    }

    private static List<Node> selectedList;

    /**
     * Builds the tree on the first call and returns the same list after that; call cleanData first
     * to pick up new groups or targets from MSDocument.
     */
    public static List<Node> getData() {
        if ( data == null ) {
            data = getData1();
        }
        return data;
    }

    /**
     * Clearing before nulling also empties the list for any caller still holding the old
     * reference, such as a screen that got it from getData.
     */
    public static void cleanData() {
        if ( data != null ) {
            data.clear();
            data = null;
        }
        targets.clear();
    }

    /**
     * 重置数据
     */
    public static void resetData() {
        // An empty selection means nothing to reset, and this check also guards the get(0) below.
        if ( selectedList == null || selectedList.size() <= 0 ) {
            return;
        }
        // Only the first selected node's group id is used. contains is a substring test, so any
        // group whose id appears inside it is cleared; a 14-character id starts with its
        // 12-character ancestor's id, so that ancestor is reset too.
        String gid = selectedList.get(0).getGroupId();

        // groupNodeList is null until getData1 has run once.
        if ( groupNodeList != null ) {
            for ( int i = 0; i < groupNodeList.size(); i++ ) {
                Node node = groupNodeList.get(i);
                if ( gid.contains(node.getGroupId()) ) {
                    node.setSelected(false);
                }
            }
        }

        for ( int i = 0; i < selectedList.size(); i++ ) {
            Node node = selectedList.get(i);
            node.setSelected(false);
        }
        selectedList.clear();
    }

    /**
     * Flat list of every group node from the most recent getData1, in MSDocument order; it is
     * replaced on each rebuild.
     */
    private static ArrayList<Node> groupNodeList;

    /**
     * 获取目标
     */
    public static List<Target> getTragetList() {
        // The result is a new list because getData1 removes each target from it once placed; those
        // removals do not touch the list held by MSDocument.
        List<Target> list = new LinkedList<>();
        list.addAll(MSDocument.getInstance().getTargetList());

        return list;
    }

    /**
     * 获取分组
     */
    public static List<MSGroup> getGroupList() {
        List<MSGroup> list = new LinkedList<>();
        list.addAll(MSDocument.getInstance().getGruopList());
        return list;
    }

    /*
     * 获取通过Node对象封装的用于生成树型视图需要的数据
     */
    public static List<Node> getData1() {
        List<Target> targetList = getTragetList();
        List<MSGroup> groupList = getGroupList();

        // 分组节点（用来存放归属于分组Node的信息）
        groupNodeList = new ArrayList<>(groupList.size());

        Log.e("info", "总的目标节点个数：" + targetList.size());

        // 按分组编号长度确定层级
        for (int i = 0; i < groupList.size(); i++) {
            MSGroup group = groupList.get(i);

            // Id length sets the level: 12 characters is level one, and each further two
            // characters goes one level down, ending at 24 for level seven. A 36-character id is
            // also a root. A group with any other length gets no node.
            if (group.getId().length() == 12) {
                groupNodeList.add(new Node(group.getId(), group.getName(), NodeType.FIRST_LEVEL, null));
            } else if (group.getId().length() == 14) {
                groupNodeList.add(new Node(group.getId(), group.getName(), NodeType.SECOND_LEVEL, null));
            } else if (group.getId().length() == 16) {
                groupNodeList.add(new Node(group.getId(), group.getName(), NodeType.THIRD_LEVEL, null));
            } else if (group.getId().length() == 18) {
                groupNodeList.add(new Node(group.getId(), group.getName(), NodeType.FOURTH_LEVEL, null));
            } else if (group.getId().length() == 20) {
                groupNodeList.add(new Node(group.getId(), group.getName(), NodeType.FIFTH_LEVEL, null));
            } else if (group.getId().length() == 22) {
                groupNodeList.add(new Node(group.getId(), group.getName(), NodeType.SIXTH_LEVEL, null));
            } else if (group.getId().length() == 24) {
                groupNodeList.add(new Node(group.getId(), group.getName(), NodeType.SEVENTH_LEVEL, null));
            } else if (group.getId().length() == 36) {
                groupNodeList.add(new Node(group.getId(), group.getName(), NodeType.FIRST_LEVEL, null));
            }
        }

        LinkedList<Node> firstList = new LinkedList<Node>();
        LinkedList<Node> secondList = new LinkedList<Node>();
        LinkedList<Node> thirdList = new LinkedList<Node>();
        LinkedList<Node> fourthList = new LinkedList<Node>();
        LinkedList<Node> fifthList = new LinkedList<Node>();
        LinkedList<Node> sixthList = new LinkedList<Node>();
        LinkedList<Node> seventhList = new LinkedList<Node>();

        // 第一步：将目标插入到与其分组编号相同的分组下
        int i = 0;
        while (i < targetList.size()) {
            Target target = targetList.get(i);
            // A target without a gid is skipped and stays in targetList in both passes.
            if (target.getGid() == null) {
                i++;
                continue;
            }
            boolean isSingle = true;

            for (int j = 0; j < groupNodeList.size(); j++) {
                Node n = groupNodeList.get(j);
                if (!target.getGid().equals(n.getGroupId())) {
                    continue;
                } else {
                    // The target is recorded in targets and removed from targetList, so the second
                    // pass sees only unplaced targets. Its node is one level deeper than its
                    // group, e.g. 4 under a third-level group, and only the first group with an
                    // equal id receives it.
                    targets.add(targetList.get(i));
                    targetList.remove(i);
                    n.addChild(new Node(target.getGid(), target.getId(), target.getUname(), target.getSimno(), target.getDevno(), target.getCurrentPos(), target.getFocus(), target.getRegionId(), n.getNodeType() + 1, null));
                    isSingle = false;
                    break;
                }
            }

            // 已移除的目标不前进下标
            if (isSingle) {
                i++;
            }
        }

        // 第二步：将目标插入到剩余的几个分组的最后层级
        i = 0;
        // The second pass drops the last two characters of the gid to match the group one level
        // up. For example, a 16-character gid finds its 14-character group. A gid shorter than two
        // characters has no such group.
        while (i < targetList.size()) {
            Target target = targetList.get(i);
            if (target.getGid() == null) {
                i++;
                continue;
            }
            boolean isSingle = true;

            for (int j = 0; j < groupNodeList.size(); j++) {
                Node n = groupNodeList.get(j);
                String gid = target.getGid();
                if (gid.length() < 2 || !gid.substring(0, gid.length() - 2).equals(n.getGroupId())) {
                    continue;
                } else {
                    targets.add(targetList.get(i));
                    targetList.remove(i);
                    n.addChild(new Node(target.getGid(), target.getId(), target.getUname(), target.getSimno(), target.getDevno(), target.getCurrentPos(), target.getFocus(), target.getRegionId(), n.getNodeType() + 1, null));
                    isSingle = false;
                    break;
                }
            }

            if (isSingle) {
                i++;
            }
        }

        // Targets still left here matched no group in either pass and get no node in the tree.
        Log.e("info", "集合中剩余目标数:" + targetList.size());

        // 第三步：按层级将分组分类
        for (i = 0; i < groupNodeList.size(); i++) {
            Node node = groupNodeList.get(i);

            // groupNodeList holds only group nodes, since targets were added as children, and each
            // one lands in a bucket because each was created with a level from one to seven.
            if (node.getNodeType() == NodeType.FIRST_LEVEL) {
                firstList.add(node);
            } else if (node.getNodeType() == NodeType.SECOND_LEVEL) {
                secondList.add(node);
            } else if (node.getNodeType() == NodeType.THIRD_LEVEL) {
                thirdList.add(node);
            } else if (node.getNodeType() == NodeType.FOURTH_LEVEL) {
                fourthList.add(node);
            } else if (node.getNodeType() == NodeType.FIFTH_LEVEL) {
                fifthList.add(node);
            } else if (node.getNodeType() == NodeType.SIXTH_LEVEL) {
                sixthList.add(node);
            } else if (node.getNodeType() == NodeType.SEVENTH_LEVEL) {
                seventhList.add(node);
            }
        }

        // Linking runs bottom up, and each call returns its parent list as the child list for the
        // next level. A level with no groups links nothing into the level above it; for example,
        // with no sixth-level groups the seventh-level groups never reach the tree.
        List<Node> sixthTree = jion(sixthList, seventhList);
        List<Node> fifthTree = jion(fifthList, sixthTree);
        List<Node> fourthTree = jion(fourthList, fifthTree);
        List<Node> thirdTree = jion(thirdList, fourthTree);
        List<Node> secondTree = jion(secondList, thirdTree);
        return jion(firstList, secondTree);
    }

    /**
     * 把每一级别加入该它的上级列表中
     */
    private static List<Node> jion(List<Node> parentList, List<Node> childList) {
        // A child goes under every parent whose id is a prefix of its own, e.g. a 14-character id
        // under the 12-character id it starts with. A 36-character root can match only ids at
        // least that long, so it gets no group children from the shorter levels.
        if (childList.size() > 0) {
            for (int j = 0; j < parentList.size(); j++) {
                Node parent = parentList.get(j);

                for (int i = 0; i < childList.size(); i++) {
                    Node child = childList.get(i);
                    if (child.getGroupId().startsWith(parent.getGroupId())) {
                        parent.addChild(child);
                    }
                }
            }
        }
        return parentList;
    }
}
