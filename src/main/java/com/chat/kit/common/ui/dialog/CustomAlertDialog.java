/*
 * Builds a vertical list of text rows from the titles and listeners added before the dialog is
 * first shown. Each row closes the dialog and then runs its listener. The rows are made once in
 * onCreate, so items added after the first show are not drawn.
 */
package com.chat.kit.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu dialog: one row per added item; a click dismisses the dialog and runs the item.
 */
public class CustomAlertDialog extends Dialog {

    public interface onSeparateItemClickListener {
        void onClick();
    }

    /**
     * Kept in step with listeners: addItem appends to both, so the same index gives a row's title
     * and its listener.
     */
    private final List<String> titles = new ArrayList<>();

    private final List<onSeparateItemClickListener> listeners = new ArrayList<>();

    public CustomAlertDialog(Context context) {
        super(context);
    }

    public void addItem(String title, onSeparateItemClickListener listener) {
        titles.add(title);
        listeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 14dp in pixels. Rows get that padding above and below and twice it at the sides, so at
        // density 2 that is 28px and 56px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getContext().getResources().getDisplayMetrics());
        for (int i = 0; i < titles.size(); i++) {
            final onSeparateItemClickListener listener = listeners.get(i);
            TextView item = new TextView(getContext());
            item.setText(titles.get(i));
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the listener runs, and a null listener only closes
                    // it.
                    dismiss();
                    if (listener != null) {
                        listener.onClick();
                    }
                }
            });
            layout.addView(item);
        }
        setContentView(layout);
    }
}
