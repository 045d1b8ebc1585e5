/*
 * Shows the user's booked classes that have not yet been taken as a paged, pull-to-refresh list,
 * and lets each row check in or cancel. runApi fetches one page by pageIndex and passes the
 * outcome to updateUI. updateUI posts to the view to clear or extend the shared datas list, switch
 * the StateLayout between empty and content, stop the refresh spinner and start a 50-second timer
 * that redraws rows so their time state stays current. onRefresh resets to page 1 and replaces the
 * list. onMore, called from the scroll listener, appends the next page while pageIndex is below
 * pageMax.
 */
package com.cytetor.quavovo.home.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cytetor.core.base.BaseFragment;
import com.cytetor.core.view.OnListViewScrollListener;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.course.cancel.CancelCoursePresenter;
import com.cytetor.quavovo.course.cancel.base.CancelPresenter;
import com.cytetor.quavovo.domain.dialog.LoadDialogCompat;
import com.cytetor.quavovo.home.adapter.LastClassAdapter;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.entity.AttendClassEntity;
import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.ResultData;
import com.ralberen.remote.api.LessonsApi;
import com.ralberen.rx.RxCall;
import com.ralberen.task.ApiCall;
import com.lufficc.stateLayout.StateLayout;
import com.quavovo.dialog.CancelDialog;
import com.quavovo.dialog.ColorDialog;
import com.quavovo.dialog.LoginDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 已约的课程主页面
 */
public class LastClassFragment extends BaseFragment implements OnListViewScrollListener.ScrollCall, AdapterView.OnItemClickListener {

    /**
     * One-based number of the last page requested; pageMax is the total page count the server
     * reported on the last successful load.
     */
    int pageIndex = 1;
    int pageMax;

    @BindView(R.id.list_course_tab)
    ListView mListView;
    @BindView(R.id.stateLayout)
    StateLayout mStateLayout;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;


    OnListViewScrollListener onListViewScrollListener;
    /**
     * The adapter is built on this same list, so changes made here appear after
     * notifyDataSetChanged, and row positions stored in view tags index into it.
     */
    List<AttendClassEntity> datas = new ArrayList<>();
    LastClassAdapter mCourseAdapter;

    private CourseFragment courseFragment;

    /**
     * 动态更新每个条目的时间状态，使用定时器，每50秒更新一次
     */
    private final long TIME_TASK = 50 * 1000;

    Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            // The view is gone, the bindings were cleared, or the fragment is hidden: return
            // without rescheduling, which ends the timer chain.
            if (getView() == null ||
                    mStateLayout == null || !isVisible()) {
                return;
            }
            if (datas.size() > 0 && mCourseAdapter != null) {
                mCourseAdapter.notifyDataSetChanged();

                if (mStateLayout != null && getUserVisibleHint()) {
                    // Reschedules itself only while there is data and the user can see the page;
                    // otherwise the chain stops until the next updateUI that has data posts it
                    // again.
                    mStateLayout.postDelayed(this, TIME_TASK);
                }
            }
        }


    };

    public LastClassFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so it outlives view recreation; the same object
        // serves as the list's scroll listener and the swipe layout's refresh listener, and it is
        // constructed with this fragment as its ScrollCall.
        onListViewScrollListener = new OnListViewScrollListener(this);

    }

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_last_class_tab, container, false);
        unbinder = ButterKnife.bind(this, rootView);

          /* 初始化adapter */
        if (mCourseAdapter == null) {
            // The adapter can already exist from an earlier view or from setUserVisibleHint, and
            // is reused; either way it wraps datas.
            mCourseAdapter = new LastClassAdapter(getActivity(), datas);
        }

        mListView.setAdapter(mCourseAdapter);
        mListView.setOnScrollListener(onListViewScrollListener);
        mSwipeRefreshLayout.setOnRefreshListener(onListViewScrollListener);

        // Listeners are attached on every view creation because the adapter may be reused, and the
        // checks use the list position in the clicked view's tag.
        mCourseAdapter.setCheckInListener(checkInListener);
        mCourseAdapter.setCancelListener(cancelListener);
        mCourseAdapter.setEditListener(editListener);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mLoadDialogCompat = new LoadDialogCompat();
        mLoadDialogCompat.install(getActivity());
        mLoadDialogCompat.setBody(getString(R.string.loading));

//      初始化下拉刷新视图

        mSwipeRefreshLayout.setRefreshing(true);

        // init data
        mStateLayout.showProgressView();
        // Tapping the empty view retries by showing the progress view and reloading page 1.
        mStateLayout.setEmptyAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStateLayout.showProgressView();
                onRefresh();

            }
        });

        // The first load runs as a refresh, so a successful result clears datas before adding; it
        // uses the current pageIndex, which is 1 on a new instance.
        runApi(true);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    void runApi(final boolean isOnRefresh) {

        LessonsApi api = RetrofitCompat.buildApi(getActivity(), LessonsApi.class);
        // The request captures pageIndex as it is now; later changes to the field do not affect
        // this call.
        final Call<Result<ResultData<AttendClassEntity>>> call = api.get_untaken_classes(pageIndex);
        post(new Runnable() {
            @Override
            public void run() {
                Response<Result<ResultData<AttendClassEntity>>> response = null;
                try {
                    // execute is synchronous; an exception leaves response null, which the last
                    // branch treats as a failure.
                    response = call.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response != null) {
                    if (response.isSuccessful()) {
                        Result<ResultData<AttendClassEntity>> result = response.body();
                        // Success here is the errcode 200 inside the body, checked separately from
                        // the HTTP status.
                        if (result != null && result.getErrcode() == 200) {
                            ResultData<AttendClassEntity> resultData = result.getData();
                            if (resultData != null) {
                                // pageMax is updated on every successful page, so the bound that
                                // onMore checks follows the server.
                                pageMax = resultData.getPages();
                                List<AttendClassEntity> newList = resultData.getList();
                                updateUI(false, isOnRefresh, newList);
                            } else {
                                updateUI(false, isOnRefresh, null);
                            }
                        } else {
                            // Errcode 1007 is handled like an empty result: no page rollback, and
                            // on a refresh the list is cleared so the empty view shows.
                            if (result != null && result.getErrcode() == 1007) {
                                updateUI(false, isOnRefresh, null);
                            } else {
                                // Undo onMore's increment so the next scroll retries the same
                                // page. For example, onMore moves pageIndex from 2 to 3, the load
                                // fails, and pageIndex returns to 2.
                                if (!isOnRefresh) pageIndex--;
                                updateUI(true, isOnRefresh, null);
                            }
                        }
                    } else {
                        if (!isOnRefresh) pageIndex--;
                        // cleanAll is false even when this was a refresh, so an HTTP failure keeps
                        // the rows already shown.
                        updateUI(true, false, null);
                    }
                } else {
                    // No response at all (the call threw): same handling as an HTTP failure.
                    if (!isOnRefresh) pageIndex--;
                    updateUI(true, false, null);
                }
            }
        });
    }

    void updateUI(final boolean error, final boolean cleanAll, final List<AttendClassEntity> newList) {
        // Without a view the result is dropped and datas is left unchanged.
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {

                    // cleanAll is true for refreshes, so a refresh replaces the list while loading
                    // more appends to it.
                    if (cleanAll) {
                        datas.clear();
                    }

                    if (newList != null) {
                        datas.addAll(newList);
                    }

                    if (mCourseAdapter != null) {
                        mCourseAdapter.notifyDataSetChanged();
                    }
                    if (mStateLayout != null) {
                        // An empty list shows the empty view, whose action retries; otherwise the
                        // content is shown and the redraw timer is scheduled.
                        if (datas.size() <= 0) {
                            mStateLayout.showEmptyView(getString(R.string.no_data));
                        } else {
                            mStateLayout.showContentView();
                            mStateLayout.postDelayed(updateTimeTask, TIME_TASK);
                        }
                    }
                    if (mSwipeRefreshLayout != null) {
                        // Stops the spinner started in onViewCreated or onMore, whether or not the
                        // load succeeded.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                }
            });
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded ensures getActivity is available for a new adapter.
        if (isVisibleToUser && isAdded()) {
            if (mCourseAdapter == null) {
                mCourseAdapter = new LastClassAdapter(getActivity(), datas);
            } else {
                mCourseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound view fields, which is why the posted runnables check
        // mStateLayout and mSwipeRefreshLayout for null.
        unbinder.unbind();
    }

    @Override
    public void onViewRefresh() {
        super.onViewRefresh();
        // A refresh is only started while a view exists to receive the result.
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
        // Loads more only while pages remain. For example, with pageMax 3 and pageIndex 2, page 3
        // is requested; after that, 3 < 3 fails and scrolling stops loading.
        if (pageIndex < pageMax) {
            // The spinner is turned off by updateUI once the page result arrives.
            mSwipeRefreshLayout.setRefreshing(true);
            pageIndex++;
            runApi(false);
        }

    }

    View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String index = (String) v.getTag();
            AttendClassEntity entity = datas.get(Integer.parseInt(index));


        }
    };


    /**
     * Set only for the span of one cancel click handler, to skip re-entry while it runs.
     */
    boolean mCanceled = false;

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mCanceled) {
                mCanceled = true;
                // The tag holds the row position as a String; a non-numeric tag makes parseInt
                // throw.
                String index = (String) v.getTag();
                AttendClassEntity entity = datas.get(Integer.parseInt(index));
                String type = entity.getLesson_type();

                CancelPresenter mCancelProcess = new CancelCoursePresenter(getActivity());
                // On success, the parent course fragment is refreshed if one was set, otherwise
                // only this list reloads; errors are ignored.
                mCancelProcess.setApiCall(new ApiCall() {
                    @Override
                    public void ok() {
                        if (courseFragment != null) {
                            courseFragment.onViewRefresh();
                        } else {
                            LastClassFragment.this.onRefresh();

                        }
                    }

                    @Override
                    public void error(int code, String error) {

                    }
                });
                // Lesson type "2" uses runCancelToCApi; any other type, including null
                // (TextUtils.equals accepts null), uses runCancelApi.
                if (TextUtils.equals(type, "2")) {

                    mCancelProcess.runCancelToCApi(entity);

                } else {
                    mCancelProcess.runCancelApi(entity);

                }

                // Cleared as soon as the cancel request has been started, not when it completes.
                mCanceled = false;
            }
        }
    };

    final View.OnClickListener checkInListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String index = (String) v.getTag();
            final AttendClassEntity entity = datas.get(Integer.parseInt(index));


            // Uses the Rx version of the API, unlike runApi's blocking Call.
            LessonsApi api = RetrofitCompat.buildRxApi(v.getContext(), LessonsApi.class);
            Observable<Result> observable = api.check_in_student(entity.getLesson_id());


            final LoginDialog loginDialog = new LoginDialog(v.getContext(), 0);
            loginDialog.setTitle(R.string.check_in_actionimg);
            // The progress dialog is shown before subscribing and is dismissed either in onNext
            // for a non-null result or in onError.
            loginDialog.show();


            // The request runs on the io scheduler and results arrive on the main thread, so the
            // adapter and dialogs are touched on the UI thread.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).
                    subscribeWith(new RxCall<Result>() {
                        @Override
                        public void onNext(Result value) {
                            if (value != null) {
                                if (value.getErrcode() == 200) {

                                    // Updates the entity in place; because datas holds the same
                                    // object, the row redraws as checked in without reloading the
                                    // page.
                                    entity.setIs_checked_in("1");
                                    mCourseAdapter.notifyDataSetChanged();


                                    CancelDialog resultDialog = new CancelDialog(getContext());
                                    resultDialog.setImageResource(R.drawable.ic_dialog_header_expression_succ);
                                    resultDialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
                                    resultDialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
                                    resultDialog.setAnimationEnable(true);
                                    resultDialog.setTitleVisibility(View.INVISIBLE);
                                    resultDialog.setContentText(R.string.check_in_actionimg_ok);
                                    resultDialog.setCancelable(false);
                                    resultDialog.setColor(-1);
                                    resultDialog.setNegativeListener(R.string.action_ok,
                                            new ColorDialog.OnNegativeListener() {
                                                @Override
                                                public void onClick(Dialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            });


                                    resultDialog.show();
                                } else {
                                    // The failure dialog matches the success one, but has no
                                    // header image and uses the failure text.
                                    CancelDialog resultDialog = new CancelDialog(getContext());


                                    resultDialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
                                    resultDialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
                                    resultDialog.setAnimationEnable(true);
                                    resultDialog.setTitleVisibility(View.INVISIBLE);
                                    resultDialog.setContentText(R.string.check_in_actionimg_fail);
                                    resultDialog.setCancelable(false);
                                    resultDialog.setColor(-1);
                                    resultDialog.setNegativeListener(R.string.action_ok,
                                            new ColorDialog.OnNegativeListener() {
                                                @Override
                                                public void onClick(Dialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            });


                                    resultDialog.show();
                                }
                                // On a non-null Result the progress dialog is dismissed, whether
                                // it succeeded or failed.
                                loginDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Dismiss the progress dialog on a network or stream error too, so it
                            // does not stay open.
                            loginDialog.dismiss();
                        }
                    });

        }
    };


    LoadDialogCompat mLoadDialogCompat;


    /**
     * When set, a successful cancel refreshes this parent instead of only this list.
     */
    public void setCourseFragment(CourseFragment courseFragment) {
        this.courseFragment = courseFragment;
    }
}
