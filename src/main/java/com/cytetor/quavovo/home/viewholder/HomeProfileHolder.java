/*
 * Tree-node view holder for a fixed-height profile row that shows an icon, a title and a body from
 * an IconTreeItem, with an optional divider line and an optional toggle arrow. The constructors
 * fix the height and both visibilities, and createNodeView applies them to each inflated view.
 * toggle rotates the arrow as the node is expanded or collapsed.
 */
package com.cytetor.quavovo.home.viewholder;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytetor.quavovo.R;
import com.unnamed.b.atv.model.TreeNode;

public class HomeProfileHolder extends TreeNode.BaseNodeViewHolder<HomeIconTreeItemHolder.IconTreeItem> {
    TextView title;
    ImageView icon;
    ImageView toggle;
    TextView body;
    View line;
    private int viewHeight;
    /**
     * Visibility of the toggle arrow; the three-argument constructor keeps VISIBLE, and toggle
     * only animates while it is VISIBLE.
     */
    private int enable=View.VISIBLE;
    /**
     * Visibility of the divider line; both constructors overwrite this GONE default.
     */
    private int lineEnable=View.GONE;

    public HomeProfileHolder(Context context,int itemHeight,int lineEnable) {
        super(context);
        this.lineEnable=lineEnable;
        setContainerStyle(R.style.HomeTreeNodeStyle);
        viewHeight=itemHeight;
    }
    public HomeProfileHolder(Context context,int itemHeight,int enable,int lineEnable) {
        super(context);
        this.enable=enable;
        this.lineEnable=lineEnable;
        setContainerStyle(R.style.HomeTreeNodeStyle);
        viewHeight=itemHeight;
    }
    @Override
    public View createNodeView(TreeNode node, HomeIconTreeItemHolder.IconTreeItem value) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.layout_profile_node_home, null, false);
        ViewGroup.LayoutParams params=view.getLayoutParams();
        // A view inflated without a parent has no layout params, so new ones are created with full
        // width and the fixed height; otherwise only the height is changed.
        if (params==null){
            params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,viewHeight);
            view.setLayoutParams(params);
        }else{
            params.height=viewHeight;
        }
        title = (TextView) view.findViewById(R.id.tv_node_title);
        body = (TextView) view.findViewById(R.id.tv_node_body);
        icon = (ImageView) view.findViewById(R.id.iv_node_icon);
        line=view.findViewById(R.id.view_line);
        line.setVisibility(lineEnable);

        title.setText(value.text);
        toggle = (ImageView) view.findViewById(R.id.iv_toggle);
        toggle.setVisibility(enable);
        body.setText(value.body);
        icon.setImageResource(value.icon);
        return view;
    }

    @Override
    public void toggle(boolean active) {
        // Rotates the arrow to 180 degrees over 250 ms when the node is expanded and back to 0
        // when it is collapsed; toggle stays null until createNodeView runs, hence the null check.
        if(enable==View.VISIBLE) {
            if (toggle != null) {
                if (active) {
                    ViewCompat.animate(toggle).rotation(180f).setDuration(250).start();
                } else {
                    ViewCompat.animate(toggle).rotation(0f).setDuration(250).start();
                }
            }
        }
    }

}
