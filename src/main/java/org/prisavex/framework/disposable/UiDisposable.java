/*
 * A Disposable that also stops its work when the screen hosting it stops.
 */
package org.prisavex.framework.disposable;

public interface UiDisposable extends Disposable {
    /**
     * Called when the hosting screen stops; dispose() still follows on destroy.
     */
    public void stopDisposable();
}
