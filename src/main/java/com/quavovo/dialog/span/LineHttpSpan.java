/*
 * A URLSpan whose updateDrawState only sets the stored colour and does not call the parent, so
 * link text gets that colour without an underline.
 */
package com.quavovo.dialog.span;

import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.URLSpan;

public class LineHttpSpan extends URLSpan {
    private int mColor;

    public LineHttpSpan(String url,int color) {
        super(url);
        this.mColor = color;
    }

    public LineHttpSpan(Parcel src) {
        super(src);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(mColor);
    }

}
