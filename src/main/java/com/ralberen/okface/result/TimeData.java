package com.ralberen.okface.result;

/**
 * Time slots of one day.
 */
public class TimeData {

}
