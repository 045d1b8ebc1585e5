/*
 * Unit of work started by a single no-argument execute call.
 */
package com.quavovo.clean.domain.interactors.base;

public interface Interactor {

    void execute();
}
