/*
 * Byte constants that name the steps of an action; the values skip 5.
 */
package com.ralberen.rts.core;

public interface ActionStep {
    byte START = 1;
    byte MOVE = 2;
    byte END = 3;
    byte REVOKE = 4;
    byte CLEAR_SELF = 6;
    byte CLEAR_ACK = 7;
}
