/*
 * Represents one tree entry: either a group with a name, group id, level and child list, or a
 * vehicle that also carries terminal numbers, position, focus state and region. A node counts as a
 * vehicle only when simno is non-blank. Equality and hashing use only the trimmed targetId, so
 * List.remove and contains in the selection code match nodes by that id.
 */
package com.zenvilio.mobilesentry.demo;

import com.zenvilio.mobilesentry.data.GpsPosition;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 树结构中的Item条目实体类
 * 
 *
 */
public class Node implements Serializable{
    /**
     * selected and expanded are view state; the screens change them and the adapters read them on
     * each bind.
     */
    private boolean selected;//标记是否被选中，也用于多选框
    private String nodeName;//名称，如区域名称、群组名称、车牌号等
    private boolean expanded;//是否展开
    private List<Node> children;//子节点
    
    private String groupId;//所属群组id
    private String targetId;//车辆id
    /**
     * The level used for indentation and for collapse; NodeType.FIRST_LEVEL marks the roots that
     * stay visible.
     */
    private int nodeType;//节点类型
    
    private String simno;//车辆终端号
    private String devno;//车辆终端编号
    private GpsPosition currentPos;//车辆当前坐标
    private int focus;//车辆关注状态
    private String regionId;//车辆区域号
    
    public Node() {
        
    }
    
    //初始化群组数据
    public Node(String groupId, String nodeName, int nodeType, List<Node> children) {
        this.groupId = groupId;
        this.nodeName = nodeName;
        this.nodeType = nodeType;
        this.children = children;
    }
    
    //初始化Target数据
    public Node(String groupId, String targetId, String nodeName, String simno, String devno,
            GpsPosition currentPos, int focus, String regionId, int nodeType, List<Node> children) {
        this.groupId = groupId;
        this.targetId = targetId;
        this.nodeName = nodeName;
        this.simno = simno;
        this.devno = devno;
        this.currentPos = currentPos;
        this.focus = focus;
        this.regionId = regionId;
        this.nodeType = nodeType;
        this.children = children;
    }
    
    
    /**
     * Builds a node without children or simno, so isTarget and hasChildren are both false until
     * fields are set or addChild is called.
     */
    public Node(String groupId, String targetId, String nodeName, int nodeType) {
        this.groupId = groupId;
        this.targetId = targetId;
        this.nodeName = nodeName;
        this.nodeType = nodeType;
    }
    
    
    public boolean isTarget() {
        // A simno made only of whitespace counts as absent.
        return simno != null && !"".equals(simno.trim());
    }
    
    public boolean isFitSearchContent(String name) {
        if (name != null && nodeName != null) {
            // Both sides are uppercased in the default locale and the query is trimmed, so "ab "
            // matches "xABy". A null query or null name never matches, and an empty query matches
            // every named node.
            return nodeName.toUpperCase(Locale.getDefault())
                    .contains(name.trim().toUpperCase(Locale.getDefault()));
        }
        return false;
    }
    
    
    /**
     * 是否含有子节点及没有子节点
     * 
     * @return 结果
     */
    public boolean hasChildren() {
        return !(null == children || children.size() == 0);
    }
    
    /**
     * 动态添加子节点
     * 
     * @param child 子节点
     */
    public void addChild(Node child) {
        // The list is created only when needed, so nodes built without children can gain them; a
        // list given to a constructor is added to in place.
        if (children == null) {
            children = new LinkedList<Node>();
        }
        
        children.add(child);
    }
    
    public String getGroupId() {
        return groupId;
    }
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
    
    public String getNodeName() {
        return nodeName;
    }
    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }
    
    public int getNodeType() {
        return nodeType;
    }
    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }
    public List<Node> getChildren() {
        return children;
    }
    public void setChildren(List<Node> children) {
        this.children = children;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getSimno() {
        return simno;
    }

    public void setSimno(String simno) {
        this.simno = simno;
    }

    public String getDevno() {
        return devno;
    }

    public void setDevno(String devno) {
        this.devno = devno;
    }

    public GpsPosition getCurrentPos() {
        return currentPos;
    }

    public void setCurrentPos(GpsPosition currentPos) {
        this.currentPos = currentPos;
    }

    public int getFocus() {
        return focus;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    @Override
    public boolean equals(Object o) {
        // Names, groups and view state are ignored; only the trimmed targetIds are compared. A
        // node whose targetId is null equals no node.
        if (o == null || !(o instanceof Node)) {
            return false;
        }
        
        String id = ((Node) o).getTargetId() == null ? null : ((Node) o).getTargetId().trim();
        if (targetId == null) {
            return false;
        }
        return targetId.trim().equals(id);
    }

    // 与 equals 一致: 只由去掉空白的目标编号决定
    @Override
    public int hashCode() {
        // A null targetId hashes to 0.
        return targetId == null ? 0 : targetId.trim().hashCode();
    }
}
