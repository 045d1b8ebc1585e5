// Stand-in for the HiPermission fork (me.weyye.hipermission): the grid of requested permissions (icon and name).
package me.weyye.hipermission;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class PermissionAdapter extends BaseAdapter {

    private final List<PermissionItem> mData;
    private int mFilterColor;

    public PermissionAdapter(List<PermissionItem> data) {
        mData = data;
    }

    void setFilterColor(int filterColor) {
        mFilterColor = filterColor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        PermissionItem item = mData.get(position);
        view.setGravity(Gravity.CENTER);
        view.setText(item.PermissionName);
        view.setCompoundDrawablesWithIntrinsicBounds(0, item.PermissionIconRes, 0, 0);
        // The icon is left untinted here, whereas HiPermission tints the icon with this colour.
        if (mFilterColor != 0) {
            view.setTextColor(mFilterColor);
        }
        return view;
    }
}
