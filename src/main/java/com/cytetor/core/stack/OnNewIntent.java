/*
 * Contract with a single no-argument onNewIntent method for implementers to supply.
 */
package com.cytetor.core.stack;

public interface OnNewIntent {
    public void onNewIntent();
}
