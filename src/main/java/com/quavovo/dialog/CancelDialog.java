/*
 * Adds an optional picture to ColorDialog: setImageResource stores the id, and update places one
 * ImageView at the top of the llBkg panel once the views exist.
 */
package com.quavovo.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A ColorDialog whose single button closes it; the older screens put a picture above its text.
 */
public class CancelDialog extends ColorDialog {

    private int imageRes;
    private ImageView imageView;

    public CancelDialog(Context context) {
        super(context);
    }

    public CancelDialog setImageResource(int res) {
        imageRes = res;
        update();
        return this;
    }

    @Override
    protected void update() {
        super.update();
        if (getContentTextView() == null) {
            return;
        }
        // Created once, on the first update after onCreate with a non-zero id; index 0 puts it
        // above the panel's other children.
        if (imageRes != 0 && imageView == null) {
            imageView = new ImageView(getContext());
            ((ViewGroup) findViewById(R.id.llBkg)).addView(imageView, 0);
        }
        if (imageView != null) {
            imageView.setImageResource(imageRes);
        }
    }
}
