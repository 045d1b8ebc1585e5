/*
 * Tree-node view holder that inflates an icon row and fills its title text and icon image from an
 * IconTreeItem. Its toggle method is empty, so expanding or collapsing the node leaves the row
 * unchanged.
 */
package com.cytetor.quavovo.home.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytetor.quavovo.R;
import com.unnamed.b.atv.model.TreeNode;

public class HomeIconTreeItemHolder extends TreeNode.BaseNodeViewHolder<HomeIconTreeItemHolder.IconTreeItem> {
    TextView title;
    ImageView icon;
    ImageView toggle;
    TextView body;
    public HomeIconTreeItemHolder(Context context) {
        super(context);
        setContainerStyle(R.style.HomeTreeNodeStyle);
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.layout_icon_node_home, null, false);

        title = (TextView) view.findViewById(R.id.tv_node_title);
        title.setText(value.text);
        icon = (ImageView) view.findViewById(R.id.iv_node_icon);
        icon.setImageResource(value.icon);
        toggle = (ImageView) view.findViewById(R.id.iv_toggle);
        return view;
    }

    @Override
    public void toggle(boolean active) {
    }

    /**
     * Data for one row: icon is a drawable resource id passed to setImageResource and text is the
     * title; body is not read here, but HomeProfileHolder shows it.
     */
    public static class IconTreeItem {
        public int icon;
        public String text;
        public String body;

        public IconTreeItem(int icon, String text,String body) {
            this.icon = icon;
            this.text = text;
            this.body = body;
        }
    }
}
