/*
 * Contract with one no-argument dispose method for implementers to define.
 */
package org.prisavex.framework.disposable;

public interface Disposable {
    public void dispose();
}
