/*
 * Shows a paged, pull-to-refresh list of grade entries for one course type, keyed by numId, and
 * opens the teacher list when an entry is tapped. runApi hands a synchronous Retrofit call to post
 * inside a RunTask, collects the returned items into a local list and passes it to updateUI.
 * updateUI posts to the view to merge that list into mdatas and to switch the StateLayout between
 * content and empty. onRefresh, onMore and the response handler share the paging counters page_num
 * and pages_max. The click flag blocks repeat row taps until the next screen opens, the unit
 * dialog appears, or the unit request fails.
 */
package com.cytetor.quavovo.home.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cytetor.core.base.BaseFragment;
import com.cytetor.core.util.AccountCompat;
import com.cytetor.core.util.Value;
import com.cytetor.core.view.OnListViewScrollListener;
import com.cytetor.quavovo.RalbeRenApplicon;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.buy.activity.PurchaseCourseActivity;
import com.cytetor.quavovo.home.adapter.SubscribeV2Adapter;
import com.cytetor.quavovo.make.activity.TeachersListActivity;
import com.ralberen.model.Account;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.entity.SelectGradeEntity;
import com.ralberen.okface.entity.UnitEntity;
import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.ResultData;
import com.ralberen.remote.api.BookingApi;
import com.ralberen.remote.api.BookingApiV2;
import com.ralberen.rx.RxCall;
import com.ralberen.task.RunTask;
import com.lufficc.stateLayout.StateLayout;
import com.quavovo.dialog.OnNegativeListener;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.SpinnerDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SubscribeV2Fragment extends BaseFragment implements OnListViewScrollListener.ScrollCall {
    /**
     * Returned by ButterKnife.bind in onCreateView; onDestroyView releases the bound views through
     * it.
     */
    private Unbinder unbinder;
    @BindView(R.id.list_subscribe)
    ListView mListView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.stateLayout)
    StateLayout mStateLayout;
    @BindView(R.id.purchase_layout)
    RelativeLayout purchase_layout;
    OnListViewScrollListener onListViewScrollListener;
    /**
     * Backing rows for the list; only updateUI changes it, and synchListner reads entries by the
     * index stored in each row's tag.
     */
    List<SelectGradeEntity> mdatas = new ArrayList<>();
    SubscribeV2Adapter mSubscribeAdapter;
    /**
     * Course-type key sent with each grade request and forwarded to TeachersListActivity. It must
     * be set through setNumId before onCreateView for the adapter to receive it.
     */
    private String numId = "";

    /**
     * Last unit dialog shown, kept so that a newer one can dismiss it first.
     */
    private SpinnerDialog cacheSpinnerDialog;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @OnClick(R.id.tv_buy)
    void onActionBuyClick() {
        Intent _intent = new Intent(getActivity(), PurchaseCourseActivity.class);
        startActivity(_intent);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subscribe, container, false);
        unbinder = ButterKnife.bind(this, rootView);



        mSubscribeAdapter = new SubscribeV2Adapter(getActivity(), mdatas);
        mSubscribeAdapter.setNumId(numId);
        mListView.setAdapter(mSubscribeAdapter);
        // Row taps in the adapter are routed to synchListner.
        mSubscribeAdapter.setSynchListener(synchListner);
        // This one listener, built with the fragment as its ScrollCall, is installed for both list
        // scrolling and swipe refresh.
        onListViewScrollListener = new OnListViewScrollListener(this);
        mListView.setOnScrollListener(onListViewScrollListener);
        mSwipeRefreshLayout.setOnRefreshListener(onListViewScrollListener);
        // Tapping the empty view reloads the current page_num with clearAll true.
        mStateLayout.setEmptyAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runApi(true);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A ToC account loads the list only if isToCShowView passes. Otherwise it shows an empty
        // message pointing to purchase, and that action replaces the reload action set in
        // onCreateView. Accounts that are not ToC always load.
        Account _account = RalbeRenApplicon.getInstance().getAccount();
        if (AccountCompat.isToC(_account)) {
            if(AccountCompat.isToCShowView(_account)){
                runApi(true);
            }else{
                mStateLayout.showEmptyView("您还没有课时,请前往购买");
                mStateLayout.setEmptyAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent _intent=new Intent(getActivity(), PurchaseCourseActivity.class);
                        startActivity(_intent);
                    }
                });
            }


        } else {
            runApi(true);
        }

    }

    @Override
    public void onRefresh() {
        // Resetting pages_max to 2 lets one onMore pass its check before the first response
        // supplies the real page count.
        page_num = 1;
        pages_max = 2;
        runApi(true);
    }

    @Override
    public void onMore() {
        // Example: if the server reports 3 pages, page_num moves 1→2→3, and after that onMore does
        // nothing. The refresh indicator shown here is turned off in updateUI.
        if (page_num < pages_max) {
            mSwipeRefreshLayout.setRefreshing(true);
            page_num++;
            showLoadToast(R.string.load_more, 0);
            runApi(false);
        }
    }

    /**
     * Next 1-based page that runApi requests.
     */
    private int page_num = 1;
    /**
     * Page count from the last response's getPages.
     */
    private int pages_max = 2;

    /**
     * clearAll true replaces mdatas with the result, and false appends to it. The progress view is
     * shown on every call, paging included.
     */
    void runApi(boolean clearAll) {
        if (mStateLayout != null) {
            mStateLayout.showProgressView();
        }
        BookingApiV2 _api = RetrofitCompat.buildApi(getContext(), BookingApiV2.class);
        // The call is built here with the current page_num and numId and captured so that the task
        // can execute it.
        final Call<Result<ResultData<SelectGradeEntity>>> apiCall = _api.get_general_grade(page_num, numId);
        post(new RunTask<SubscribeV2Fragment>(this) {

            @Override
            public void run() {
                List<SelectGradeEntity> _newList = new ArrayList<>();
                boolean _error = false;
                String _errorMsg = "";

                SubscribeV2Fragment _ui = call();

                try {
                    Response<Result<ResultData<SelectGradeEntity>>> response = apiCall.execute();
                    if (response.isSuccessful()) {
                        Result<ResultData<SelectGradeEntity>> _result = response.body();
                        // There are three outcomes. A normal result takes pages_max and the list.
                        // isResultOKNoDataList updates only pages_max, so the new list stays
                        // empty. Anything else, like a non-success HTTP response or an exception,
                        // sets _error.
                        if (Value.isResultOK(_result)) {
                            ResultData<SelectGradeEntity> _datalist = _result.getData();
                            if (_datalist != null) {
                                _ui.pages_max = _datalist.getPages();
                                List<SelectGradeEntity> _mList = _datalist.getList();
                                if (_mList != null) {
                                    _newList.addAll(_mList);
                                }
                            }
                        } else if (Value.isResultOKNoDataList(_result)) {
                            ResultData<SelectGradeEntity> _datalist = _result.getData();
                            if (_datalist != null) {
                                _ui.pages_max = _datalist.getPages();
                            }
                        } else {
                            _error = true;
                        }
                    } else {
                        _error = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    _error = true;
                }

                // On error the new list is empty, and updateUI keeps the existing rows because it
                // clears only on success.
                if (_ui != null) {
                    _ui.updateUI(_error, _errorMsg, clearAll, _newList);
                }
            }
        });
    }

    /**
     * The row's tag must be a decimal string index into mdatas. Completed "0" opens the teacher
     * list directly with UnitEntity "1". Completed "1" fetches the units first and asks through a
     * dialog.
     */
    View.OnClickListener synchListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!click) {
                click = true;
                String string = (String) v.getTag();
                int _index = Integer.parseInt(string);
                SelectGradeEntity _entity = mdatas.get(_index);
                if (TextUtils.equals(_entity.getCompleted(), "0")) {//单元未完成
                    Intent _i = new Intent(getActivity(), TeachersListActivity.class);//老师列表
                    _i.putExtra("UnitEntity", "1");
                    _i.putExtra("SelectGradeEntity", _entity);
                    _i.putExtra("numId", numId);
                    // "num4" adds selectDateNum 10 and "num2" adds book_type "vip", while other
                    // ids add neither.
                    if (TextUtils.equals(numId, "num4")) {
                        _i.putExtra("selectDateNum", 10);
                    }
                    if (TextUtils.equals(numId, "num2")) {
                        _i.putExtra("book_type", "vip");
                    }
                    getActivity().startActivity(_i);
                    click = false;
                } else if (TextUtils.equals(_entity.getCompleted(), "1")) {//单元已完成
                    runUnitApi(_entity);//重新获取一次unit接口
                }
            }
        }
    };
    /**
     * Set on a row tap and cleared when the teacher list starts, when the unit dialog shows, or
     * when the unit request fails or returns no data. While it is set, further taps are ignored.
     */
    boolean click = false;

    /**
     * The RxJava request subscribes on the io scheduler and delivers on the main thread. Only a
     * successful result with a non-null unit list reaches the dialog.
     */
    void runUnitApi(SelectGradeEntity _entity) {
        BookingApi _api = RetrofitCompat.buildRxApi(getContext(), BookingApi.class);
        final Observable<Result<ResultData<UnitEntity>>> observable = _api.select_unitToC(_entity.getGrade_id());
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxCall<Result<ResultData<UnitEntity>>>() {
            @Override
            public void onNext(Result<ResultData<UnitEntity>> value) {
                if (Value.isResultOK(value)) {
                    ResultData<UnitEntity> datalist = value.getData();
                    if (datalist != null) {
                        List<UnitEntity> _newList = datalist.getList();
                        if (_newList != null) {
                            newDialogUnit_33(_newList, _entity);
                        }else{
                            click = false;
                        }
                    }else{
                        click = false;
                    }
                }else{
                    click = false;
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                click = false;
            }
        });

    }

    /**
     * Builds a spinner dialog over the fetched units. Any earlier dialog that is still showing is
     * dismissed before the new one replaces it in cacheSpinnerDialog.
     */
    void newDialogUnit_33(final List<UnitEntity> _newList, final SelectGradeEntity _mSelectGradeEntity) {
        if (getActivity() == null) {
            return;
        }
        final ArrayAdapter<UnitEntity> adapter = new ArrayAdapter<UnitEntity>(getActivity(), R.layout.simple_spinner_item, _newList);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        if (cacheSpinnerDialog != null && cacheSpinnerDialog.isShowing()) {
            cacheSpinnerDialog.dismiss();
        }
        final SpinnerDialog dialog = new SpinnerDialog(getActivity());
        dialog.setSpinnerAdapter(adapter);
        dialog.setAnimationEnable(true);
        dialog.setColor(Color.WHITE);
        dialog.setTitle(R.string.dialog_subscribe_body);
        dialog.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.color_dialog_gray));
        // The positive button only dismisses. Navigation happens from the negative button.
        dialog.setPositiveListener(R.string.action_re_selection, new OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.setNegativeListener(R.string.action_cruel_cancel_edit, new OnNegativeListener() {
            @Override
            public void onClick(Dialog colorDialog) {
                colorDialog.dismiss();
                // The selected position comes from the outer SpinnerDialog and indexes _newList,
                // the same list that backs the adapter.
                int mPosition = dialog.getSelectPosition();
                UnitEntity _entity = _newList.get(mPosition);
                Intent _i = new Intent(getActivity(), TeachersListActivity.class);
                _i.putExtra("UnitEntity", _entity.getUnit());
                if (TextUtils.equals(numId, "num4")) {
                    _i.putExtra("selectDateNum", 10);
                }
                _i.putExtra("numId", numId);
                _i.putExtra("SelectGradeEntity", _mSelectGradeEntity);
                // This path always sends book_type "vip", whatever numId is.
                _i.putExtra("book_type", "vip");
                getActivity().startActivity(_i);

            }
        });
        dialog.show();
        cacheSpinnerDialog = dialog;
        // The flag is cleared once the dialog is visible, so rows can be tapped again while it is
        // open.
        click = false;
    }

    /**
     * Posts to the view so that the list and widgets change there, and does nothing if the view is
     * gone. Example: a successful refresh with 5 items clears mdatas and then adds 5. A failed
     * refresh adds nothing and keeps the old rows.
     */
    void updateUI(final boolean _error, final String errorMsg, final boolean _clearAll, final List<SelectGradeEntity> _newList) {
        if (getView() != null) {
            getView().post(new RunTask<SubscribeV2Fragment>(this) {
                @Override
                public void run() {
                    SubscribeV2Fragment _ui = call();
                    if (_clearAll && !_error && _ui != null) {
                        _ui.mdatas.clear();
                    }
                    if (_ui != null) {
                        _ui.mdatas.addAll(_newList);
                        if (_ui.mSubscribeAdapter != null) {
                            _ui.mSubscribeAdapter.notifyDataSetChanged();
                        }
                        if (_error && !TextUtils.isEmpty(errorMsg)) {
                            _ui.showErrorToast(errorMsg);
                        }
                        if (_ui.mStateLayout != null) {
                            // The empty or content choice is made from mdatas after the merge, so
                            // a failed page load keeps showing earlier rows.
                            if (mdatas.size() > 0) {
                                _ui.mStateLayout.showContentView();
                            } else {
                                _ui.mStateLayout.showEmptyView(getString(R.string.no_data));
                            }
                        }
                        if (_ui.mSwipeRefreshLayout != null) {
                            _ui.mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }

            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields; the null checks in updateUI guard posts that arrive after
        // this.
        unbinder.unbind();
    }

    /**
     * Only stores the id. An adapter that already exists got its value in onCreateView, but row
     * clicks read this field when they happen.
     */
    public void setNumId(String _numId) {
        this.numId = _numId;
    }


}
