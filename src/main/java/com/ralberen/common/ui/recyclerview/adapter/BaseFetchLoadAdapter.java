/*
 * Maps adapter positions onto the shared list with an offset of getFetchMoreViewCount(), which is
 * 0 or 1. When that count is 1, position 0 is the fetch row, and data index i sits at position i
 * plus the count. The count is worked out again on every call from the listener, the row, the data
 * and the end state, so any code that converts positions must read it at the same moment as the
 * data. Requests are gated by nextFetchEnable and fetching, and setOnFetchMoreListener resets
 * both. loadMoreView only has its status and end flag set, by loadMoreComplete and loadMoreEnd.
 */
package com.ralberen.common.ui.recyclerview.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralberen.common.ui.recyclerview.loadmore.LoadMoreView;

import java.util.List;

/**
 * A list adapter over a data list that it shares with its owner. While a fetch listener is set and
 * there is data, a fetch row stands above the data; showing it asks the listener for older items,
 * which come back through fetchMoreComplete (put in front) or fetchMoreEnd (nothing older).
 */
public abstract class BaseFetchLoadAdapter<T, K extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface RequestFetchMoreListener {
        void onFetchMoreRequested();
    }

    /**
     * View type of the fetch row; getDefItemViewType must never return this value, or a data row
     * would be taken for the fetch row.
     */
    protected static final int FETCHING_VIEW = 0x00000222;

    protected final RecyclerView recyclerView;

    /**
     * The owner's own list, not a copy; changes made to it outside this class show only after a
     * notify call.
     */
    protected final List<T> mData;

    private LoadMoreView fetchMoreView;

    private LoadMoreView loadMoreView;

    private RequestFetchMoreListener fetchMoreListener;

    /**
     * False after fetchMoreEnd until a listener is set again; while false no request is made.
     */
    private boolean nextFetchEnable;

    /**
     * True from a request until fetchMoreComplete or fetchMoreEnd, so rebinding the fetch row
     * while a request is out does not send a second one.
     */
    private boolean fetching;

    public BaseFetchLoadAdapter(RecyclerView recyclerView, List<T> data) {
        this.recyclerView = recyclerView;
        this.mData = data;
    }

    protected abstract int getDefItemViewType(int position);

    protected abstract K onCreateDefViewHolder(ViewGroup parent, int viewType);

    protected abstract void convert(K holder, T item, int position);

    public List<T> getData() {
        return mData;
    }

    public void setFetchMoreView(LoadMoreView fetchMoreView) {
        this.fetchMoreView = fetchMoreView;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    /**
     * Setting a listener, even the same one, starts fetching afresh: an earlier end or pending
     * request is forgotten and the row returns to default.
     */
    public void setOnFetchMoreListener(RequestFetchMoreListener listener) {
        this.fetchMoreListener = listener;
        this.nextFetchEnable = true;
        this.fetching = false;
        if (fetchMoreView != null) {
            fetchMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        }
    }

    public int getFetchMoreViewCount() {
        // Hidden when there is no listener, no row or no data, so an empty list shows no fetch row
        // and asks for nothing.
        if (fetchMoreListener == null || fetchMoreView == null || mData.isEmpty()) {
            return 0;
        }
        // After the end the row stays and shows its end view, unless end-gone was set.
        if (!nextFetchEnable && fetchMoreView.isLoadEndGone()) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return getFetchMoreViewCount() + mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (getFetchMoreViewCount() == 1 && position == 0) {
            return FETCHING_VIEW;
        }
        // The subclass gets the data index, not the adapter position; for example, with the fetch
        // row shown, position 3 asks for the type of data index 2.
        return getDefItemViewType(position - getFetchMoreViewCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FETCHING_VIEW) {
            // The fetch row needs no holder class of its own, so an empty anonymous ViewHolder
            // wraps the inflated layout.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(fetchMoreView.getLayoutId(), parent, false)) {
            };
        }
        return onCreateDefViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == FETCHING_VIEW) {
            fetchMoreView.convert(holder.itemView);
            // Binding the row is what triggers a fetch: a request goes out whenever the row is
            // bound while fetching is allowed.
            autoRequestFetchMoreData();
            return;
        }
        int index = position - getFetchMoreViewCount();
        // Subclasses get the data index, counted without the fetch row.
        convert((K) holder, mData.get(index), index);
    }

    private void autoRequestFetchMoreData() {
        // Requests start only from the default status, so a row in loading, fail or end status
        // asks for nothing.
        if (!nextFetchEnable || fetching || fetchMoreView.getLoadMoreStatus() != LoadMoreView.STATUS_DEFAULT) {
            return;
        }
        fetching = true;
        fetchMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
        // asked after this layout pass, since the answer changes the list
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (fetchMoreListener != null) {
                    fetchMoreListener.onFetchMoreRequested();
                }
            }
        });
    }

    /**
     * Older items arrived: they go in front of the data, and the list stays at the item that was on
     * top.
     */
    public void fetchMoreComplete(RecyclerView recyclerView, List<T> newData) {
        mData.addAll(0, newData);
        fetching = false;
        if (fetchMoreView != null) {
            fetchMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        }
        notifyDataSetChanged();
        if (!newData.isEmpty()) {
            // Example: with the fetch row shown and 5 older items arriving, the scroll goes to 1 +
            // 5 - 1 = 5, the newest fetched item, which sits just above the item that was on top
            // before.
            recyclerView.scrollToPosition(getFetchMoreViewCount() + newData.size() - 1);
        }
    }

    /**
     * Nothing older: fetching stops; with gone the fetch row goes away.
     */
    public void fetchMoreEnd(boolean gone) {
        // Once this is false, autoRequestFetchMoreData returns at once until
        // setOnFetchMoreListener runs again.
        nextFetchEnable = false;
        fetching = false;
        if (fetchMoreView != null) {
            fetchMoreView.setLoadMoreEndGone(gone);
            fetchMoreView.setLoadMoreStatus(LoadMoreView.STATUS_END);
        }
        notifyDataSetChanged();
    }

    /**
     * Newer items arrived: they go after the data.
     */
    public void loadMoreComplete(List<T> newData) {
        mData.addAll(newData);
        if (loadMoreView != null) {
            loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        }
        notifyDataSetChanged();
    }

    public void loadMoreEnd(boolean gone) {
        if (loadMoreView != null) {
            loadMoreView.setLoadMoreEndGone(gone);
            loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_END);
        }
        notifyDataSetChanged();
    }

    public void appendData(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Adapter position of the last data item.
     */
    public int getBottomDataPosition() {
        // Gives -1 when there is no data, since the fetch row is hidden then and the offset is 0.
        return getFetchMoreViewCount() + mData.size() - 1;
    }

    /**
     * Refreshes the row of the data item at this index.
     */
    public void notifyDataItemChanged(int dataIndex) {
        // Turns a data index into an adapter position; for example, index 4 with the fetch row
        // shown refreshes position 5.
        notifyItemChanged(getFetchMoreViewCount() + dataIndex);
    }
}
