/*
 * Adds a one-time init notification to the route callbacks it inherits.
 */
package com.cytetor.live.hybrid.listener;

public interface OnHybridInitListener extends OnRouteListener {

    void onHybridInit();
}
