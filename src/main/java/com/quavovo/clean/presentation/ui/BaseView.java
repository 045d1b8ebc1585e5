/*
 * View contract for toggling a progress indicator and showing an error message.
 */
package com.quavovo.clean.presentation.ui;

public interface BaseView {

    void showProgress();

    void hideProgress();

    void showError(final String message);
}
