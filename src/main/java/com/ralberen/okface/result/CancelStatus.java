/*
 * Holds a single int status for a cancel request; it defaults to 0.
 */
package com.ralberen.okface.result;

/**
 * State of a cancel request.
 */
public class CancelStatus {

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
