/*
 * Callback notified with a new width and height.
 */
package com.norravo.observer;

public interface SizeObserver {
    void sizeChanged(int width, int height);
}
