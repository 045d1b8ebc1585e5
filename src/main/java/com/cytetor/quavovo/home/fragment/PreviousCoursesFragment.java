/*
 * Shows the student's previously taken classes as a paged list, with pull-to-refresh, loading of
 * further pages and a progress/empty state layout. runApi requests the page numbered pageIndex
 * from LessonsApi.get_taken_classes and runs the call inside a Runnable handed to post. It copies
 * that page's items, records the reported page count in pageMax, then passes the items to
 * updateUI, which applies them on the view's message queue. The shared datas list backs the
 * adapter and is changed only inside that queued runnable, just before notifyDataSetChanged.
 * onRefresh goes back to page 1 and replaces the list; onMore appends the next page while pages
 * remain.
 */
package com.cytetor.quavovo.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cytetor.core.base.BaseFragment;
import com.cytetor.core.view.OnListViewScrollListener;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.home.adapter.PreviousCoursesAdapter;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.entity.AttendClassEntity;
import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.ResultData;
import com.ralberen.remote.api.LessonsApi;
import com.lufficc.stateLayout.StateLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PreviousCoursesFragment extends BaseFragment implements OnListViewScrollListener.ScrollCall {
    PreviousCoursesAdapter mCourseAdapter;
    /**
     * Lives as long as the fragment and is the adapter's data; only updateUI clears or fills it.
     */
    List<AttendClassEntity> datas = new ArrayList<AttendClassEntity>();
    private Unbinder unbinder;
    @BindView(R.id.list_course_tab)
    ListView mListView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.stateLayout)
    StateLayout mStateLayout;
    /**
     * Acts as both the list's scroll listener and the swipe layout's refresh listener, with this
     * fragment as its ScrollCall. It is created in onCreate so it exists before onCreateView
     * attaches it.
     */
    OnListViewScrollListener onListViewScrollListener;
    /**
     * Action for the empty view: shows the spinner again and reloads from page 1.
     */
    View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mStateLayout.showProgressView();
            onRefresh();
        }
    };
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onListViewScrollListener = new OnListViewScrollListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mListView is null before binding and after unbind. Otherwise the list jumps to the top,
        // matching the page-1 reload that follows.
        if (mListView != null) {
            mListView.setSelection(0);
        }
        onRefresh();
    }

    @Override
    public void onViewRefresh() {
        super.onViewRefresh();
        if (getView() != null) {
            onRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_previous_courses, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // The adapter survives view recreation and keeps pointing at the same datas list; only the
        // ListView is new.
        if (mCourseAdapter == null) {
            mCourseAdapter = new PreviousCoursesAdapter(getActivity(), datas);
        }
        mListView.setAdapter(mCourseAdapter);
        mListView.setOnScrollListener(onListViewScrollListener);
        mSwipeRefreshLayout.setOnRefreshListener(onListViewScrollListener);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStateLayout.showProgressView();
        mStateLayout.setEmptyAction(reloadListener);
        // First load. Page 1 replaces whatever datas already holds.
        runApi(true);
    }
    /**
     * pageIndex is the page last requested. pageMax stays 0 until a response reports a page count,
     * so onMore does nothing before the first successful load.
     */
    private int pageIndex = 1;
    private int pageMax ;

    void runApi(final boolean clearAll) {
        LessonsApi _api = RetrofitCompat.buildApi(getActivity(), LessonsApi.class);
        // The Call is built on the calling thread; only execute() runs inside the posted Runnable.
        final Call<Result<ResultData<AttendClassEntity>>> _call = _api.get_taken_classes(pageIndex);
        post(new Runnable() {
            @Override
            public void run() {
                Response<Result<ResultData<AttendClassEntity>>> response = null;
                // A thrown exception leaves response null, and the code falls through to an empty
                // page.
                try {
                    response = _call.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Items are copied into a new list, so the response's own list is never shared
                // with datas.
                List<AttendClassEntity> _copyList = new ArrayList<>();
                if (response != null && response.isSuccessful()) {
                    Result<ResultData<AttendClassEntity>> _result = response.body();
                    if (_result != null) {
                        ResultData<AttendClassEntity> _resultDATA = _result.getData();
                        if (_resultDATA != null) {
                            pageMax = _resultDATA.getPages();
                            List<AttendClassEntity> _newList = _resultDATA.getList();
                            if (_newList != null) {
                                _copyList.addAll(_newList);
                            }
                        }
                    }
                }
                // This runs even on failure. With clearAll true, an empty result clears datas and
                // shows the empty view. With clearAll false, the list is kept as it is, but the
                // spinner still stops.
                updateUI(clearAll, _copyList);

            }
        });
    }

    void updateUI(final boolean _clearAll, final List<AttendClassEntity> _newList) {
        // Without a view, the result is dropped and datas is left untouched.
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (_clearAll) {
                        datas.clear();
                    }
                    if (_newList != null) {
                        datas.addAll(_newList);
                    }
                    if (mCourseAdapter != null) {
                        mCourseAdapter.notifyDataSetChanged();
                    }
                    if (mStateLayout != null) {
                        // The empty state is judged on the whole merged list, not just this page.
                        if (datas.size() <= 0) {
                            mStateLayout.showEmptyView(getString(R.string.no_data));
                        } else {
                            mStateLayout.showContentView();
                        }
                    }
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        runApi(true);
    }

    @Override
    public void onMore() {
        // Example: page 1 reports pages = 3. Two onMore calls raise pageIndex to 2 and then 3; a
        // third call finds 3 < 3 false and does nothing.
        if (pageIndex < pageMax) {
            mSwipeRefreshLayout.setRefreshing(true);
            pageIndex++;
            runApi(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings and sets the bound view fields to null, which the null check in
        // onResume allows for.
        unbinder.unbind();
    }
}
