/*
 * Immutable value holding one int index, fixed at construction.
 */
package com.cytetor.quavovo.util;

public class CourseMessage {

    public final int index;

    public CourseMessage(int index) {
        this.index = index;
    }
}
