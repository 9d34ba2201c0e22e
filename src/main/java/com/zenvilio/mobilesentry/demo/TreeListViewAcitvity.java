/*
 * Shows the target tree from NodeData as a flat ListView whose rows are inserted and removed as
 * group nodes expand and collapse. The user can pick targets by tap, by long press on a whole
 * group, or from a search result list fed by the text box. Picks live in tempSearchList and in the
 * selected flag of the shared Node objects. The confirm button moves them into NodeData's static
 * selected list and returns every selected target as a Target with result code 1. Back and reset
 * instead clear the flags and temporary lists, because the nodes outlive this screen. With the
 * history extra set, tapping a target opens the history map for it instead.
 */
package com.zenvilio.mobilesentry.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvilio.mobilesentry.MSHistoryMap;
import com.zenvilio.mobilesentry.R;
import com.zenvilio.mobilesentry.comparators.NodeComparator;
import com.zenvilio.mobilesentry.data.MSDocument;
import com.zenvilio.mobilesentry.data.Target;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 目标选择树型列表
 */
public class TreeListViewAcitvity extends Activity {

  /**
   * Visible rows of the tree, the same list object that NodeData.getData caches, so rows inserted
   * by expanding stay there for the next visit until NodeData.cleanData.
   */
  private List<Node> list;
  private ListView listView;
  private NodeAdapter adapter;

  /**
   * Target nodes that match the current search text; search rebuilds it on every text change and
   * searchAdapter shows it.
   */
  private List<Node> searchList;
  private ListView searchListView;
  private SearchAdapter searchAdapter;

  private EditText searchText;
  //存放当前选中的项
  private List<Node> selectedList;

  /**
   * 临时保存选中的目标
   */
  List<Node> tempSearchList = new LinkedList<Node>();

  /**
   * The last toast, kept so the next count toast can cancel it instead of queueing behind it.
   */
  private Toast toast;

  /**
   * 临时保存选中的分组节点
   */
  private List<Node> tempGroupList = new LinkedList<Node>();

  private HorizontalScrollView treeScrollView;

  private HorizontalScrollView searchScrollView;

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.layout_tree_listview);
    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 屏幕竖向

    treeScrollView = (HorizontalScrollView) this.findViewById(R.id.tree_scroll);
    searchScrollView = (HorizontalScrollView) this.findViewById(R.id.search_scroll);

    // 1.第一颗树状图
    list = NodeData.getData();
    listView = (ListView) this.findViewById(R.id.tree_listView);
    adapter = new NodeAdapter(this, list);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new ItemListener());
    listView.setOnItemLongClickListener(new ItemLongListener());

    // 2.选中结果集
    selectedList = NodeData.getselectedList();
    searchList = new LinkedList<Node>();
    searchAdapter = new SearchAdapter(this, searchList,this.getIntent().getStringExtra("flag"));
    searchListView = (ListView) this.findViewById(R.id.search_listView);
    searchListView.setAdapter(searchAdapter);
    searchListView.setOnItemClickListener(new SearchItemListener());

    // 3.搜索文本框
    searchText = (EditText) this.findViewById(R.id.search_text);
    searchText.addTextChangedListener(new TextChangeListener());

    // Keeps the soft keyboard hidden when the screen opens.
    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // Back drops picks that were not confirmed. The nodes are shared with NodeData's cache, so
    // their selected flags are cleared here or they would still be set on the next visit; picks
    // already confirmed in NodeData's list are left as they are.
    if ( KeyEvent.KEYCODE_BACK == keyCode ) {

      // 1.清空选中的分组
      for ( int i = 0; i < tempGroupList.size(); i++ ) {
        Node node = tempGroupList.get(i);
        node.setSelected(false);
      }
      tempGroupList.clear();

      // 2.清空临时缓存的搜索结果
      for ( int i = 0; i < tempSearchList.size(); i++ ) {
        Node node = tempSearchList.get(i);
        node.setSelected(false);
      }
      tempSearchList.clear();

      this.finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * 设置选中项
   * 
   * @param node
   * @param selector
   */
  public void setSelectors(Node node, boolean selector, List<Node> targetList) {

    // Sets the flag on the node and its whole subtree, depth first. Target nodes are added to or
    // removed from targetList, while group nodes go into tempGroupList whichever way the flag is
    // set, so that Back, reset or confirm can clear them later.
    node.setSelected(selector);

    // 如果为目标
    if ( node.isTarget() ) {
      if ( selector ) {
        // The check is by identity, so a target reached twice is listed once.
        if ( !isExisted(node, targetList) ) {
          targetList.add(node);
        }
      } else {
        targetList.remove(node);
      }
    } else { // 如果为分组
      tempGroupList.add(node);
    }

    // 对其子项也做同样处理，递归
    if ( node.hasChildren() ) {
      List<Node> nodes = node.getChildren();
      for ( int i = 0; i < nodes.size(); i++ ) {
        Node child = nodes.get(i);
        this.setSelectors(child, selector, targetList);
      }
    }

  }

  /**
   * 判断节点是否已经存在
   * 
   * @param node
   * @param list
   * @return
   */
  private boolean isExisted(Node node, List<Node> list) {
    // Compares by reference, not equals: returns true at the first identical element and false
    // otherwise, including for a null or empty list.
    boolean found = false;
    if ( list != null ) {
      for ( int i = 0; i < list.size(); i++ ) {
        Node n = list.get(i);
        if ( node == n ) {
          return true;
        } else {
          if ( i == list.size() - 1 ) {
            if ( node != n ) found = false;
          }
        }
      }
    }
    return found;
  }

  /**
   * 弹出提示
   */
  public void toast() {
    if ( toast != null ) {
      toast.cancel();
    }
    // The count is this session's picks only, not targets confirmed on earlier visits.
    toast = Toast.makeText(TreeListViewAcitvity.this, "已选择" + tempSearchList.size() + "项", Toast.LENGTH_SHORT);
    toast.show();
  }

  /**
   * 收缩所有的节点
   * 
   * @param list
   */
  public void collaspeAllNodes(List<Node> list) {
    // Marks each visited row collapsed and removes each row that is not first level, leaving only
    // the roots; the index stays put after a removal because the next row has moved into position
    // i.
    int i = 0;
    while ( i < list.size() ) {
      Node node = list.get(i);
      node.setExpanded(false);
      if ( node.getNodeType() != NodeType.FIRST_LEVEL ) {
        list.remove(i);
        continue;
      }
      i++;
    }

  }

  /**
   * 搜索
   * 
   * @param searchContent
   * @param searchList
   */
  public void search(String searchContent, List<Node> searchList) {

    // Blank or whitespace-only text switches back to the tree and leaves searchList as it was.
    if ( "".equals(searchContent.trim()) ) {
      treeScrollView.setVisibility(View.VISIBLE);
      searchScrollView.setVisibility(View.GONE);
      return;
    }

    searchList.clear();
    // Walks from each visible row, so expanded rows are visited both as rows and as descendants of
    // their parent; isExisted in putSearchNode keeps each match once.
    for ( int i = 0; i < list.size(); i++ ) {
      Node node = list.get(i);
      putSearchNode(searchContent, node, searchList);
    }

    if ( searchList.size() > 0 ) {
      treeScrollView.setVisibility(View.GONE);
      searchScrollView.setVisibility(View.VISIBLE);
      searchAdapter.notifyDataSetChanged();
    } else {
      treeScrollView.setVisibility(View.VISIBLE);
      searchScrollView.setVisibility(View.GONE);
      Toast.makeText(TreeListViewAcitvity.this, "未搜到相关结果！", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * 遍历所有顶层节点，将满足搜索条件的结果收集进集合中
   * 
   * @param content
   * @param node
   * @param searchList
   */
  public void putSearchNode(String content, Node node, List<Node> searchList) {
    if ( node == null || searchList == null ) {
      return;
    }

    // Only target nodes are collected, but every node is still descended into, so targets under a
    // group that does not match are found.
    if ( node.isFitSearchContent(content) && node.isTarget() && !isExisted(node, searchList) ) { // 是目标节点
      searchList.add(node);
    }

    if ( node.hasChildren() ) {
      List<Node> childList = node.getChildren();
      for ( int i = 0; i < childList.size(); i++ ) {
        Node child = childList.get(i);
        putSearchNode(content, child, searchList);
      }
    }

  }

  /**
   * 搜索结果列表中重置
   * 
   * @param view
   */
  public void resetTempSearch(View view) {
    // 1.清空上次的选中结果
    for ( int i = 0; i < tempSearchList.size(); i++ ) {
      Node node = tempSearchList.get(i);
      node.setSelected(false);
    }
    tempSearchList.clear();

    // 2.清空选中的分组
    for ( int i = 0; i < tempGroupList.size(); i++ ) {
      Node node = tempGroupList.get(i);
      node.setSelected(false);
    }
    tempGroupList.clear();

    // Both adapters are refreshed because the same node objects appear in the tree and in the
    // search results.
    searchAdapter.notifyDataSetChanged();
    adapter.notifyDataSetChanged();

    // Clearing the text fires TextChangeListener, and search then sees blank text and switches
    // back to the tree view.
    searchText.setText("");
  }

  /**
   * 单击节点监听器
   */
  private final class ItemListener implements OnItemClickListener {

    /**
     * 展开节点
     * 
     * @param node
     * @param position
     */
    public void expandadNode(Node node, int position) {
      // Sorts the node's own child list in place, so the order also holds for later expansions,
      // then inserts only the direct children right below the tapped row.
      Collections.sort(node.getChildren(), new NodeComparator());
      list.addAll(position + 1, node.getChildren());
    }

    /**
     * 移除节点
     * 
     * @param node
     * @param list
     */
    public void removeNode(Node node, List<Node> list) {
      // Scans the whole row list. A row is removed when its type is deeper and its group id starts
      // with the node's, which takes out the rows of descendant groups and targets at any depth.
      // Each removed row is also marked collapsed, so expanding the node again shows only its
      // direct children.
      for ( int i = 0; i < list.size(); ) {
        Node childNode = list.get(i);
        if ( childNode.getNodeType() > node.getNodeType() && childNode.getGroupId().startsWith(node.getGroupId()) ) {
          list.remove(i);
          childNode.setExpanded(false);
          continue;
        }
        i++;
      }
      node.setExpanded(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Node node = (Node) adapter.getItem(position);

      // 展开节点
      if ( !node.isExpanded() && node.hasChildren() ) {
        node.setExpanded(true);
        expandadNode(node, position);
      } else if ( node.isExpanded() ) { // 收缩
        this.removeNode(node, list);
      }
      if ( node.isTarget() ) {
        // With the history extra, the tapped target is copied into a new Target and handed to
        // MSDocument, then the history map opens; the return skips selection and the adapter
        // refresh.
        boolean history = getIntent().getBooleanExtra("history",false);
        if (history){
          final Target selectTarget = new Target();
          selectTarget.setGid(node.getGroupId());
          selectTarget.setId(node.getTargetId());
          selectTarget.setUname(node.getNodeName());
          selectTarget.setSimno(node.getSimno());
          selectTarget.setDevno(node.getDevno());
          selectTarget.setCurrentPos(node.getCurrentPos());
          selectTarget.setFocus(node.getFocus());
          selectTarget.setRegionId(node.getRegionId());
          MSDocument.getInstance().setSelectTarget(selectTarget);
          Intent intent = new Intent(TreeListViewAcitvity.this,MSHistoryMap.class);
          startActivity(intent);
          return;
        }
        // Toggle: a selected target is dropped from tempSearchList, and an unselected one is added
        // and may raise the over-30 warning.
        if ( node.isSelected() ) {
          tempSearchList.remove(node);
          node.setSelected(false);
        } else {
          tempSearchList.add(node);
          selectTargetTip();
          node.setSelected(true);
        }
        toast();
      }

      //refresh
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * 长按监听器
   */
  private final class ItemLongListener implements OnItemLongClickListener {

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      Node node = (Node) adapter.getItem(position);

      // The pressed node's own flag sets the direction for the whole subtree: a selected node
      // clears everything below it, otherwise everything below it is selected.
      if ( node.isSelected() ) {
        // 递归
        setSelectors(node, false, tempSearchList);
      } else {
        // 递归
        setSelectors(node, true, tempSearchList);
        // 弹出提示
        selectTargetTip();
      }

      // 刷新
      adapter.notifyDataSetChanged();

      toast();
      // Returning true marks the long press as handled, so the click listener does not also run
      // for it.
      return true;
    }
  }

  /**
   * 文本改变监听器
   */
  private final class TextChangeListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

      TreeListViewAcitvity.this.search(searchText.getText().toString().trim(), searchList);

    }

    @Override
    public void afterTextChanged(Editable s) {}

  }

  /**
   * 确定按钮
   */
  public void buttonSure(View v) {

    // 将当前选中的信息返回
    Intent intent = getIntent();
    // The launching intent is reused as the result and carries the list from target() under the
    // key target; target() also moves and clears the temporary picks.
    Bundle data = new Bundle();
    data.putSerializable("target", this.target());
    intent.putExtras(data);
    this.setResult(1, intent);

    this.finish();
  }

  /**
   * 确定后，临时项加入到选中项，并清空临时项对应的节点和集合
   */
  public LinkedList<Target> target() {
    // Each temporary pick joins NodeData's shared selected list by reference unless it is already
    // there, and its selected flag is cleared.
    for ( int i = 0; i < tempSearchList.size(); i++ ) {
      Node node = tempSearchList.get(i);
      //取消选中背景色
      node.setSelected(false);
      boolean exist = false;
      for(int k = 0;k < selectedList.size();k++){
        Node selectedNode = selectedList.get(k);
        if (node == selectedNode){
          exist = true;
          break;
        }
      }
      if(!exist){
        selectedList.add(node);
      }
    }
    tempSearchList.clear();

    // 清空选中的分组
    for ( int i = 0; i < tempGroupList.size(); i++ ) {
      Node node = tempGroupList.get(i);
      node.setSelected(false);
    }
    tempGroupList.clear();

    // The result covers the whole shared selected list, including targets confirmed on earlier
    // visits, and each entry is a new Target built from the node's fields.
    LinkedList<Target> list = new LinkedList<Target>();
    for(int i = 0;i < selectedList.size();i++){
      Node node = selectedList.get(i);
      Target target  = new Target();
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
   * 选中目标太多时的提示
   */
  void selectTargetTip() {
    // The limit counts this session's picks plus earlier confirmed ones. For example, 25 confirmed
    // and 6 new make 31, so the dialog appears with advice to clear earlier targets; 31 new picks
    // on their own leave that advice out because tempSearchList alone is over 30.
    if ( tempSearchList.size()+NodeData.getselectedList().size() > 30 ) {
      showDialog("提示：", "多于30个监控目标，可能导致监控地图卡顿现象！" + (tempSearchList.size() > 30 ? "" : "\n\n建议清空上一次监控的目标。"));
    }
  }

  /**
   * 对话框弹出即可
   * 
   * @param title
   *          标题
   * @param msg
   *          内容
   */
  public void showDialog(String title, String msg) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(title);
    builder.setMessage(msg);
    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    // Not cancelable, so only the OK button closes the dialog.
    builder.setCancelable(false);
    builder.show();
  }

  /**
   * 搜索结果单击监听器
   */
  private final class SearchItemListener implements OnItemClickListener {

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // 隐藏输入法
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      // Hides the soft keyboard opened by the search box.
      imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

      Node node = (Node) searchAdapter.getItem(position);
      if ( !node.isSelected() ) {
        node.setSelected(true);
        tempSearchList.add(node);
        selectTargetTip();
      } else {
        node.setSelected(false);
        tempSearchList.remove(node);
      }
      adapter.notifyDataSetChanged();
      searchAdapter.notifyDataSetChanged();

      toast();
    }

    /**
     * 扩展树状列表
     * 
     * @param node
     */
    public void expandToNode(Node node) {

      // 1.收缩其他所有分组
      collaspeAllNodes(list);

      // After collapsing to the roots, the first root whose id begins the node's group id gets the
      // path opened below it; all other roots stay collapsed.
      String groupid = node.getGroupId();

      // 遍历1级节点
      for ( int i = 0; i < list.size(); i++ ) {
        Node root = list.get(i);

        if ( groupid.startsWith(root.getGroupId()) ) { // 是在1级节点之下

          LinkedList<Node> nodeList = new LinkedList<Node>();
          expandSingleNode(root, nodeList, groupid);
          // Rows collected by expandSingleNode go right after that root, in depth-first order.
          list.addAll(i + 1, nodeList);
          break; // 跳出外部循环
        }
      }
    }

    /**
     * 展开一个节点
     * 
     * @param node
     * @param list
     */
    public void expandSingleNode(Node node, List<Node> list, String groupid) {

      // Lists every child of a node on the path, siblings included, but marks expanded and
      // descends into only those whose group id is a prefix of groupid. For a target in a
      // 16-character group, the root, its matching second-level child and that third-level group
      // are expanded, while the other children appear as collapsed rows.
      if ( node.hasChildren() ) {

        String id = node.getGroupId();

        // 目标分组位于当前节点之下时才继续展开
        if ( groupid.startsWith(id) ) {
          node.setExpanded(true);
          List<Node> nodeList = node.getChildren();

          for ( int i = 0; i < nodeList.size(); i++ ) {
            Node child = nodeList.get(i);
            list.add(child);
            expandSingleNode(child, list, groupid);
          }
        }
      }
    }

  }
}
