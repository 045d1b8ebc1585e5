// Stand-in for the HiPermission fork (me.weyye.hipermission): the explanation panel (title, message, grid, button).
package me.weyye.hipermission;

import android.content.Context;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public class PermissionView extends LinearLayout {

    private final TextView mTitle;
    private final TextView mMsg;
    private final GridView mGridView;
    private final Button mButton;
    private ListAdapter mAdapter;
    private int mFilterColor;
    private int mStyleId;

    public PermissionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mTitle = new TextView(context);
        mMsg = new TextView(context);
        mGridView = new GridView(context);
        mButton = new Button(context);
        mButton.setText(android.R.string.ok);
        addView(mTitle);
        addView(mMsg);
        addView(mGridView);
        addView(mButton);
    }

    public void setGridViewColum(int columns) {
        mGridView.setNumColumns(columns);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setMsg(String msg) {
        mMsg.setText(msg);
    }

    public void setGridViewAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        mGridView.setAdapter(adapter);
        applyFilterColor();
    }

    /**
     * The style the original draws the panel with; the views here are plain, so it is only kept.
     */
    public void setStyleId(int styleId) {
        mStyleId = styleId;
    }

    public void setFilterColor(int color) {
        mFilterColor = color;
        mButton.setTextColor(color);
        applyFilterColor();
    }

    private void applyFilterColor() {
        if (mAdapter instanceof PermissionAdapter) {
            ((PermissionAdapter) mAdapter).setFilterColor(mFilterColor);
        }
    }

    public void setBtnOnClickListener(OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }
}
