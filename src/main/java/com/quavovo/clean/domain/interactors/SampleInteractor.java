/*
 * Interactor subtype declaring an empty nested Callback interface.
 */
package com.quavovo.clean.domain.interactors;

import com.quavovo.clean.domain.interactors.base.Interactor;

public interface SampleInteractor extends Interactor {

    interface Callback {
    }
}
