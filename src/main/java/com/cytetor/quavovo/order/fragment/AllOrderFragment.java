/*
 * Shows a paged list of orders of one type, loaded from PayApi.orderlist, and lets each row pay
 * for or cancel its order. The shared datas list backs the adapter. runApi fetches one page inside
 * a Runnable handed to the base class's post, applyPage clears or appends rows in a Runnable
 * posted to the view, and updateUI picks the empty or content state and stops the refresh spinner.
 * This fragment is the ScrollCall given to the listener attached to both the list and the swipe
 * layout: onRefresh reloads page 1 and replaces the list, while onMore asks for the next page
 * while pageIndex stays below pageMax. Cancelling calls cancel_order, shows a result dialog and
 * then notifies okRefreshListener.
 */
package com.cytetor.quavovo.order.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cytetor.core.base.BaseFragment;
import com.cytetor.core.util.L;
import com.cytetor.core.util.OkRefreshListener;
import com.cytetor.core.util.Value;
import com.cytetor.core.view.OnListViewScrollListener;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.buy.activity.BuyConfirmActivity;
import com.cytetor.quavovo.domain.dialog.LoadDialogCompat;
import com.cytetor.quavovo.order.adapter.AllOrderAdapter;
import com.cytetor.quavovo.util.OnCallTitle;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.entity.OrderEntity;
import com.ralberen.okface.result.OrderData;
import com.ralberen.okface.result.Result;
import com.ralberen.remote.api.PayApi;
import com.lufficc.stateLayout.StateLayout;
import com.quavovo.dialog.BuyIntegralDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 订单列表 UI
 */

public class AllOrderFragment extends BaseFragment implements OnListViewScrollListener.ScrollCall {

    @BindView(R.id.list_course_tab) ListView mListView;
    @BindView(R.id.stateLayout) StateLayout mStateLayout;
    @BindView(R.id.swipe_refresh) SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Built over the same datas list instance, so any change to datas appears once
     * notifyDataSetChanged is called.
     */
    AllOrderAdapter mAllOrderAdapter;
    LoadDialogCompat mLoadDialogCompat;
    OnListViewScrollListener onListViewScrollListener;
    /**
     * Upper bound for pageIndex, taken from the count in each successful response; onMore stops
     * asking once pageIndex reaches it.
     */
    int pageMax;
    private Unbinder unbinder;
    String TAG = "AllOrderFragment";
    /**
     * Shared by the adapter and both click listeners, which index into it by row position; it is
     * changed only inside Runnables posted to the view, each followed by notifyDataSetChanged.
     */
    List<OrderEntity> datas = new ArrayList<>();
    private OnCallTitle onCallTitle;
    private OkRefreshListener okRefreshListener;

    /**
     * Reads the row position that the adapter stores as a decimal string tag: tag "2" opens
     * BuyConfirmActivity with the id of datas.get(2); a tag that is not a number makes parseInt
     * throw.
     */
    View.OnClickListener payListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String _index = (String) v.getTag();
            int _i = Integer.parseInt(_index);
            OrderEntity _entity = datas.get(_i);
            Intent _intent = new Intent(getActivity(), BuyConfirmActivity.class);
            _intent.putExtra("orderId", _entity.getId());
            startActivityForResult(_intent, 888);
        }
    };
    private String orderType;

    /**
     * Shows the loading dialog, then runs the cancel call synchronously inside the Runnable given
     * to post; the finally block reports the outcome whichever path is taken.
     */
    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String _index = (String) v.getTag();
            int _i = Integer.parseInt(_index);
            OrderEntity _entity = datas.get(_i);
            mLoadDialogCompat.setBody(getString(R.string.load_order_cancel_img));
            mLoadDialogCompat.newBuilder().show();
            PayApi _api = RetrofitCompat.buildApi(getActivity(), PayApi.class);
            Call<Result> _call = _api.cancel_order(_entity.getId());
            post(new Runnable() {
                @Override
                public void run() {
                    boolean _ok = false;
                    // Fallback text, kept when the call throws, the HTTP status is not successful
                    // or the body is null.
                    String _message = getString(R.string.order_cancel_fail);
                    try {
                        Response<Result> response = _call.execute();
                        if (response != null && response.isSuccessful()) {
                            Result _result = response.body();
                            if (Value.isResultOK(_result)) {
                                L.i(TAG, _result.getErrmsg());
                                _ok = true;
                                _message = _result.getErrmsg();
                                // The finally block still runs after this return, so success
                                // reaches updateCancelOrderUI with _ok true and the server's
                                // errmsg.
                                return;
                            }
                            // A result that is not OK keeps _ok false but still shows the server's
                            // errmsg in the dialog.
                            if (_result != null) {
                                L.i(TAG, _result.getErrmsg());
                                _message = _result.getErrmsg();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        updateCancelOrderUI(_ok, _message);
                    }

                }
            });
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance with this fragment as its callback, then attached to
        // each new view in onCreateView.
        onListViewScrollListener = new OnListViewScrollListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_last_class_tab, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // The adapter outlives view recreation, so a rebuilt view reuses the rows already in
        // datas.
        if (mAllOrderAdapter == null) {
            mAllOrderAdapter = new AllOrderAdapter(getActivity(), datas);
        }
        mListView.setAdapter(mAllOrderAdapter);
        mAllOrderAdapter.setCancelListner(cancelListener);
        mAllOrderAdapter.setPayListener(payListener);
        mListView.setOnScrollListener(onListViewScrollListener);
        mSwipeRefreshLayout.setOnRefreshListener(onListViewScrollListener);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here so that it exists before cancelListener, which sets its body and shows it,
        // can be clicked.
        mLoadDialogCompat = new LoadDialogCompat();
        mLoadDialogCompat.install(getActivity());
        mLoadDialogCompat.setBody(getString(R.string.loading));
        mSwipeRefreshLayout.setRefreshing(true);
        mStateLayout.showProgressView();
        // Tapping the empty view shows progress again and reloads page 1 through onRefresh.
        mStateLayout.setEmptyAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStateLayout.showProgressView();
                onRefresh();
            }
        });

        if (mStateLayout != null)
            mStateLayout.showProgressView();
        // First load: pageIndex is still 1, and clearAll replaces whatever datas already holds.
        runApi(true);
    }

    @Override
    public void onViewRefresh() {
        super.onViewRefresh();
        // Skips the reload when there is no view, since every UI update here is posted through
        // getView.
        if (getView() != null) {
            onRefresh();
        }
    }


    /**
     * Both branches build the same dialog and differ only in the fallback text used when the
     * message is empty. After either, the loading dialog is dismissed and okRefreshListener is
     * asked to refresh. Nothing happens if the view is already gone.
     */
    void updateCancelOrderUI(boolean succ, final String _message) {
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (succ) {
                        BuyIntegralDialog _dialog = new BuyIntegralDialog(getActivity());
                        _dialog.setAnimationEnable(true);
                        _dialog.setTitleVisibility(View.GONE);
                        if (TextUtils.isEmpty(_message)) {
                            _dialog.setContentText(getString(R.string.order_cancel_succ));
                        } else {
                            _dialog.setContentText(_message);
                        }
                        _dialog.setCancelable(false);
                        _dialog.setColor(Color.WHITE);
                        _dialog.setNegativeListener(R.string.action_ok, new BuyIntegralDialog.OnNegativeListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        _dialog.show();
                    } else {
                        BuyIntegralDialog _dialog = new BuyIntegralDialog(getActivity());
                        _dialog.setAnimationEnable(true);
                        _dialog.setTitleVisibility(View.GONE);
                        if (TextUtils.isEmpty(_message)) {
                            _dialog.setContentText(getString(R.string.order_cancel_fail));
                        } else {
                            _dialog.setContentText(_message);
                        }
                        _dialog.setCancelable(false);
                        _dialog.setColor(Color.WHITE);
                        _dialog.setNegativeListener(R.string.action_ok, new BuyIntegralDialog.OnNegativeListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        _dialog.show();
                    }
                    if (mLoadDialogCompat != null)
                        mLoadDialogCompat.dismiss();

                    if (okRefreshListener != null)
                        okRefreshListener.onRefresh();
                }
            });
        }
    }

    int pageIndex = 1;
    int nopayCount = 0;
    /**
     * True while a page request is in flight; onMore waits for it to finish.
     */
    volatile boolean loading;

    /**
     * Requests page pageIndex for orderType; clearAll true replaces datas and false appends.
     * Errcode 200 with data applies the page and updates pageMax and nopayCount. Errcode 200
     * without data, and errcode 1007, apply an empty page. Other errcodes and failed requests keep
     * the rows and roll pageIndex back when paging.
     */
    void runApi(final boolean clearAll) {
        loading = true;
        PayApi _api = RetrofitCompat.buildApi(getActivity(), PayApi.class);
        final Call<Result<OrderData>> _call = _api.orderlist(orderType, String.valueOf(pageIndex));
        post(new Runnable() {
            @Override
            public void run() {
                Response<Result<OrderData>> response = null;
                try {
                    // A thrown exception leaves response null, which is reported below as an
                    // error.
                    response = _call.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response != null && response.isSuccessful()) {
                    Result<OrderData> _result = response.body();
                    if (_result != null && _result.getErrcode() == 200) {
                        OrderData _resultDATA = _result.getData();
                        if (_resultDATA != null) {
                            pageMax = _resultDATA.getCount();
                            List<OrderEntity> _newList = _resultDATA.getOrderall();

                            nopayCount = _resultDATA.getNopay();
                            applyPage(clearAll, _newList, false);
                        } else { // 返回数据为空， 为空异常
                            applyPage(clearAll, null, false);
                        }
                    } else if (_result != null && _result.getErrcode() == 1007) {
                        // 返回错误码 1007， 为空异常
                        applyPage(clearAll, null, false);
                    } else { // 返回错误码， 错误异常
                        // Undoes the increment from onMore: a failed request for page 3 leaves
                        // pageIndex at 2, so the next onMore asks for page 3 again.
                        if (!clearAll)
                            pageIndex--;
                        // This branch and a failed request pass true; updateUI still picks the
                        // empty or content view from the size of datas.
                        applyPage(clearAll, null, true);
                    }
                } else {
                    // Same rollback for an exception or an unsuccessful HTTP status; only the UI
                    // state is refreshed here.
                    if (!clearAll)
                        pageIndex--;
                    updateUI(true);
                }
                // Cleared once the response is handled; the rows themselves change later, in the
                // Runnable that applyPage posts.
                loading = false;


            }
        });
    }

    /**
     * Does nothing when the view is gone. For example, a refresh returning 10 rows clears and then
     * fills datas to 10; appending a page of 10 to those gives 20; a null list only redraws the
     * current rows.
     */
    private void applyPage(final boolean clearAll, final List<OrderEntity> newList, final boolean error) {
        if (getView() != null)
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (clearAll)
                        datas.clear();
                    if (newList != null)
                        datas.addAll(newList);
                    if (mAllOrderAdapter != null)
                        mAllOrderAdapter.notifyDataSetChanged();
                    updateUI(error);
                }
            });
    }

    /**
     * Whether the empty view shows depends only on whether datas is empty. For orderType "1", it
     * also passes nopayCount to onCallTitle as the title count.
     */
    void updateUI(boolean error) {
        if (getView() != null)
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (mAllOrderAdapter != null) {
                        mAllOrderAdapter.notifyDataSetChanged();
                    }
                    if (mStateLayout != null) {
                        if (datas.size() <= 0) {
                            mStateLayout.showEmptyView(getString(R.string.no_data));
                        } else {
                            mStateLayout.showContentView();
                        }
                    }
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    if (TextUtils.equals(orderType, "1") && onCallTitle != null) {
                        onCallTitle.upateTitle(1, String.valueOf(nopayCount));
                    }
                }
            });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is assigned in onCreateView, which runs for each view before this.
        unbinder.unbind();
    }

    @Override
    public void onRefresh() {
        // Resets paging so that runApi(true) requests page 1 and replaces the list.
        pageIndex = 1;
        runApi(true);
    }

    @Override
    public void onMore() {
        // For example, with pageMax 3, successive calls move pageIndex from 1 to 2 to 3 and then
        // stop; while a request is running, loading blocks a second increment.
        if (!loading && pageIndex < pageMax) {
            showLoadToast(R.string.load_more, 0);
            mSwipeRefreshLayout.setRefreshing(true);
            pageIndex++;
            runApi(false);
        }
    }

    /**
     * Sent with every list request and compared with "1" for the title update, so it needs to be
     * set before the view is created and the first load runs.
     */
    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setOnCallTitle(OnCallTitle onCallTitle) {
        this.onCallTitle = onCallTitle;
    }

    public void setOkRefreshListener(OkRefreshListener okRefreshListener) {
        this.okRefreshListener = okRefreshListener;
    }
}
