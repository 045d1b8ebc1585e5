/*
 * Landscape hybrid web screen that turns off swipe-back before the parent onCreate runs.
 */
package drl.arch.hybrid.ui;

import android.os.Bundle;

/**
 * 横屏的 webView
 */

public class HybridHorizontalActivity extends HybridWebActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSwipeBack(Boolean.FALSE);
        super.onCreate(savedInstanceState);
    }
}
