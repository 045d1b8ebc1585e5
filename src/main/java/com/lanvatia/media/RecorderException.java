/*
 * Checked exception carrying only a message, thrown for bad record parameters and recording
 * failures.
 */
package com.lanvatia.media;

public class RecorderException extends Exception {
    public RecorderException(String message) {
        super(message);
    }
}
