/*
 * Destroys a presenter without ever throwing: null is ignored, and a DestroyException only has its
 * stack trace printed.
 */
package com.ralberen.kernel.clean;

public class PresenterCompat {

    public static final void destroy(Presenter presenter) {
        if(presenter!=null) {
            try {
                presenter.destroy();
            } catch (DestroyException e) {
                e.printStackTrace();
            }
        }
    }
}
