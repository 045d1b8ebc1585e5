/*
 * Presenter contract pairing the BasePresenter lifecycle methods with an empty View that extends
 * BaseView.
 */
package com.quavovo.clean.presentation.presenters;

import com.quavovo.clean.presentation.presenters.base.BasePresenter;
import com.quavovo.clean.presentation.ui.BaseView;

public interface MainPresenter extends BasePresenter {

    interface View extends BaseView {

    }
}
