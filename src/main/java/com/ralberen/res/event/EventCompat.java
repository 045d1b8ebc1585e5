/*
 * Static wrapper that posts an EventMessage on the default EventBus.
 */
package com.ralberen.res.event;

import org.greenrobot.eventbus.EventBus;

public class EventCompat {

    public static void post(EventMessage _msg) {
        EventBus.getDefault().post(_msg);
    }
}
