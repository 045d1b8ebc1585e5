/*
 * Callback contract with close and show methods, each given a StackFragment.
 */
package com.cytetor.core.stack;

public interface CloseFragment {
    public void close(StackFragment _fragment);

    public void show(StackFragment _fragment);
}
