/*
 * Callback with one method that receives an int index and a title string.
 */
package com.cytetor.quavovo.util;

public interface OnCallTitle {
    void upateTitle(int index,String title);
}
