/*
 * Keeps a status and an end-gone flag for a status row and, in convert, sets the loading, fail and
 * end views from them. Subclasses supply only the layout and the three view ids. Owners change the
 * status and call convert on bind, so a status change shows only once the row is bound again.
 */
package com.ralberen.common.ui.recyclerview.loadmore;

import android.view.View;

/**
 * The row shown at an end of a list while more items are fetched: loading, failed or at the end.
 */
public abstract class LoadMoreView {

    /**
     * The default status also shows the loading view, so an idle row looks the same as a loading
     * one.
     */
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int loadMoreStatus = STATUS_DEFAULT;

    private boolean loadMoreEndGone = false;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    public final void setLoadMoreEndGone(boolean loadMoreEndGone) {
        this.loadMoreEndGone = loadMoreEndGone;
    }

    public final boolean isLoadEndGone() {
        return loadMoreEndGone;
    }

    public void convert(View itemView) {
        show(itemView, getLoadingViewId(), loadMoreStatus == STATUS_LOADING || loadMoreStatus == STATUS_DEFAULT);
        show(itemView, getLoadFailViewId(), loadMoreStatus == STATUS_FAIL);
        // With end-gone set, a row in end status shows none of the three views.
        show(itemView, getLoadEndViewId(), loadMoreStatus == STATUS_END && !loadMoreEndGone);
    }

    private static void show(View itemView, int id, boolean visible) {
        // An id missing from the layout is skipped and does not fail.
        View view = itemView.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();
}
