package com.ralberen.okface.result;

/**
 * Answer of a booking.
 */
public class ResultMakeData {

}
