/*
 * Lets the user pick vehicle nodes from a group tree, either to return them as Target objects or,
 * when the "history" intent extra is true, to open the history map for one vehicle. The tree is
 * shown through one flat list that HistoryNodeAdapter also reads: onCreate trims it to first-level
 * nodes, clicks splice children in or cut descendants out, and the adapter is notified after each
 * change. Typing in the search box walks the tree through children, fills searchList with matching
 * target nodes and swaps the tree view for the result view. selectedList collects picks until
 * buttonSure turns them into Targets and finishes with result code 1.
 */
package com.zenvilio.mobilesentry.demo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvilio.mobilesentry.MSHistoryMap;
import com.zenvilio.mobilesentry.R;
import com.zenvilio.mobilesentry.data.MSDocument;
import com.zenvilio.mobilesentry.data.Target;

import java.util.LinkedList;
import java.util.List;

/**
 * TreeListView测试程序
 *
 */
public class HistoryTreeListViewAcitvity extends Activity {
    private ListView listView, searchListView;// 树状控件和搜索结果的控件
    private HistoryNodeAdapter adapter;// 适配器
    private HistorySearchAdapter searchAdapter;//搜索适配器
    /**
     * Holds only the rows that are visible now; a child reaches this list only when it is spliced
     * in after its parent on expand.
     */
    private List<Node> list;
    private List<Node> searchList;//搜索返回的结果
    private List<Node> selectedList;//被选中的车辆节点
    private EditText searchText;//搜索内容
    private HorizontalScrollView treeScrollView, searchScrollView;//树结构和搜索结构
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_tree_listview);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        treeScrollView = (HorizontalScrollView) findViewById(R.id.tree_scroll);
        searchScrollView = (HorizontalScrollView) findViewById(R.id.search_scroll);
        
        // The adapter is given this same list object, so collapse, expand and search changes made
        // to it show up after notifyDataSetChanged.
        list = NodeData.getData();
        listView = (ListView) findViewById(R.id.tree_listView);
        adapter = new HistoryNodeAdapter(HistoryTreeListViewAcitvity.this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemListener());
        listView.setOnItemLongClickListener(new ItemLongListener());
        selectedList = NodeData.getselectedList();
        
        searchList = new LinkedList<Node>();
        // searchList starts empty and search fills it in place, so the search adapter sees new
        // results once it is notified; the "flag" extra is passed on unchanged.
        searchAdapter = new HistorySearchAdapter(this, searchList, 
                this.getIntent().getStringExtra("flag"));
        searchListView = (ListView) findViewById(R.id.search_listView);
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(new SearchItemListener());
        
        searchText = (EditText) findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextChangeListener());
        
        // Keeps the keyboard hidden when the screen opens, so the tree, not the search box, is
        // what the user first sees.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        this.findViewById(R.id.mainMapFunBlock).setVisibility(View.GONE);
        
        //折叠所有节点，只保留类型为1的节点
        collaspeAllNodes(list);
    }

    
    /**
     * 设置点击"多选框"后所有子节点及其子节点的勾选与否
     * 
     * @param node 当前节点
     * @param select 勾选与否
     * @param selectedList list
     */
    public void setSelectors(Node node, boolean select, List<Node> selectedList) {
        // Sets the flag on this node and then, depth first, on every descendant; only target nodes
        // enter or leave selectedList, while group nodes just carry the flag.
        node.setSelected(select);
        if (node.isTarget()) {
            if (select) {
                // Adding is guarded by an identity check, so the same object is never added twice;
                // removal goes through List.remove, which matches by Node.equals, that is by
                // trimmed targetId.
                if (!isExisted(node, selectedList)) {
                    selectedList.add(node);
                }
            } else {
                selectedList.remove(node);
            }
        }
        
        // Recursion stops at leaves, since hasChildren is false for null or empty child lists.
        if (node.hasChildren()) {
            List<Node> nodes = node.getChildren();
            for (int i = 0; i < nodes.size(); i++) {
                Node n = nodes.get(i);
                setSelectors(n, select, selectedList);
            }
        } 
    }
    
    /**
     * Compares by reference, not equals, so two distinct nodes with the same targetId are both
     * treated as absent. A null or empty list gives false; otherwise the loop returns true at the
     * first identical entry and false only after checking the last one.
     */
    private boolean isExisted(Node node, List<Node> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Node entry = list.get(i);
                if (node == entry) {
                    return true;
                } else if (i != list.size() - 1) {
                    continue;
                }
                
                if (node != entry) {
                    return false;
                }
            }
        }
        return false;
    }
    
    /**
     * 弹出已选择的条目数
     * 
     */
    public void toast() {
        Toast.makeText(this, "已选择" + selectedList.size() + "项", 
                Toast.LENGTH_SHORT).show();
    }

    
    /**
     * 收缩所有节点，并从list中移除类型不为1的节点
     * 
     * @param list list
     */
    public void collaspeAllNodes(List<Node> list) {
        // The index moves on only when a node is kept, because a removal shifts the next node into
        // slot i. Every visited node, kept or removed, is marked collapsed. Example: [A(1), b(2),
        // C(1)] becomes [A, C], with i checked at 0, 1, 1.
        int i = 0;
        while (i < list.size()) {
            Node node = list.get(i);
            node.setExpanded(false);
            if (node.getNodeType() != NodeType.FIRST_LEVEL) {
                list.remove(i);
            } else {
                i++;
            }
        }
    }
    
    
    /**
     * 搜索
     * 
     * @param searchContent 搜索字段
     * @param searchList 搜索的结果
     */
    public void search(String searchContent, List<Node> searchList) {
        // A blank or whitespace-only query leaves the old results in searchList and just shows the
        // tree again.
        if (!"".equals(searchContent.trim())) {
            searchList.clear();
            
            //遍历所有节点,查看节点名称中是否包涵搜索字段，若有，则加入搜索结果中
            Node node;
            // The walk starts from the visible rows and goes down through children, so descendants
            // hidden by collapse are searched too.
            for (int i = 0; i < list.size(); i++) {
                node = list.get(i);
                putSearchNode(searchContent, node, searchList);
            }
            
            // When nothing matches, the cleared list stays empty, the tree stays visible and a
            // toast says so.
            if (searchList.size() > 0) {
                treeScrollView.setVisibility(View.GONE);
                searchScrollView.setVisibility(View.VISIBLE);
                searchAdapter.notifyDataSetChanged();
            } else {
                treeScrollView.setVisibility(View.VISIBLE);
                searchScrollView.setVisibility(View.GONE);
                Toast.makeText(HistoryTreeListViewAcitvity.this, "未搜到相关结果！", Toast.LENGTH_SHORT)
                    .show();
            }
        } else {
            treeScrollView.setVisibility(View.VISIBLE);
            searchScrollView.setVisibility(View.GONE);
        }
    }
    
    
    /**
     * 把name字段包涵名字的节点放进结果集searchList里
     */
    public void putSearchNode(String name, Node node, List<Node> searchList) {
        // Only target nodes are collected, but every node's children are searched whether or not
        // the node's own name matches.
        if (node == null || searchList == null) {
            return;
        }
        
        if (node.isFitSearchContent(name)) {
            if (node.isTarget()) {
                // An expanded child sits both in the visible list and under its parent, so the
                // walk can reach it twice; the identity check keeps it to one result.
                if (!this.isExisted(node, searchList)) {
                    searchList.add(node);
                }
            }
        }
        
        if (node.hasChildren()) {
            List<Node> childList = node.getChildren();
            for (int i = 0; i < childList.size(); i++) {
                Node child = childList.get(i);
                putSearchNode(name, child, searchList);
            }
        }
    }
        

    
    /**
     * 点击确定按钮的响应事件
     * @param v
     */
    public void buttonSure(View v) {
        // Sends the selected targets back in the launching intent, as a Serializable LinkedList
        // under "target", with result code 1.
        Intent intent = getIntent();
        Bundle b = new Bundle();
        b.putSerializable("target", this.target());
        intent.putExtras(b);
        this.setResult(1, intent);
        finish();
    }
    
    /**
     * 从selectedList中产生Target
     * 
     * @return LinkedList<Target>
     */
    public LinkedList<Target> target() {
        // Builds one new Target per selected node, copying its fields, in the same order as
        // selectedList.
        LinkedList<Target> list = new LinkedList<Target>();
        
        for (int i = 0; i < selectedList.size(); i++) {
            Node node = selectedList.get(i);
            Target target = new Target();
            target.setId(node.getTargetId());
            target.setUname(node.getNodeName());
            target.setSimno(node.getSimno());
            target.setDevno(node.getDevno());
            target.setCurrentPos(node.getCurrentPos());
            target.setFocus(node.getFocus());
            target.setGid(node.getGroupId());
            
            list.add(target);
        }
        
        return list;
    }
    
    
    /**
     * ListView列表点击事件，展开或关闭节点
     * 
     */
    private final class ItemListener implements AdapterView.OnItemClickListener {
        /**
         * A collapsed node with children expands, an expanded node collapses, and a node without
         * children leaves the rows unchanged. The position equals the list index because the
         * adapter reads this list directly.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Node node = (Node) adapter.getItem(position);
            if (!node.isExpanded() && node.hasChildren()) {
                node.setExpanded(true);
                expandadNode(node, position);
            } else if (node.isExpanded()) {
                removeNode(node, list);
            }
            adapter.notifyDataSetChanged();
            
            // Group nodes stop here; only nodes with a non-blank simno go on to the map or to
            // selection.
            if (!node.isTarget()) {
                return;
            }
            
            boolean history = HistoryTreeListViewAcitvity.this.getIntent()
                    .getBooleanExtra("history", false);
            // With "history" true, the click hands this one vehicle to the history map through the
            // MSDocument singleton. Otherwise it toggles the node in selectedList and shows the
            // count.
            if (history) {
                Target selectTarget = new Target();
                selectTarget.setGid(node.getGroupId());
                selectTarget.setId(node.getTargetId());
                selectTarget.setUname(node.getNodeName());
                selectTarget.setSimno(node.getSimno());
                selectTarget.setDevno(node.getDevno());
                selectTarget.setCurrentPos(node.getCurrentPos());
                selectTarget.setFocus(node.getFocus());
                selectTarget.setRegionId(node.getRegionId());
                
                MSDocument.getInstance().setSelectTarget(selectTarget);
                
                Intent intent = new Intent(HistoryTreeListViewAcitvity.this, MSHistoryMap.class);
                startActivity(intent);
            } else {
                if (node.isSelected()) {
                    selectedList.remove(node);
                    node.setSelected(false);
                } else {
                    selectedList.add(node);
                    node.setSelected(true);
                }
                toast();
            }
        }
        
        
        /**
         * 结点展开，将结点的子节点加入列表
         * 
         * @param node 当前节点
         * @param position 节点在list中的位置
         */
        public void expandadNode(Node node, int position) {
            // Only direct children are inserted, right after the parent, so grandchildren appear
            // only when each child is expanded in turn. Example: a parent at position 2 with three
            // children fills positions 3 to 5 and moves later rows down by three.
            list.addAll(position + 1, node.getChildren());
        }
        
        
        /**
         * 收缩节点
         * 
         * @param node node
         * @param list list
         */
        public void removeNode(Node node, List<Node> list) {
            // Removes every row of a higher type whose groupId begins with this node's groupId, so
            // the whole visible subtree goes, not only direct children. Each removed node is reset
            // to collapsed, so expanding again shows a single level. As in collaspeAllNodes, the
            // index stays put after a removal.
            int i = 0;
            while (i < list.size()) {
                Node n = list.get(i);
                if (n.getNodeType() > node.getNodeType()
                        && n.getGroupId().startsWith(node.getGroupId())) {
                    list.remove(i);
                    n.setExpanded(false); 
                } else {
                    i++;
                }
            }
            node.setExpanded(false);
        }
    }

    
    /**
     * 长按事件
     * 
     *
     */
    private final class ItemLongListener implements AdapterView.OnItemLongClickListener {
        /**
         * Returning true consumes the long press, so it does nothing else.
         */
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            return true;
        }
    }
    
    
    /**
     * 搜索结果的Listener，使点击搜索结果时，能够展开树结构到指定节点
     * 
     *
     */
    private final class SearchItemListener implements AdapterView.OnItemClickListener{
        /**
         * Setting the text to "" fires the text watcher, and its blank-query path shows the tree
         * again before this handler goes on.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, 
                long id) {
            //清除搜索
            searchText.setText("");
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hides the soft keyboard, since the tree is shown next.
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            
            //展开树结构到该结点
            Node node = (Node) searchAdapter.getItem(position);
            
            boolean history = HistoryTreeListViewAcitvity.this.getIntent()
                    .getBooleanExtra("history", false);
            if (history && node.isTarget()) {
                Target selectTarget = new Target();
                selectTarget.setGid(node.getGroupId());
                selectTarget.setId(node.getTargetId());
                selectTarget.setUname(node.getNodeName());
                selectTarget.setSimno(node.getSimno());
                selectTarget.setDevno(node.getDevno());
                selectTarget.setCurrentPos(node.getCurrentPos());
                selectTarget.setFocus(node.getFocus());
                selectTarget.setRegionId(node.getRegionId());
                
                MSDocument.getInstance().setSelectTarget(selectTarget);
                
                Intent intent = new Intent(HistoryTreeListViewAcitvity.this, MSHistoryMap.class);
                startActivity(intent);
            } else {
                // Results hold only target nodes, so this branch toggles one vehicle and then
                // rebuilds the tree so that the vehicle's row is visible.
                if (!node.isSelected()) {
                    node.setSelected(true);
                    selectedList.add(node);
                    toast();
                } else {
                    node.setSelected(false);
                    selectedList.remove(node);
                    toast();
                }
                expandToNode(node);
                
                treeScrollView.setVisibility(View.VISIBLE);
                searchScrollView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();    
            }
        }
        
        
        /**
         * 展开树结构到指定节点
         * 
         * @param node node
         */
        public void expandToNode(Node node) {
            // Resets the visible list to first-level rows, then finds the first root whose groupId
            // is a prefix of the node's groupId and inserts that root's opened path right after
            // it. The break means only that first matching root is used.
            collaspeAllNodes(list);
            String id = node.getGroupId();
            Node n;
            for (int i = 0; i < list.size(); i++) {
                n = list.get(i);
                
                if (id.startsWith(n.getGroupId())) {
                    LinkedList<Node> nodeList = new LinkedList<Node>();
                    expandSingleNode(n, nodeList, id);
                    list.addAll(i + 1, nodeList);
                    break;
                }
            }
        }
        
        /**
         * 递归展开群组id为id前缀的节点，并把子节点依次加入list
         */
        public void expandSingleNode(Node node, List<Node> list, String id) {
            // Every child of a matching group is added, whether it matches or not, and each is
            // followed by its own opened rows, so the order is the same as repeated clicks would
            // build. Only groups whose groupId is a prefix of id are expanded, so branches off the
            // path stay collapsed.
            if (node.hasChildren()) {
                String groupId = node.getGroupId();
                
                if (id.startsWith(groupId)) {
                    node.setExpanded(true);
                    
                    Node n;
                    List<Node> nodeList = node.getChildren();
                    for (int i = 0; i < nodeList.size(); i++) {
                        n = nodeList.get(i);
                        list.add(n);
                        expandSingleNode(n, list, id);
                    } 
                }
            }
        }
    };
    
    
    /**
     * 调用search方法，重新搜索
     * 
     *
     */
    private final class TextChangeListener implements TextWatcher {
        public void afterTextChanged(Editable s) {
            
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Searches again on each change using the whole trimmed field, not the changed range,
            // so pasting or deleting works the same as typing.
            search(searchText.getText().toString().trim(), searchList);
        }
        
    };
}
