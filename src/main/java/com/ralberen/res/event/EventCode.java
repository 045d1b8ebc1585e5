/*
 * Integer code constants collected in one holder class with no behavior.
 */
package com.ralberen.res.event;

public class EventCode {
    public static final int PAY_WEI_XIN_OK = 1;
    public static final int PAY_WEI_XIN_ERROR = 2;
    public static final int CODE_HOME_FRAGMENT_MAKE_AUDITION = 1000;
}
