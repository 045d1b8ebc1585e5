/*
 * Callback contract for key-down events, receiving the key code and the KeyEvent.
 */
package com.cytetor.core.stack;

import android.view.KeyEvent;

public interface KeyCallBack {
    public boolean onKeyDown(int keyCode, KeyEvent event);
}
