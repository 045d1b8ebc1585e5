/*
 * List adapter that turns each string item into a row whose TextView background is that string
 * parsed as a color.
 */
package com.quavovo.dialog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavovo.dialog.R;

import java.util.List;

public class ColorAdapter extends ArrayAdapter<String> {

    LayoutInflater inflater;


    public ColorAdapter(@NonNull Context context, @NonNull List<String> objects) {
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View _view, @NonNull ViewGroup parent) {
        if (_view == null) {
            _view = inflater.inflate(R.layout.item_adapter_color, null);
        }
        String _itemColor = getItem(position);
        TextView _tv = (TextView) _view.findViewById(R.id.tv_color);
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB", so "#FF0000" gives
        // opaque red. It throws IllegalArgumentException for a string it cannot parse, which would
        // fail this row's binding.
        _tv.setBackgroundColor(Color.parseColor(_itemColor));
        return _view;
    }
}
