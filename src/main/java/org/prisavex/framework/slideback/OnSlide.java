/*
 * No-argument callback that SlideBack passes to SlideControlLayout.
 */
package org.prisavex.framework.slideback;

public interface OnSlide {
    void onSlideBack();
}
