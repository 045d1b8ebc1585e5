/*
 * Contract with one no-argument onRefresh method for implementers to supply.
 */
package com.cytetor.core.util;

public interface OkRefreshListener {
    public void onRefresh();
}
