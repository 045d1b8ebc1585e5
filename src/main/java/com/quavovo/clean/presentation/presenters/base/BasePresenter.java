/*
 * Presenter lifecycle hooks (resume, pause, stop, destroy) plus error reporting by string message.
 */
package com.quavovo.clean.presentation.presenters.base;

public interface BasePresenter {

    void resume();

    void pause();

    void stop();

    void destroy();

    void onError(final String message);
}
