/*
 * Binds the flattened tree to rows with a checkbox, showing selection state. For group rows it
 * shows how many vehicle leaves lie below and, on every bind, sets the group's selected flag from
 * its direct children. Checkbox clicks go to TreeListViewAcitvity.setSelectors with its
 * tempSearchList, which selects or clears the whole subtree, and then the adapter refreshes
 * itself; in any other context a click does nothing.
 */
package com.zenvilio.mobilesentry.demo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilio.mobilesentry.R;

import java.util.List;

/**
 * 树结构的Adapter
 *
 */
public class NodeAdapter extends BaseAdapter {
    private List<Node> list;// 数据list
    private LayoutInflater inflater;// 界面解析工具类
    private Drawable expanded, collapsed;// 展开与缩小的背景图标
    private MyOnClickListener myOnClickListener;
    /**
     * Kept so checkbox clicks can reach the owning screen.
     */
    private Context mContext;

    public NodeAdapter(Context context, List<Node> list) {
        mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        expanded = context.getResources().getDrawable(R.drawable.expanded);
        collapsed = context.getResources().getDrawable(R.drawable.collapsed);
    }

    public List<Node> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.node_adapter, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.node_checkBox);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.node_image);
            viewHolder.text = (TextView) convertView.findViewById(R.id.node_text);
            viewHolder.select = (ImageView) convertView.findViewById(R.id.node_selected);
            convertView.setTag(viewHolder);
        } 
        
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // A new listener is attached on every bind because a recycled row may now stand for a
        // different position.
        viewHolder.checkBox.setOnClickListener(new MyOnClickListener(position));
        
        Node item = list.get(position);
        
        //设置群组节点或者车辆节点的显示样式
        if (item.hasChildren()) {
            // number is an adapter field that getNumber adds into, so it must be reset before each
            // count, or counts from earlier rows would add up.
            number = 0;
            number = getNumber(item);
            viewHolder.text.setText(item.getNodeName() + "(" + number + ")");
            
            // A group is shown as selected only when all its direct children are; the result is
            // written back to the node, so binding changes model state.
            boolean allSelected = true;
            for (int i = 0; i < item.getChildren().size(); i++){
                if (!item.getChildren().get(i).isSelected()){
                    allSelected = false;
                    break;
                }
            }
            item.setSelected(allSelected);
        }else {
            viewHolder.text.setText(item.getNodeName());
        }
        
        // The checkbox and the icon both follow the selected flag.
        if (item.isSelected()) {
            viewHolder.checkBox.setChecked(true);
            viewHolder.select.setImageResource(R.drawable.selected_yes);
        } else {
            viewHolder.checkBox.setChecked(false);
            viewHolder.select.setImageResource(R.drawable.selected_no);
        }
        
        if (item.isExpanded() && item.hasChildren()) {
            viewHolder.image.setImageDrawable(expanded);
            viewHolder.image.setVisibility(View.VISIBLE);
            viewHolder.text.setPadding(5, 0, 0, 0);
        } else if (!item.isExpanded() && item.hasChildren()) {
            viewHolder.image.setImageDrawable(collapsed);
            viewHolder.image.setVisibility(View.VISIBLE);
            viewHolder.text.setPadding(5, 0, 0, 0);
        } else if (!item.hasChildren()) {
            viewHolder.image.setVisibility(View.GONE);
            viewHolder.text.setPadding(25 * (item.getNodeType() - 1), 0, 0, 0); // 第一层为 0
        }
        
        if (item.getNodeType() > 1) {
            viewHolder.image.setPadding(25 * (item.getNodeType() - 1), 0, 0, 0);
        } else {
            viewHolder.image.setPadding(0, 0, 0, 0);
        }
        return convertView;
    }
    
    int number;
    // 递归累加各层子节点中车辆节点的个数
    private int getNumber(Node item) {

        // Example: a group with two vehicles and a subgroup holding three gives 5. A child with
        // children is only recursed into, never counted itself, and each recursive call adds to
        // the same field, so its return value is not needed.
        for (int i = 0; i < item.getChildren().size(); i++){
            Node node = item.getChildren().get(i);
            if (node.hasChildren()){
                getNumber(node);
            } else {
                if (node.isTarget())
                number++;
            }
        }
        return number;
    }

    
    
    /**
     * ViewHold类用于缓存控件
     *
     */
    static class ViewHolder {
        CheckBox checkBox;
        ImageView select;
        ImageView image;
        TextView text;
    }
    
    /**
     * The position is captured at bind time, and getItem reads the current list, so the click acts
     * on whatever node is at that index when it happens.
     */
    class MyOnClickListener implements View.OnClickListener{
        int position;
        public MyOnClickListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            Node node = (Node) getItem(position);
            // A selected node clears its subtree; otherwise the subtree is selected and
            // selectTargetTip runs.
            if (mContext instanceof TreeListViewAcitvity) {
                if (node.isSelected()) {
                    ((TreeListViewAcitvity) mContext).setSelectors(node, false, 
                            ((TreeListViewAcitvity) mContext).tempSearchList);
                } else {
                    ((TreeListViewAcitvity) mContext).setSelectors(node, true, 
                            ((TreeListViewAcitvity) mContext).tempSearchList);
                    ((TreeListViewAcitvity) mContext).selectTargetTip();
                }
                ((TreeListViewAcitvity) mContext).toast();
                // Redraws so the group flags and counts worked out in getView reflect the new
                // selection.
                notifyDataSetChanged();
            }
        }
    }
}
