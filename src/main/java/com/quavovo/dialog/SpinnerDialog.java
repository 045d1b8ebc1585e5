/*
 * Adds a Spinner to ColorDialog: setSpinnerAdapter stores the adapter, update inserts the spinner
 * after the message once the views exist, and getSelectPosition reads the choice.
 */
package com.quavovo.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * ColorDialog with a drop-down choice under its text.
 */
public class SpinnerDialog extends ColorDialog {

    private SpinnerAdapter adapter;
    private Spinner spinner;

    public SpinnerDialog(Context context) {
        super(context);
    }

    public SpinnerDialog setSpinnerAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
        update();
        return this;
    }

    public int getSelectPosition() {
        // Returns 0 while the spinner does not exist yet.
        return spinner == null ? 0 : spinner.getSelectedItemPosition();
    }

    @Override
    protected void update() {
        super.update();
        if (getContentTextView() == null) {
            return;
        }
        // Inserted only once, right after the message view inside llBkg, at full width.
        if (spinner == null) {
            spinner = new Spinner(getContext());
            ViewGroup panel = (ViewGroup) findViewById(R.id.llBkg);
            panel.addView(spinner, panel.indexOfChild(getContentTextView()) + 1,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            spinner.setAdapter(adapter);
        } else if (spinner.getAdapter() != adapter) {
            spinner.setAdapter(adapter);
        }
    }
}
