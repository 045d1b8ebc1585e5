/*
 * Holds one save-error message in a final field that only the constructor sets.
 */
package com.lanvatia.media;

class SaveError {
    final String msg;

    SaveError(String msg) {
        this.msg = msg;
    }
}
