/*
 * Adds a ListView to ColorDialog: setAdapter stores the adapter, and update fills the list once
 * the dialog's views exist.
 */
package com.quavovo.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ColorDialog with a list of choices under its text.
 */
public class ListCancelDialog extends ColorDialog {

    private ListAdapter adapter;
    private ListView listView;

    public ListCancelDialog(Context context) {
        super(context);
    }

    public ListCancelDialog setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        update();
        return this;
    }

    @Override
    protected void update() {
        super.update();
        if (getContentTextView() == null) {
            return;
        }
        // Added only once, just after the message view inside llBkg, at full width and as tall as
        // its items.
        if (listView == null) {
            listView = new ListView(getContext());
            ViewGroup panel = (ViewGroup) findViewById(R.id.llBkg);
            panel.addView(listView, panel.indexOfChild(getContentTextView()) + 1,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Runs on every update, so any setter hands the stored adapter to the list again; a null
        // adapter leaves the list empty.
        listView.setAdapter(adapter);
    }
}
