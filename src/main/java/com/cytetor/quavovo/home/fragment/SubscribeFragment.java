/*
 * Shows one page at a time of grade entries from the booking API in a list, with pull-to-refresh
 * and load-more, and starts booking when an entry is tapped. OnListViewScrollListener calls back
 * into onRefresh and onMore. Both lead to runApi, which collects rows off the shared mdatas list
 * and passes them to updateUI. updateUI applies them on the view's queue and updates the state
 * layout. A tap goes through synchListner: an entry with completed "0" opens the teacher list
 * straight away. An entry with completed "1" first fetches units and asks for one in a spinner
 * dialog. The click flag blocks repeat taps until that flow finishes.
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
import com.cytetor.quavovo.home.adapter.SubscribeAdapter;
import com.cytetor.quavovo.make.activity.TeachersListActivity;
import com.ralberen.cache.Keys;
import com.ralberen.model.Account;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.entity.SelectGradeEntity;
import com.ralberen.okface.entity.UnitEntity;
import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.ResultData;
import com.ralberen.remote.api.BookingApi;
import com.ralberen.rx.RxCall;
import com.lufficc.stateLayout.StateLayout;
import com.quavovo.dialog.BuyIntegralDialog;
import com.quavovo.dialog.OnNegativeListener;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.SpinnerDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements ScrollCall so that the one OnListViewScrollListener created in onCreateView can
 * trigger onRefresh from a swipe and onMore from list scrolling.
 */
public class SubscribeFragment extends BaseFragment implements OnListViewScrollListener.ScrollCall {
    @BindView(R.id.stateLayout)
    StateLayout mStateLayout;
    @BindView(R.id.purchase_layout)
    RelativeLayout purchase_layout;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.list_subscribe)
    ListView mListView;
    private Unbinder unbinder;
    /**
     * The adapter is given this same list instance, so updateUI changes it in place and then calls
     * notifyDataSetChanged. Replacing the field with a new list would leave the adapter showing
     * the old one.
     */
    List<SelectGradeEntity> mdatas = new ArrayList<>();
    SubscribeAdapter mSubscribeAdapter;
    OnListViewScrollListener onListViewScrollListener;
    /**
     * Read only when a teacher-list intent is built, so it stays empty unless setNumId ran before
     * the tap.
     */
    private String numId = "";

    public void setNumId(String currentNumId) {
        numId = currentNumId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens the purchase screen with no title extra, unlike the empty-view action, which adds
     * KEY_TITLE.
     */
    @OnClick(R.id.tv_buy)
    void onActionBuyClick() {
        Intent _intent = new Intent(getActivity(), PurchaseCourseActivity.class);
        startActivity(_intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subscribe, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // The adapter is created over mdatas before any load, so the list starts empty and fills
        // when updateUI runs.
        mSubscribeAdapter = new SubscribeAdapter(getActivity(), mdatas);
        mListView.setAdapter(mSubscribeAdapter);
        mSubscribeAdapter.setSynchListener(synchListner);
        // One listener object serves both roles, handling the ListView scroll callbacks and the
        // SwipeRefreshLayout pull.
        onListViewScrollListener = new OnListViewScrollListener(this);
        mListView.setOnScrollListener(onListViewScrollListener);
        mSwipeRefreshLayout.setOnRefreshListener(onListViewScrollListener);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Account gating: a ToC account with isToCShowView loads page 1, and other ToC accounts
        // get an empty view with a purchase action. Any non-ToC account loads page 1 directly.
        Account _account = RalbeRenApplicon.getInstance().getAccount();
        if (AccountCompat.isToC(_account)) {
            if (AccountCompat.isToCShowView(_account)) {
                mStateLayout.showProgressView();
                runApi(true);
            } else {
                mStateLayout.showEmptyView("您还没有课时,请前往购买");
                mStateLayout.setEmptyAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The account is read again at click time, so the branch taken follows the
                        // account as it is when the empty view is tapped, not when the view was
                        // created.
                        Account _account = RalbeRenApplicon.getInstance().getAccount();
                        if (AccountCompat.isToC(_account)) {
                            Intent _intent = new Intent(getActivity(), PurchaseCourseActivity.class);
                            _intent.putExtra(Keys.KEY_TITLE, getString(R.string.online_shopping));
                            startActivity(_intent);
                        } else if (AccountCompat.isToB(_account) || AccountCompat.isToS(_account)) {
                            BuyIntegralDialog _dialog = new BuyIntegralDialog(getActivity());
                            _dialog.setAnimationEnable(true);
                            _dialog.setTitleVisibility(View.GONE);
                            _dialog.setContentText(getString(R.string.buy_online_shopping));
                            _dialog.setCancelable(false);
                            _dialog.setColor(Color.WHITE);
                            _dialog.setShowImage(false);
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
                            _dialog.setContentText(getString(R.string.buy_online_shopping));
                            _dialog.setCancelable(false);
                            _dialog.setColor(Color.WHITE);
                            _dialog.setShowImage(false);
                            _dialog.setNegativeListener(R.string.action_ok, new BuyIntegralDialog.OnNegativeListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                            _dialog.show();
                        }
                    }
                });
            }
        } else {
            runApi(true);
        }

    }

    /**
     * Guards against repeat taps. It is set on the first tap and cleared when the direct launch
     * happens, when the unit fetch ends without a list, when the unit dialog is shown, on a fetch
     * error, or in onDestroyView. Taps that arrive while it is true are ignored.
     */
    boolean click = false;
    View.OnClickListener synchListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!click) {
                click = true;
                // The tapped view's tag must be a String holding a decimal index into mdatas. For
                // example, tag "3" selects mdatas.get(3).
                String string = (String) v.getTag();
                int _index = Integer.parseInt(string);
                final SelectGradeEntity _entity = mdatas.get(_index);
                // A completed value of "0" launches directly with UnitEntity "1", and "1" fetches
                // units first. Any other value takes neither branch.
                if (TextUtils.equals(_entity.getCompleted(), "0")) {
                    Intent _i = new Intent(getActivity(), TeachersListActivity.class);
                    _i.putExtra("UnitEntity", "1");
                    _i.putExtra("SelectGradeEntity", _entity);
                    _i.putExtra("selectDateNum", 10);
                    _i.putExtra("numId", numId);
                    getActivity().startActivity(_i);
                    click = false;
                } else if (TextUtils.equals(_entity.getCompleted(), "1")) {
                    runUnitApi(_entity);
                }
            }
        }
    };

    /**
     * 1-based number of the page that runApi will request next.
     */
    private int page_num = 1;

    /**
     * Starts at 2 so that one onMore is allowed before any response. After each successful load it
     * holds the server's page count.
     */
    private int pages_max = 2;

    @Override
    public void onRefresh() {
        // Resets paging and reloads with clearAll true, so page 1 replaces whatever the list held.
        page_num = 1;
        pages_max = 2;
        runApi(true);
    }

    @Override
    public void onMore() {
        // Example: with pages_max 3, two onMore calls request pages 2 and 3. At page_num 3 the
        // check fails and nothing is sent. page_num is increased before the request is built, so
        // runApi picks up the new page.
        if (page_num < pages_max) {
            mSwipeRefreshLayout.setRefreshing(true);
            page_num += 1;
            showLoadToast(R.string.load_more, 0);
            runApi(false);
        }
    }

    /**
     * Builds a call for the current page_num and runs it synchronously inside the runnable handed
     * to post. Rows go into a local copyList rather than mdatas. Every outcome ends in updateUI,
     * so a failed or empty response with clearAll true empties the list and shows the empty view.
     */
    void runApi(final boolean clearAll) {
        BookingApi _api = RetrofitCompat.buildRxApi(getContext(), BookingApi.class);
        final Call<Result<ResultData<SelectGradeEntity>>> call = _api.select_gradeToC(page_num);
        post(new Runnable() {
            @Override
            public void run() {
                List<SelectGradeEntity> copyList = new ArrayList<>();
                try {
                    Response<Result<ResultData<SelectGradeEntity>>> response = call.execute();
                    if (response.isSuccessful()) {
                        Result<ResultData<SelectGradeEntity>> _result = response.body();
                        if (Value.isResultOK(_result)) {
                            ResultData<SelectGradeEntity> _datalist = _result.getData();
                            if (_datalist != null) {
                                // Only a successful result with data updates the page count, so on
                                // failure the old limit for onMore stays in place.
                                pages_max = _datalist.getPages();
                                List<SelectGradeEntity> _newList = _datalist.getList();
                                // If getList returns null, addAll throws. The catch below handles
                                // it, and copyList stays empty.
                                copyList.addAll(_newList);
                            }
                        } else {
                            showErrorToast(_result.getErrmsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after success, error result and exception alike, which is what always
                // stops the refresh indicator.
                updateUI(clearAll, copyList);
            }
        });

    }

    /**
     * The last unit dialog shown, kept so that opening a new one can first dismiss one that is
     * still on screen.
     */
    private SpinnerDialog cacheSpinnerDialog;

    /**
     * Holds the subscription of each unit request. onDestroyView clears it, so a response that
     * arrives after the view is gone reaches no callback.
     */
    private final CompositeDisposable unitDisposables = new CompositeDisposable();

    /**
     * Loads the units for the entry's grade_id on the io scheduler and delivers them on the main
     * thread. Only a non-null unit list opens the picker. Every other outcome, including onError,
     * clears click so the list accepts taps again.
     */
    void runUnitApi(final SelectGradeEntity _entity) {
        BookingApi _api = RetrofitCompat.buildRxApi(getContext(), BookingApi.class);
        Observable<Result<ResultData<UnitEntity>>> observable = _api.select_unitToC(_entity.getGrade_id());
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable d) throws Exception {
                unitDisposables.add(d);
            }
        }).subscribe(new RxCall<Result<ResultData<UnitEntity>>>() {
            @Override
            public void onNext(Result<ResultData<UnitEntity>> value) {
                if (Value.isResultOK(value)) {
                    ResultData<UnitEntity> datalist = value.getData();
                    if (datalist != null) {
                        List<UnitEntity> _newList = datalist.getList();
                        if (_newList != null) {
                            newDialogUnit_33(_newList, _entity);
                        } else {
                            click = false;
                        }
                    } else {
                        click = false;
                    }
                } else {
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
     * Builds a spinner dialog over the units. ArrayAdapter shows each UnitEntity through its
     * toString. click is cleared right after the dialog is shown, so the list takes taps again
     * while the dialog is open.
     */
    void newDialogUnit_33(final List<UnitEntity> _newList, final SelectGradeEntity _mSelectGradeEntity) {
        if (cacheSpinnerDialog != null && cacheSpinnerDialog.isShowing()) {
            cacheSpinnerDialog.dismiss();
        }
        ArrayAdapter<UnitEntity> adapter = new ArrayAdapter<UnitEntity>(getActivity(), R.layout.simple_spinner_item, _newList);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        final SpinnerDialog dialog = new SpinnerDialog(getActivity());
        dialog.setSpinnerAdapter(adapter);
        dialog.setAnimationEnable(true);
        dialog.setColor(Color.WHITE);
        dialog.setTitle(R.string.dialog_subscribe_body);
        dialog.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.color_dialog_gray));
        // The positive button, labelled re-select, only closes the dialog. The booking launch is
        // wired to the negative button.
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
                // The position is read from the enclosing SpinnerDialog, not from the dismissed
                // dialog passed in, and it indexes the same _newList that the adapter shows.
                int mPosition = dialog.getSelectPosition();
                UnitEntity _entity = _newList.get(mPosition);
                Intent _i = new Intent(getActivity(), TeachersListActivity.class);
                _i.putExtra("UnitEntity", _entity.getUnit());
                _i.putExtra("SelectGradeEntity", _mSelectGradeEntity);
                _i.putExtra("selectDateNum", 10);
                _i.putExtra("numId", numId);
                getActivity().startActivity(_i);
            }
        });
        dialog.show();
        cacheSpinnerDialog = dialog;
        click = false;
    }

    /**
     * Does nothing once the view is gone. Otherwise it posts to the view so the list and its
     * widgets change on the UI thread. With clearAll true the rows are replaced; with false they
     * are appended for paging. Each view field is null-checked because unbind may have cleared it
     * before the runnable runs.
     */
    void updateUI(final boolean clearAll, final List<SelectGradeEntity> copyList) {
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (clearAll) {
                        mdatas.clear();
                    }
                    mdatas.addAll(copyList);
                    if (mSubscribeAdapter != null)
                        mSubscribeAdapter.notifyDataSetChanged();
                    if (mStateLayout != null) {
                        // The empty view appears only when the whole list is empty, so a load-more
                        // that returns no rows leaves the rows already shown on screen.
                        if (mdatas.size() > 0) {
                            mStateLayout.showContentView();
                        } else {
                            mStateLayout.showEmptyView(getString(R.string.no_data));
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
        // Drops any unit request still pending and resets click, so a recreated view accepts taps.
        // Then unbind nulls the bound views, which is why updateUI checks them for null.
        unitDisposables.clear();
        click = false;
        unbinder.unbind();
    }
}
