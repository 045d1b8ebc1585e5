/*
 * Supplies the message-list layout and the ids of its loading, fail and end views, so that
 * LoadMoreView can switch them by status; it holds no state of its own.
 */
package com.ralberen.common.ui.recyclerview.loadmore;

import com.cytetor.core.R;

/**
 * The "loading older messages" row at the top of a message list.
 */
public final class MsgListFetchLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.chatkit_msg_list_fetch_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
