package com.ralberen.okface.result;

/**
 * Confirmation message of a booking.
 */
public class ConfirmMessage {

}
