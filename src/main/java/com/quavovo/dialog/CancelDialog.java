package com.quavovo.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A ColorDialog whose single button closes it; the older screens put a picture above its text and
 * make links of phone numbers in it.
 */
public class CancelDialog extends ColorDialog {

    private int imageRes;
    private int autoLink;
    private ImageView imageView;

    public CancelDialog(Context context) {
        super(context);
    }

    public CancelDialog setImageResource(int res) {
        imageRes = res;
        update();
        return this;
    }

    public CancelDialog setAutoLink(int mask) {
        autoLink = mask;
        update();
        return this;
    }

    @Override
    protected void update() {
        super.update();
        if (getContentTextView() == null) {
            return;
        }
        getContentTextView().setAutoLinkMask(autoLink);
        if (imageRes != 0 && imageView == null) {
            imageView = new ImageView(getContext());
            ((ViewGroup) findViewById(R.id.llBkg)).addView(imageView, 0);
        }
        if (imageView != null) {
            imageView.setImageResource(imageRes);
        }
    }
}
