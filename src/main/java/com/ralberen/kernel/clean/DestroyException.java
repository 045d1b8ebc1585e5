/*
 * Checked exception that Presenter.destroy may throw; it carries only a message.
 */
package com.ralberen.kernel.clean;

public class DestroyException extends Exception {
    public DestroyException(String message) {
        super(message);
    }
}
