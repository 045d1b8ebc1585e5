/*
 * Key strings for an app version value and an app version code value.
 */
package com.norravo.extra;

public class Extras {
    public static final String EXTRAS_APP_VERSON = "_extras_app_verson";
    public static final String EXTRAS_APP_VCODE = "_extras_app_vcode";
}
