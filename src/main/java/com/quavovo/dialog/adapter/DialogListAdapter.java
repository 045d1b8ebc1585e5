/*
 * ArrayAdapter whose constructors pass straight to the superclass. Rows come from the default text
 * binding, after which the row's android.R.id.text1 TextView, if present, is marked selected. A
 * TextView has to be selected for a marquee scroll to run when its layout sets that ellipsize
 * mode.
 */
package com.quavovo.dialog.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * T types only the array constructors. Because the superclass is raw, items come back as Object
 * and the List constructors accept any element type.
 */
public class DialogListAdapter<T> extends ArrayAdapter {
    public DialogListAdapter(@NonNull Context context, @LayoutRes int resource) {
        super(context, resource);
    }

    public DialogListAdapter(@NonNull Context context, @LayoutRes int resource, @IdRes int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public DialogListAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull T[] objects) {
        super(context, resource, objects);
    }

    public DialogListAdapter(@NonNull Context context, @LayoutRes int resource, @IdRes int textViewResourceId, @NonNull T[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public DialogListAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List objects) {
        super(context, resource, objects);
    }

    public DialogListAdapter(@NonNull Context context, @LayoutRes int resource, @IdRes int textViewResourceId, @NonNull List objects) {
        super(context, resource, textViewResourceId, objects);
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // super.getView inflates or reuses the layout resource and fills its text view with the
        // item's toString. The lookup below is by the text1 id, so a row without such a view is
        // returned unchanged.
        View _view = super.getView(position, convertView, parent);
        if (_view != null) {
            TextView textView = (TextView) _view.findViewById(android.R.id.text1);
            if (textView != null) {
                textView.setSelected(true);
            }
        }
        return _view;
    }
}
