package com.quavovo.tips;

import android.view.View;

public class Coordinates {
    int top;
    int right;
    int bottom;
    int left;

    /**
     * Screen-absolute bounds; a view not yet laid out gives zero width and height, so right equals
     * left and bottom equals top.
     */
    public Coordinates(View view) {
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        left = l[0];
        right = left + view.getWidth();
        top = l[1];
        bottom = top + view.getHeight();
    }
}
