/*
 * Shows two lists of cancelled classes, each under its own tab, together with a remaining-count
 * label. The tvAllCancel tab uses alldatas, the group endpoints, pageAllIndex/pageAllMax and
 * all_cancel_chance (mode 1). The tvCancel tab uses datas, the ind endpoints,
 * pageMkIndex/pageMaxMk and cancel_chance (mode 2). runGrpApi and runIndApi each execute a page
 * request and a count request inside a posted RunTask, then hand the page to updateUI, which
 * merges it on the view's thread. Whichever tab is selected decides what onRefresh (reload page
 * 1), onMore (append the next page) and showNoData act on.
 */
package com.cytetor.quavovo.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.core.base.BaseFragment;
import com.cytetor.core.view.OnListViewScrollListener;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.home.adapter.AllCancelCurrlculumAdapter;
import com.cytetor.quavovo.home.adapter.CancelCurrlculumAdapter;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.entity.AttendClassEntity;
import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.ResultData;
import com.ralberen.remote.api.LessonsApi;
import com.ralberen.task.RunTask;
import com.lufficc.stateLayout.StateLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 已取消课程
 */

public class CancelCurriculumFragment extends BaseFragment implements OnListViewScrollListener.ScrollCall{

    /**
     * StateLayout switches between progress, empty and content views; showNoData chooses empty or
     * content for the selected tab.
     */
    @BindView(R.id.stateLayout)
    StateLayout mStateLayout;
    @BindView(R.id.swipe_refresh) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.list_cancel_curriculum) ListView mListView;
    @BindView(R.id.tv_tb4_all_cancel)TextView tvAllCancel;
    @BindView(R.id.tv_tb4_one_cancel)TextView tvCancel;
    @BindView(R.id.tv_cancel_count)TextView tv_cancel_count;
    @BindString(R.string.t_cancel_all_count_format)String mAllFromatCount;
    @BindString(R.string.t_cancel_one_count_format)String mOneFromatCount;

    /**
     * updateUI changes datas and alldatas in place and then calls notifyDataSetChanged, so these
     * lists stay the same objects the adapters were built with.
     */
    CancelCurrlculumAdapter mCourseAdapter;
    AllCancelCurrlculumAdapter mAllCancelCurrlculumAdapter;
    List<AttendClassEntity> datas = new ArrayList<>();
    List<AttendClassEntity> alldatas = new ArrayList<>();
    OnListViewScrollListener onListViewScrollListener;

    /**
     * Each holds the last count the server reported, as text; it is written only when the count
     * request succeeds, so after a failure the previous value stays.
     */
    String cancel_chance = "";
    String all_cancel_chance = "";

    private Unbinder unbinder;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is created once per fragment instance and reattached to each new view in
        // onCreateView; this fragment receives its ScrollCall callbacks.
        onListViewScrollListener = new OnListViewScrollListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cancel_curriculum, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Adapters are built only once, so after the view is recreated the lists already loaded
        // are shown again without a new request.
        if(mCourseAdapter == null){
            mCourseAdapter = new CancelCurrlculumAdapter(getActivity(),datas);
        }
        if(mAllCancelCurrlculumAdapter == null){
            mAllCancelCurrlculumAdapter = new AllCancelCurrlculumAdapter(getActivity(),alldatas);
        }


        // This runs after binding and adapter creation because it needs both; with alldatas still
        // empty it goes on to onRefresh, which requests group page 1.
        cancelPostClick(tvAllCancel);

        // One listener serves both the list scroll and the swipe-to-refresh gesture.
        mListView.setOnScrollListener(onListViewScrollListener);
        mSwipeRefreshLayout.setOnRefreshListener(onListViewScrollListener);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both tabs load page 1 with clearing, so each list and both counts are filled whichever
        // tab is shown first.
        mStateLayout.showProgressView();
        pageAllIndex = 1;
        pageMkIndex = 1;
        runGrpApi(true);
        runIndApi(true);
    }
    //团课
    void runGrpApi(final boolean clearAll){
        // The calls are built before posting, so the page number is the pageAllIndex in effect at
        // call time, not when the task runs.
        final LessonsApi _api = RetrofitCompat.buildApi(getActivity(), LessonsApi.class);
        final LessonsApi _api2 = RetrofitCompat.buildApi(getActivity(), LessonsApi.class);

        final Call<Result<ResultData<AttendClassEntity>>> _call = _api.get_cancelled_no_mk_grp_classes(pageAllIndex);
        final Call<JSONObject> _call2 = _api2.get_all_cancel_chance();

        // call() yields the fragment or null, and results are written to its fields only when it
        // is non-null.
        post(new RunTask<CancelCurriculumFragment>(this) {
            @Override
            public void run() {

                Response<Result<ResultData<AttendClassEntity>>> response = null;
                Response<JSONObject> response1 = null;
                // Each execute sits in its own try, so a failed page request does not stop the
                // count request; a failure leaves the response null.
                try {
                    response = _call.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    response1 = _call2.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On any failure _newList stays empty; with clearAll true, updateUI then empties
                // alldatas and showNoData shows the empty view.
                final List<AttendClassEntity> _newList = new ArrayList<AttendClassEntity>();

                if(response != null && response.isSuccessful()){
                    Result<ResultData<AttendClassEntity>> _result = response.body();
                    if(_result != null) {

                        ResultData<AttendClassEntity> _resultDATA = _result.getData();
                        if (_resultDATA != null) {
                            CancelCurriculumFragment _ui = call();
                            if (_ui != null) {
                                // The server's page total becomes the upper bound onMore checks
                                // before requesting another page.
                                _ui.pageAllMax = _resultDATA.getPages();
                            }
                            List<AttendClassEntity> _copyList = _resultDATA.getList();
                            if (_copyList != null) {
                                _newList.addAll(_copyList);
                            }
                        }
                    }
                }

                if(response1 != null && response1.isSuccessful()){
                    final JSONObject _json = response1.body();
                    // The count is read only for errcode 200 with the key present; for example
                    // {"errcode":200,"data":{"all_cancel_chance":3}} sets all_cancel_chance to
                    // "3".
                    if(_json.getIntValue("errcode") == 200){
                        final JSONObject _dataJSON = _json.getJSONObject("data");
                        if(_dataJSON.containsKey("all_cancel_chance")){
                            final int _count = _dataJSON.getIntValue("all_cancel_chance");
                            CancelCurriculumFragment _ui = call();
                            if (_ui != null) {
                                _ui.all_cancel_chance = String.valueOf(_count);
                            }
                        }
                    }
                }

                // Mode 1 routes the page into alldatas and mAllCancelCurrlculumAdapter.
                updateUI(1,clearAll,_newList);
            }
        });
    }
    //一对一
    void runIndApi(final boolean clearAll){
        final LessonsApi _api = RetrofitCompat.buildApi(getActivity(), LessonsApi.class);
        final LessonsApi _api2 = RetrofitCompat.buildApi(getActivity(), LessonsApi.class);

        // The ind list pages through pageMkIndex independently of the group list.
        final Call<Result<ResultData<AttendClassEntity>>> _call = _api.get_cancelled_no_mk_ind_classes(pageMkIndex);
        final Call<JSONObject> _call2 = _api2.get_cancel_chance();

        post(new RunTask<CancelCurriculumFragment>(this) {
            @Override
            public void run() {

                Response<Result<ResultData<AttendClassEntity>>> response = null;
                Response<JSONObject> response1 = null;
                // As in the group path, the two requests fail independently, and updateUI always
                // runs.
                try {
                    response = _call.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    response1 = _call2.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                List<AttendClassEntity> _newList = new ArrayList<AttendClassEntity>();

                if(response != null && response.isSuccessful()){
                    Result<ResultData<AttendClassEntity>> _result = response.body();
                    if(_result != null){

                        ResultData<AttendClassEntity> _resultDATA = _result.getData();
                        if(_resultDATA != null){
                            CancelCurriculumFragment _ui = call();
                            if(_ui != null){
                                // Bounds onMore for the tvCancel tab.
                                _ui.pageMaxMk = _resultDATA.getPages();
                            }
                            List<AttendClassEntity> _copyList = _resultDATA.getList();
                            if(_copyList != null){
                                _newList.addAll(_copyList);
                            }
                        }
                    }
                }

                if(response1 != null && response1.isSuccessful()){
                    JSONObject _json = response1.body();
                    if(_json.getIntValue("errcode") == 200){
                        JSONObject _dataJSON = _json.getJSONObject("data");
                        if(_dataJSON.containsKey("cancel_chance")){
                            int _count = _dataJSON.getIntValue("cancel_chance");
                            CancelCurriculumFragment _ui = call();
                            if(_ui != null){
                                _ui.cancel_chance = String.valueOf(_count);
                            }
                        }
                    }
                }

                // Mode 2 routes the page into datas and mCourseAdapter.
                updateUI(2,clearAll,_newList);
            }
        });
    }

    void updateUI(final int mode,final boolean _clearAll,final List<AttendClassEntity> _newList){

        // View.post runs the update on the UI thread; when getView() is null the results are
        // dropped.
        if(getView() != null){
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if(mode == 1){
                        // A refresh clears before adding, while load-more appends: page 2 with
                        // _clearAll false lands after the page 1 rows.
                        if(_clearAll){
                            alldatas.clear();
                        }
                        if(_newList != null){
                            alldatas.addAll(_newList);
                        }
                    }else if(mode == 2){
                        if(_clearAll){
                            datas.clear();
                        }
                        if(_newList != null){
                            datas.addAll(_newList);
                        }
                    }

                    if(mode == 2){
                        if(mCourseAdapter != null){
                            mCourseAdapter.notifyDataSetChanged();
                        }
                    }else if(mode == 1){
                        if(mAllCancelCurrlculumAdapter != null){
                            mAllCancelCurrlculumAdapter.notifyDataSetChanged();
                        }
                    }
                    // Stops the spinner started by onMore or by the swipe gesture.
                    if(mSwipeRefreshLayout != null){
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    // The label follows the selected tab, not the mode that just arrived, so a
                    // reply for the hidden tab still rewrites the visible tab's count.
                    if(tvAllCancel != null && tvCancel != null){
                        if(tvAllCancel.isSelected()){
                        tv_cancel_count.setText(String.format(mAllFromatCount,all_cancel_chance));
                        }else if(tvCancel.isSelected()){
                        tv_cancel_count.setText(String.format(mOneFromatCount,cancel_chance));
                     }
                        tv_cancel_count.setVisibility(View.VISIBLE);
                    }
                    showNoData();
                }
            });
        }

    }
    //空数据
    void showNoData(){
        // Bound views are nulled by unbind, so this checks that the view still exists.
        if(null != tvAllCancel) {
            if(tvAllCancel.isSelected()){
                // An empty list shows the empty view with a tap action that reloads the same tab.
                if(alldatas.size() <= 0){
                    mStateLayout.showEmptyView(getString(R.string.no_data));
                    mStateLayout.setEmptyAction(allLoadListener);
                }else{
                    mStateLayout.showContentView();
                }
            }else if(tvCancel.isSelected()){
                if(datas.size() <= 0){
                    mStateLayout.showEmptyView(getString(R.string.no_data));
                    mStateLayout.setEmptyAction(oneLoadListener);
                }else{
                    mStateLayout.showContentView();
                }
            }

        }
    }
    //点击项
    @OnClick({R.id.tv_tb4_all_cancel, R.id.tv_tb4_one_cancel})
    void cancelPostClick(TextView _view){

        // Selection state decides which branch onRefresh, onMore, showNoData and updateUI take. A
        // tab is fetched only when its list is empty; otherwise its cached rows are shown, with
        // the count from the last successful load.
        if(_view == tvAllCancel){
            tvAllCancel.setSelected(true);
            tvCancel.setSelected(false);
            mListView.setAdapter(mAllCancelCurrlculumAdapter);
            tv_cancel_count.setText(String.format(mAllFromatCount,all_cancel_chance));
            if(alldatas.size() <= 0){
                onRefresh();
            }else{
                if(mStateLayout != null) {
                    mStateLayout.showContentView();
                }
            }
        }else if(_view == tvCancel){
            tvCancel.setSelected(true);
            tvAllCancel.setSelected(false);
            mListView.setAdapter(mCourseAdapter);
            tv_cancel_count.setText(String.format(mOneFromatCount,cancel_chance));
            if(datas.size() <= 0){
                onRefresh();
            }else{
                if(mStateLayout != null) {
                    mStateLayout.showContentView();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls every bound view, which is why the other methods check views for null.
        if(unbinder != null){
            unbinder.unbind();
        }
    }
    //点击加载
    View.OnClickListener allLoadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mStateLayout != null) {
                mStateLayout.showProgressView();
            }
            onRefresh();
        }
    };
    View.OnClickListener oneLoadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mStateLayout != null) {
                mStateLayout.showProgressView();
            }
            onRefresh();
        }
    };
    @Override
    public void onViewRefresh() {
        super.onViewRefresh();
        // onRefresh reads tvAllCancel, so it is skipped while no view exists.
        if(getView() != null ) {
            onRefresh();
        }
    }

    /**
     * Page indexes start at 1; each max stays 0 until a page response arrives, so onMore does
     * nothing before the first successful load.
     */
    private int pageMkIndex = 1;
    private int pageAllIndex = 1;

    private int pageMaxMk;
    private int pageAllMax;
    @Override
    public void onRefresh() {
        // If neither tab is selected, nothing is requested.
        if(tvAllCancel.isSelected()){
            pageAllIndex = 1;
            runGrpApi(true);
        }else if(tvCancel.isSelected()){
            pageMkIndex = 1;
            runIndApi(true);
        }
    }

    @Override
    public void onMore() {
        if(tvAllCancel.isSelected()){
            // With pageAllIndex 1 and pageAllMax 3, two calls load pages 2 and 3 with appending; a
            // third call stops at 3 < 3 being false.
            if (pageAllIndex < pageAllMax) {
                mSwipeRefreshLayout.setRefreshing(true);
                pageAllIndex++;
                runGrpApi(false);
            }
        }else if(tvCancel.isSelected()){
            if (pageMkIndex < pageMaxMk) {
                mSwipeRefreshLayout.setRefreshing(true);
                pageMkIndex++;
                runIndApi(false);
            }
        }

    }
}
