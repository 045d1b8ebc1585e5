/*
 * Lifecycle hooks with no create, whose destroy declares no checked exception.
 */
package com.ralberen.kernel.clean;

public interface StatePresenter {
    void resume();

    void stop();

    void pause();

    void destroy();
}
