/*
 * Shows a paged, pull-to-refresh list of AttendClassEntity items fetched with
 * LessonsApi.get_cancelled_mk_classes. runApi executes the call inside a RunTask given to post,
 * gathers the items and passes them to updateUI. updateUI posts to the view to merge them into
 * datas and to switch the StateLayout between content and empty. pageIndex and pageMax drive
 * paging. The scroll listener and adapter outlive view recreation, so the same datas are shown
 * again in a new view.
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
import com.cytetor.quavovo.home.adapter.SupplementaryCourseAdapter;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.entity.AttendClassEntity;
import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.ResultData;
import com.ralberen.remote.api.LessonsApi;
import com.ralberen.task.RunTask;
import com.lufficc.stateLayout.StateLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SupplementaryCourseFragment extends BaseFragment implements OnListViewScrollListener.ScrollCall {
    @BindView(R.id.list_course_tab)
    ListView mListView;
    @BindView(R.id.stateLayout)
    StateLayout mStateLayout;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    SupplementaryCourseAdapter mCourseAdapter;
    private Unbinder unbinder;
    OnListViewScrollListener onListViewScrollListener;
    /**
     * Survives onDestroyView, so a recreated view shows earlier rows until the next clearAll load
     * replaces them.
     */
    List<AttendClassEntity> datas = new ArrayList<>();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onListViewScrollListener = new OnListViewScrollListener(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_supplementary_course_tab, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Created once per fragment and attached to each new ListView.
        if (mCourseAdapter == null) {
            mCourseAdapter = new SupplementaryCourseAdapter(getActivity(),datas);
        }
        mListView.setAdapter(mCourseAdapter);
        mListView.setOnScrollListener(onListViewScrollListener);
        mSwipeRefreshLayout.setOnRefreshListener(onListViewScrollListener);
        return rootView;
    }

    /**
     * Action for the empty view: it shows progress, then reloads from page 1.
     */
    View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mStateLayout.showProgressView();
            onRefresh();
        }
    };
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStateLayout.showProgressView();
        mStateLayout.setEmptyAction(reloadListener);
        runApi(true);
    }

    /**
     * Starts at 0, so onMore does nothing until a response sets the real page count.
     */
    private int pageMax;
    private int pageIndex = 1;
    void runApi(boolean clearAll){
        LessonsApi _api = RetrofitCompat.buildApi(getActivity(), LessonsApi.class);
        final Call<Result<ResultData<AttendClassEntity>>> _call=_api.get_cancelled_mk_classes(pageIndex);
        post(new RunTask<SupplementaryCourseFragment>(this) {
            @Override
            public void run() {
                Response<Result<ResultData<AttendClassEntity>>> response=null;
                // An exception leaves response null, which is handled like any failure. The list
                // stays empty and updateUI still runs, so the refresh indicator stops. With
                // clearAll true, a failed refresh empties datas and shows the empty view.
                try{
                    response=_call.execute();
                }catch (Exception e){
                    e.printStackTrace();
                }
                List<AttendClassEntity> _mList=new ArrayList<>();
                SupplementaryCourseFragment _ui = call();
                if(response!=null&&response.isSuccessful()){
                    Result<ResultData<AttendClassEntity>> _result=response.body();
                    if(_result!=null){
                        ResultData<AttendClassEntity> _resultDATA=_result.getData();
                        if(_resultDATA!=null){
                            if(_ui!=null){
                                _ui.pageMax=_resultDATA.getPages();
                            }
                            List<AttendClassEntity> _newList=_resultDATA.getList();
                            if(_newList!=null){
                                _mList.addAll(_newList);
                            }
                        }
                    }
                }
                // call() is read again after the request so that the freshest result is used.
                _ui = call();
                if (_ui != null) {
                    _ui.updateUI(clearAll,_mList);
                }


            }
        });
    }
    /**
     * Unlike SubscribeV2Fragment, clearAll clears even when the request failed.
     */
    void updateUI(final boolean clearAll,final List<AttendClassEntity> _newList){
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if(clearAll){
                        datas.clear();
                    }
                    if(_newList!=null){
                        datas.addAll(_newList);
                    }
                    if (mCourseAdapter != null) {
                        mCourseAdapter.notifyDataSetChanged();
                    }
                    if (mStateLayout!= null) {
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser&&isAdded()) {
            if (mCourseAdapter == null) {
                mCourseAdapter = new SupplementaryCourseAdapter(getActivity(),datas);
            } else {
                mCourseAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Reloads from page 1 only while a view exists.
     */
    @Override
    public void onViewRefresh() {
        super.onViewRefresh();
        if (getView() != null) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        runApi(true);
    }

    @Override
    public void onMore() {
        // Example: with pageMax 3, pageIndex goes 1→2→3 and then stops. The refresh indicator
        // shown here is cleared in updateUI.
        if (pageIndex < pageMax) {
            mSwipeRefreshLayout.setRefreshing(true);
            pageIndex++;
            runApi(false);
        }
    }

}
