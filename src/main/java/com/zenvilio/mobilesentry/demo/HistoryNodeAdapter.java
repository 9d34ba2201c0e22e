/*
 * Binds a flat list of tree nodes to list rows, one row per visible node. The list object is the
 * one the owning screen passes in, and that screen inserts and removes children in it as nodes
 * expand or collapse, then calls notifyDataSetChanged; the adapter only reads it. Each row shows
 * the node name, an expanded or collapsed arrow when the node has children, and an indent worked
 * out from the node type.
 */
package com.zenvilio.mobilesentry.demo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilio.mobilesentry.R;

import java.util.List;

/**
 * 树结构的Adapter
 *
 */
public class HistoryNodeAdapter extends BaseAdapter {
    private LayoutInflater inflater;// 界面解析工具类
    private List<Node> list;// 数据list
    private Drawable expanded, collapsed;// 展开与缩小的背景图标

    /**
     * Both arrow drawables are loaded once here, so every row bind reuses them instead of
     * resolving resources again.
     */
    public HistoryNodeAdapter(Context context, List<Node> list) {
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
        // A row is inflated only when no recycled view is offered; the holder kept in the view tag
        // saves the findViewById lookups on later binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.node_adapter, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.node_image);
            viewHolder.text = (TextView) convertView.findViewById(R.id.node_text);
            viewHolder.select = (ImageView) convertView.findViewById(R.id.node_selected);
            convertView.setTag(viewHolder);
        } 
        
        // A recycled row still has the previous node's icon, padding and visibility, so each
        // branch below sets them again for this node.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        Node item = list.get(position);
        viewHolder.text.setText(item.getNodeName());
        if (item.isSelected()) {
            viewHolder.select.setImageResource(R.drawable.selected_yes);
        } else {
            viewHolder.select.setImageResource(R.drawable.selected_no);
        }
        // The selection icon is picked and then hidden, so in this list the selection state never
        // shows on a row.
        viewHolder.select.setVisibility(View.GONE);
        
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
            // Leaves are indented 25 per level below type 1, so type 3 gives 50 and type 1 gives 0.
            viewHolder.text.setPadding(25 * (item.getNodeType() - 1), 0, 0, 0);
        }
        
        // The arrow is indented by the same 25-per-level rule as leaf text: a type 2 node's arrow
        // gets 25 and a type 1 node's arrow gets 0.
        if (item.getNodeType() > 1) {
            viewHolder.image.setPadding(25 * (item.getNodeType() - 1), 0, 0, 0);
        } else {
            viewHolder.image.setPadding(0, 0, 0, 0);
        }
        
        return convertView;
    }

    
    /**
     * ViewHold类用于缓存控件
     *
     */
    static class ViewHolder {
        ImageView select;
        ImageView image;
        TextView text;
    }
}
