// Stand-in for AndroidTreeView (com.unnamed.b.atv): the base of a tree node's view holder (its context, its container style, the node view it makes, its toggle).
package com.unnamed.b.atv.model;

import android.content.Context;
import android.view.View;

public class TreeNode {

    public static abstract class BaseNodeViewHolder<E> {
        protected Context context;
        private int containerStyle;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public void setContainerStyle(int style) {
            containerStyle = style;
        }

        public abstract View createNodeView(TreeNode node, E value);

        public void toggle(boolean active) {
        }
    }
}
