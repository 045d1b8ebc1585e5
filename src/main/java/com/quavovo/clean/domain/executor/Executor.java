/*
 * Contract for running an AbstractInteractor that is handed to it.
 */
package com.quavovo.clean.domain.executor;

import com.quavovo.clean.domain.interactors.base.AbstractInteractor;

public interface Executor {

    void execute(final AbstractInteractor interactor);
}
