/*
 * Turns list scroll and swipe events into two callbacks. A pull on the swipe layout goes straight
 * to onRefresh. Scroll positions are tracked so that onMore fires when the list comes to rest with
 * its last row on screen.
 */
package com.cytetor.core.view;

import android.widget.AbsListView;

/**
 * Pull to refresh and load more of a list page: a pull asks the page to refresh, reaching the last row asks for more.
 */
public class OnListViewScrollListener implements AbsListView.OnScrollListener, android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

    public interface ScrollCall {
        void onRefresh();

        void onMore();
    }

    private final ScrollCall call;
    private boolean lastRow;

    public OnListViewScrollListener(ScrollCall call) {
        this.call = call;
    }

    @Override
    public void onRefresh() {
        call.onRefresh();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // This fires only on a change to idle, so a list that fits on screen and is never scrolled
        // never asks for more.
        if (scrollState == SCROLL_STATE_IDLE && lastRow) {
            call.onMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: 20 rows, first visible 12 and 8 visible give 12 + 8 >= 20, so true. An empty
        // list never counts as being at the end.
        lastRow = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
    }
}
