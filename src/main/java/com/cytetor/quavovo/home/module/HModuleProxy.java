/*
 * Callback that refreshes all fragments of a given type, or one fragment by position.
 */
package com.cytetor.quavovo.home.module;

public interface HModuleProxy {
    void refreshAllFragment(int type);
    void refreshFragment(int position);
}
