/*
 * Extends UserPresenter with an accept action and a check of whether the user accepted.
 */
package com.cytetor.record.base;

import com.ralberen.kernel.clean.UserPresenter;

public interface LiveRecordPresenter extends UserPresenter {
    void onAccept();

    boolean isUserAccept();
}
