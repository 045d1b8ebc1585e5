/*
 * Shows a paged list of teachers and lets the user filter it by name or by a chosen time slot.
 * There are two request paths. Loading all teachers or searching by name goes through runApi,
 * which runs a blocking Retrofit call inside a posted task. A time filter goes through
 * runFilterApi, which sends a JSON body over an RxJava observable. Both paths hand the response to
 * killResult, which sorts it by errcode and passes a list to updateUI. The fields mode, pageIndex,
 * pageMax and timeFilterJSON are shared state that tells onRefresh and onMore which request to
 * repeat. The views must be bound in onCreateView before onViewCreated starts the first load.
 */
package com.cytetor.quavovo.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cytetor.core.base.BaseFragment;
import com.cytetor.core.util.AccountCompat;
import com.cytetor.core.util.L;
import com.cytetor.core.view.OnListViewScrollListener;
import com.cytetor.quavovo.RalbeRenApplicon;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.domain.apitask.SiginTask;
import com.cytetor.quavovo.domain.ui.TextActivity;
import com.cytetor.quavovo.home.adapter.ForeignAdapter;
import com.cytetor.quavovo.make.activity.ForeignTeachersMakeActivity;
import com.cytetor.quavovo.make.entity.HourEntity;
import com.cytetor.quavovo.make.selector.SelectTime;
import com.cytetor.quavovo.util.ForeignSelectTimeDialog;
import com.cytetor.quavovo.util.ForeignSelectTimeWindow;
import com.ralberen.model.Account;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.entity.TeachersEntity;
import com.ralberen.okface.result.TeachersData;
import com.ralberen.okface.result.TeachersResult;
import com.ralberen.remote.api.TeachersApi;
import com.ralberen.rx.RxCall;
import com.ralberen.task.ApiCall;
import com.ralberen.task.RunTask;
import com.lufficc.stateLayout.StateLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The OnListViewScrollListener built with this instance calls back into onRefresh and onMore. The
 * View.OnClickListener side is handed to the adapter, so row clicks reach onClick.
 */
public class ForeignFragment extends BaseFragment implements OnListViewScrollListener.ScrollCall, View.OnClickListener {


    @BindView(R.id.stateLayout)
    StateLayout mStateLayout;

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.list_foreign)
    ListView mListView;
    @BindView(R.id.et_search)
    EditText et_search;
    OnListViewScrollListener onListViewScrollListener;
    /**
     * The adapter is built over this list, and updateUI only clears and appends to it before
     * notifying that adapter. Rows shown for earlier pages therefore stay in place when later
     * pages are added.
     */
    List<TeachersEntity> datas = new ArrayList<>();
    ForeignAdapter mForeignAdapter;
    @BindView(R.id.panel_filter_foreign)
    View panel_filter_foreign;
    private Unbinder unbinder;
    private String grade_unit;
    private String grade_id;
    /**
     * TODO mode 0:查询全部数据 , 1:按名字  ，3=按选择的时间选择老师,在选择成功后继续使用这个模式查询下一页
     */
    int mode = 0;
    /**
     * 预约类型
     */
    private String numId = "";
    /**
     * Pages are counted from 1. pageMax comes from the most recent successful response, and onMore
     * only moves on while pageIndex < pageMax. Until a response arrives pageMax is 0, so no
     * further page is requested.
     */
    int pageIndex = 1;
    int pageMax;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 是否是预约外教老师的界面
     *
     */
    public boolean isMakeForeign() {
        return false;
    }

    /**
     * Applied to panel_filter_foreign in onCreateView. With GONE the filter panel is hidden here.
     */
    public int getFilterButtonVisibility() {
        return View.GONE;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_foreign, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        mForeignAdapter = new ForeignAdapter(getActivity(), datas);
        mForeignAdapter.setOpenListener(this);
        mListView.setAdapter(mForeignAdapter);
        // One listener object serves both the list's scroll events and the swipe-to-refresh
        // gesture, so both end in the same callbacks.
        onListViewScrollListener = new OnListViewScrollListener(this);
        mListView.setOnScrollListener(onListViewScrollListener);
        mSwipeRefreshLayout.setOnRefreshListener(onListViewScrollListener);
        if (panel_filter_foreign != null) {
            panel_filter_foreign.setVisibility(getFilterButtonVisibility());
        }
        // onViewCreated replaces this empty action with reloadListener, which also shows the
        // progress view before reloading.
        mStateLayout.setEmptyAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner and progress view are shown before the first load. mode starts at 0 and
        // pageIndex at 1, so runApi(true, null) clears the list and fetches page 1 of all
        // teachers.
        mSwipeRefreshLayout.setRefreshing(true);
        mStateLayout.showProgressView();
        mStateLayout.setEmptyAction(reloadListener);
        mStateLayout.setErrorAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStateLayout.showProgressView();
                onRefresh();
            }
        });

        runApi(true, null);
    }

    /**
     * Shared by the empty view's action; it shows progress first because onRefresh itself only
     * starts the request.
     */
    View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mStateLayout.showProgressView();
            onRefresh();
        }
    };

    @OnClick(R.id.btn_search)
    public void runActionSearchForeign() {
        String body = et_search.getText().toString();
        // An empty box only shows an error on the field; no request is made.
        if (TextUtils.isEmpty(body)) {
            et_search.setError(getText(R.string.text_error_teacher_name_id));
        } else {
            // runApi ignores mode 3, so a name search during a time filter would otherwise send
            // nothing. Switching to 1 lets the search run.
            if (mode == 3) {
                mode = 1;
            }
            // Text that AccountCompat.debugInput accepts opens TextActivity with the current
            // account text instead of searching. If no account exists, nothing happens.
            if (AccountCompat.debugInput(body)) {
                Account _newAccount = RalbeRenApplicon.getInstance().getAccount();
                if (_newAccount != null) {
                    Intent _newIntent = TextActivity.buildIntent(getActivity(), AccountCompat.debugAccount(_newAccount));
                    startActivity(_newIntent);
                }
            } else {
                mSwipeRefreshLayout.setRefreshing(true);
                // A new query starts again at page 1 with clearAll, so results of the previous
                // query are replaced, not appended to.
                pageIndex = 1;
                runApi(true, body);
            }
        }
    }

    /**
     * Does nothing while mode is 3; time-filter pages go through runFilterApi. An empty search
     * sets mode 0, anything else sets mode 1. The call runs synchronously inside the posted task
     * and is referenced only through call(), so a fragment that is gone gets no result. An
     * exception is printed and then handled like an HTTP failure.
     */
    void runApi(boolean clearAll, final String _search) {

        if (mode != 3) {
            TeachersApi _api = RetrofitCompat.buildApi(getActivity(), TeachersApi.class);
            Call<TeachersResult> _newCall = null;
            if (TextUtils.isEmpty(_search)) {
                mode = 0;
                _newCall = _api.get_all_teachers(pageIndex);
            } else {
                mode = 1;
                _newCall = _api.get_all_teachers(pageIndex, _search);
            }
            // The call is copied into a final local so the anonymous task can capture it.
            final Call<TeachersResult> _call = _newCall;
            post(new RunTask<ForeignFragment>(this) {
                @Override
                public void run() {
                    try {
                        Response<TeachersResult> response = _call.execute();
                        if (response.isSuccessful()) {
                            ForeignFragment _call = call();
                            if (_call != null) {
                                _call.killResult(response.body(), clearAll);
                            }
                        } else {
                            ForeignFragment _call = call();
                            if (_call != null) {
                                _call.killResult(null, clearAll);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ForeignFragment _call = call();
                        if (_call != null) {
                            _call.killResult(null, clearAll);
                        }
                    }
                }
            });
        }

    }

    /**
     * Routes a response by errcode. 200 with data stores pageMax and adds the list. 1004 signs in
     * again and then refreshes. 1007 counts as an empty result. A null result or any other code
     * shows the error view. For example, 1007 during a refresh clears the list, finds datas empty
     * and shows the empty view: "no_filter_time_data" in mode 3, "no_data" otherwise.
     */
    private void killResult(TeachersResult _result, boolean clearAll) {
        if (_result != null && _result.getErrcode() == 200) {
            TeachersData _datalist = _result.getData();
            if (_datalist != null) {
                pageMax = _datalist.getPages();
                List<TeachersEntity> _list = _datalist.getList();
                updateUI(false, clearAll, _list);
            }
        } else if (_result != null && _result.getErrcode() == 1004) {
            if (getActivity() != null) {//1004：需要重新登陆
                SiginTask _newSiginTask = new SiginTask(getActivity());
                _newSiginTask.setApiCall(new ApiCall() {
                    @Override
                    public void ok() {
                        // The sign-in callback may arrive off the UI thread, and onRefresh reads
                        // the EditText, so it is moved onto the activity's UI thread. The fragment
                        // must still be attached.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onRefresh();
                                }
                            });
                        }

                    }

                    @Override
                    public void error(int code, String error) {
                        // A failed sign-in passes a null list without the error flag: nothing is
                        // added, and the empty or content view is chosen from what datas already
                        // holds.
                        updateUI(false, clearAll, null);
                    }
                });
                post(_newSiginTask);
            }
        } else if (_result != null && _result.getErrcode() == 1007) {
            List<TeachersEntity> _list = new ArrayList<TeachersEntity>();
            updateUI(false, clearAll, _list);
        } else {
            List<TeachersEntity> _list = new ArrayList<TeachersEntity>();
            updateUI(true, clearAll, _list);
        }
    }


    /**
     * View.post runs the block on the UI thread, whichever thread killResult was called from. If
     * the view is already gone the result is dropped. The error check comes after the
     * empty/content choice, so the error view wins when both apply.
     */
    void updateUI(final boolean error, final boolean _clearAll, final List<TeachersEntity> _list) {
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (_clearAll) {
                        datas.clear();
                    }
                    if (_list != null) {
                        datas.addAll(_list);
                    }
                    mForeignAdapter.notifyDataSetChanged();

                    // These fields are set to null by unbind in onDestroyView, so a posted block
                    // that runs late must not touch them unchecked.
                    if (mStateLayout != null) {
                        if (datas.size() <= 0) {
                            if (mode == 3) {
                                mStateLayout.showEmptyView(getString(R.string.no_filter_time_data));
                            } else {
                                mStateLayout.showEmptyView(getString(R.string.no_data));
                            }
                        } else {
                            mStateLayout.showContentView();
                        }
                        if (error) {
                            mStateLayout.showErrorView();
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
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onClick(View v) {
        // The adapter is expected to have tagged each clickable row view with its TeachersEntity.
        // The entity is passed under "data".
        TeachersEntity _entity = (TeachersEntity) v.getTag();
        Intent _i = new Intent(getContext(), ForeignTeachersMakeActivity.class);
        _i.putExtra("data", _entity);
        _i.putExtra("make",isMakeForeign());
        getContext().startActivity(_i);
    }

    @Override
    public void onRefresh() {
        // Does nothing once the view is destroyed. Modes 0 and 1 rebuild the request from the
        // current search text. An empty box goes back to mode 0 through runApi.
        if (getView() != null) {
            if (mode == 0 || mode == 1) {
                pageIndex = 1;
                String _search = et_search.getText().toString();
                if (TextUtils.isEmpty(_search)) {
                    runApi(true, null);
                } else {
                    runApi(true, _search);
                }
            } else {
                if (mode == 3) {
                    pageIndex = 1;
                    // The stored filter body is edited in place, so a refresh repeats the same
                    // time filter from page 1 instead of building it again.
                    if (timeFilterJSON != null) {
                        timeFilterJSON.put("page_num", pageIndex);
                    }
                    runFilterApi(timeFilterJSON, true);
                }

            }
        }

    }

    @Override
    public void onMore() {
        // Only modes 0 and 3 load further pages; in mode 1 reaching the end of the list requests
        // nothing. For example, with pageMax 3 and pageIndex 2, one more page (3) loads and is
        // appended; after that no more requests are made.
        if (mode == 0) {
            if (pageIndex < pageMax) {
                pageIndex++;
                showLoadToast(R.string.load_more, 0);
                runApi(false, null);
            }
        } else if (mode == 3) {
            if (pageIndex < pageMax) {
                pageIndex++;

                if (timeFilterJSON != null) {
                    timeFilterJSON.put("page_num", pageIndex);
                }
                showLoadToast(R.string.load_more, 0);
                runFilterApi(timeFilterJSON, false);
            }

        }
    }

    ForeignSelectTimeWindow.Call filterCall = new ForeignSelectTimeWindow.Call() {
        @Override
        public void ok(final SelectTime _selectTime) {
            if (mStateLayout != null) {
                mStateLayout.showProgressView();
            }
            // Code 2 starts a time filter from page 1 and keeps its body in timeFilterJSON. Code 1
            // drops back to listing by search text through onRefresh.
            if (_selectTime.getCode() == 2) {
                mode = 3;

                pageIndex = 1;
                timeFilterJSON = builder(_selectTime, pageIndex, numId,grade_id,grade_unit);
                runFilterApi(timeFilterJSON, true);
            } else if (_selectTime.getCode() == 1) {
                mode = 1;
                onRefresh();
            }
        }
    };
    /**
     * Built once per filter choice by builder. onRefresh and onMore then only change its
     * "page_num".
     */
    JSONObject timeFilterJSON;


    /**
     * Static and free of fragment state, so it depends only on its arguments. "page_num" is always
     * sent. numId is sent as both "booking_type" and "numuse", and empty values are left out. Sex
     * strings must parse as integers or parseInt throws. Times become two parallel arrays: for
     * entries (week 1, hour 9) and (week 3, hour 14), "days" is [1,3] and "time" is [9,14].
     * "sortweek" is left out when it is -1.
     */
    public static final JSONObject builder(SelectTime _time, int pageIndex, String numId,String grade_id,String grade_unit) {
        JSONObject _sendJSON = new JSONObject();
        _sendJSON.put("page_num", pageIndex);

        if (!TextUtils.isEmpty(numId)) {
            _sendJSON.put("booking_type", numId);
            _sendJSON.put("numuse", numId);
        }
        if (!TextUtils.isEmpty(grade_id)) {
            _sendJSON.put("grade_id", grade_id);
        }
        if (!TextUtils.isEmpty(grade_unit)) {
            _sendJSON.put("grade_unit",grade_unit);
        }



        List<String> _sex = _time.getSex();
        if (_sex != null) {
            JSONArray _sexArray = new JSONArray();
            for (String _s : _sex) {
                _sexArray.add(Integer.parseInt(_s));
            }
            if (_sexArray.size() > 0) {
                _sendJSON.put("gender", _sexArray);
            }
        }

        JSONObject timeslot = new JSONObject();
        JSONArray _array_day = new JSONArray();
        JSONArray _array_time = new JSONArray();
        List<HourEntity> _hours = _time.getTimes();

        if (_hours != null) {
            if (_time.getSortweek() != -1) {
                timeslot.put("sortweek", _time.getSortweek());
            }
            // The arrays are put into timeslot before the loop fills them. timeslot keeps these
            // same array objects, so the filled values appear when it is serialized.
            timeslot.put("days", _array_day);
            timeslot.put("time", _array_time);
            for (HourEntity _entity : _hours) {
                _array_day.add(_entity.getWeek());
                _array_time.add(_entity.getHour());
            }
            _sendJSON.put("timeslot", timeslot);
        }

        return _sendJSON;
    }

    void runFilterApi(JSONObject _sendJSON, final boolean clearAll) {
        L.i("JSON-->", _sendJSON.toJSONString());
        if(mStateLayout!=null){
            mStateLayout.showProgressView();
        }
        // subscribeOn runs the request on the io scheduler and observeOn delivers it on the main
        // thread. This is why onNext can call killResult directly. A stream error is shown as the
        // error view without adding rows.
        TeachersApi _api = RetrofitCompat.buildRxApi(getContext(), TeachersApi.class);
        Observable<TeachersResult> observable = _api.get_all_teachers_jsonRx(_sendJSON.toJSONString());

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new RxCall<TeachersResult>() {
                    @Override
                    public void onNext(TeachersResult value) {
                        killResult(value, clearAll);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        updateUI(true, clearAll, null);
                    }
                });

    }

    @OnClick(R.id.tv_filter)
    void onActionFilter() {
        ForeignSelectTimeDialog _dialog = new ForeignSelectTimeDialog(getActivity(), filterCall);
        // setCancelable(false) stops a back press or an outside tap from dismissing the dialog; it
        // closes through its own controls, and a choice reaches filterCall.
        _dialog.setCancelable(false);
        _dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Request 300 carries a SelectTime under "data". The logging loops need both getSex
            // and getTimes to be non-null. The branch after them mirrors filterCall.
            if (requestCode == 300) {//筛选老师时间回调

                final SelectTime _selectTime = data.getParcelableExtra("data");
                L.i(getTag(), "onActivityResult--->code:" + _selectTime.getCode());
                List<String> _sexs = _selectTime.getSex();
                List<HourEntity> _hours = _selectTime.getTimes();
                for (String _s : _sexs) {
                    L.i(getTag(), "onActivityResult--->sex:" + _s);
                }
                for (HourEntity _entity : _hours) {
                    L.i(getTag(), "onActivityResult--->Hour:" + _entity.getHour() + ",week=" + _entity.getWeek());
                }
                mStateLayout.showProgressView();


                if (_selectTime.getCode() == 2) {
                    mode = 3;
                    pageIndex = 1;
                    timeFilterJSON = builder(_selectTime, pageIndex, numId,grade_id,grade_unit);
                    runFilterApi(timeFilterJSON, true);
                } else if (_selectTime.getCode() == 1) {
                    mode = 1;
                    onRefresh();
                }

            }
        }
        // super is called for every request and result code, not only for the filter result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Read by builder when a filter is chosen. A filter already built keeps the numId it was built
     * with until the next choice.
     */
    public void setNumId(String numId) {
        this.numId = numId;
    }
}
