/*
 * Builds the booking tab screen from the server's list of enabled booking types. runApiBookType
 * fetches a JSON object and keeps each of the keys num1, num5, num4 and num2 whose value is 1, in
 * that order. It passes the result to updateUI, which runs on the view's queue and then either
 * shows the error view or calls buildViewPager. buildViewPager creates one child fragment and one
 * title per known key, chooses the num1 fragment from the account type, and hides the tab strip
 * when there is one page or none. The state layout's error and empty actions both repeat the
 * fetch.
 */
package com.cytetor.quavovo.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.SlidingTabLayout;
import com.cytetor.core.base.BaseFragment;
import com.cytetor.core.util.AccountCompat;
import com.cytetor.core.util.Value;
import com.cytetor.quavovo.RalbeRenApplicon;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.domain.apitask.SiginTask;
import com.ralberen.common.adapter.FragmentsAdapter;
import com.ralberen.model.Account;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.result.Result;
import com.ralberen.remote.api.BookingApi;
import com.lufficc.stateLayout.StateLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SubscribeTabFragment extends BaseFragment {
    @BindView(R.id.tabbar_course)
    SlidingTabLayout mSlidingTabLayout;
    @BindView(R.id.container_course)
    ViewPager mViewPager;
    /**
     * When bind runs, the values come from the string array resource. Positions 0 to 3 are used
     * for num1, num5, num4 and num2 in turn, so the array needs at least four entries.
     */
    @BindArray(R.array.subscribe_tab_menus)
    String[] mResTitles = new String[]{"同步课", "周单次", "周双次", "个性化"};
    /**
     * Rebuilt whenever a non-empty key list arrives. In the branches with no keys it is passed to
     * the adapter as it stands, which is null before any such build.
     */
    String[] mTitles = null;
    /**
     * Cleared and refilled on every build and handed to a new FragmentsAdapter, so its order is
     * the page order.
     */
    List<Fragment> mFragments = new ArrayList<>();
    /**
     * Holds the key list from the latest fetch. updateUI replaces its contents and buildViewPager
     * reads them.
     */
    List<String> dataTitles = new ArrayList<>();
    @BindView(R.id.stateLayout)
    StateLayout mStateLayout;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_course, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * num5, num4 and num2 each get a SubscribeV2Fragment whose numId is the key itself. For num1,
     * ToB and ToS accounts get MakeForeignFragment and a ToC account gets SubscribeFragment, each
     * with numId "num1".
     */
    void buildViewPager(List<String> newTitles) {
        // The account is read at build time, so the num1 page follows the current account type.
        Account _newAccount = RalbeRenApplicon.getInstance().getAccount();
        mFragments.clear();
        if (newTitles != null) {
            if (newTitles.size() > 0) {
                int _size = newTitles.size();
                // mTitles is sized to the number of keys. An unknown key adds no fragment and
                // leaves a null title, so titles and fragments no longer line up. num1 for an
                // account that is neither ToB, ToC nor ToS gets the placeholder page.
                mTitles = new String[_size];
                for (int j = 0; j < _size; j++) {
                    String key = newTitles.get(j);
                    if (key.equals("num1")) {
                        mTitles[j] = mResTitles[0];
                        if (AccountCompat.isToB(_newAccount)) {
                            MakeForeignFragment _tab1 = new MakeForeignFragment();
                            _tab1.setNumId("num1");
                            mFragments.add(_tab1);
                        } else if (AccountCompat.isToC(_newAccount)) {
                            SubscribeFragment tab = new SubscribeFragment();
                            tab.setNumId("num1");
                            mFragments.add(tab);
                        } else if (AccountCompat.isToS(_newAccount)) {
                            MakeForeignFragment _tab1 = new MakeForeignFragment();
                            _tab1.setNumId("num1");
                            mFragments.add(_tab1);
                        } else {
                            mFragments.add(new NotHaveFragment());
                        }
                    } else if (key.equals("num5")) {
                        mTitles[j] = mResTitles[1];
                        SubscribeV2Fragment _newV2Fragment = new SubscribeV2Fragment();
                        _newV2Fragment.setNumId(key);
                        mFragments.add(_newV2Fragment);
                    } else if (key.equals("num4")) {
                        mTitles[j] = mResTitles[2];
                        SubscribeV2Fragment _newV2Fragment = new SubscribeV2Fragment();
                        _newV2Fragment.setNumId(key);
                        mFragments.add(_newV2Fragment);
                    } else if (key.equals("num2")) {
                        mTitles[j] = mResTitles[3];
                        SubscribeV2Fragment _newV2Fragment = new SubscribeV2Fragment();
                        _newV2Fragment.setNumId(key);
                        mFragments.add(_newV2Fragment);
                    }
                }
                FragmentsAdapter homeAdapter = new FragmentsAdapter(getChildFragmentManager(), mFragments, mTitles);
                mViewPager.setAdapter(homeAdapter);
                mSlidingTabLayout.setViewPager(mViewPager, mTitles);
                // A single page hides the tab strip. For example, the keys ["num5"] give one
                // SubscribeV2Fragment and no tab bar.
                if (mFragments.size() == 1) {
                    if (newTitles != null && newTitles.size() >= 1) {
                        String s = newTitles.get(0);
                        mSlidingTabLayout.setVisibility(View.GONE);
                    }
                }

            } else {
                // An empty key list shows one placeholder page with the tab strip hidden.
                mSlidingTabLayout.setVisibility(View.GONE);
                NotHaveFragment notHaveFragment = new NotHaveFragment();
                mFragments.add(notHaveFragment);
                FragmentsAdapter homeAdapter = new FragmentsAdapter(getChildFragmentManager(), mFragments, mTitles);
                mViewPager.setAdapter(homeAdapter);
            }
        } else {
            mSlidingTabLayout.setVisibility(View.GONE);
            NotHaveFragment notHaveFragment = new NotHaveFragment();
            mFragments.add(notHaveFragment);
            FragmentsAdapter homeAdapter = new FragmentsAdapter(getChildFragmentManager(), mFragments, mTitles);
            mViewPager.setAdapter(homeAdapter);
        }


    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both the error and empty actions re-run the whole fetch, which first switches to the
        // progress view.
        mStateLayout.setErrorAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runApiBookType();
            }
        });
        mStateLayout.setEmptyAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runApiBookType();
            }
        });
        runApiBookType();
    }

    /**
     * Shows progress, then runs the booking-type call synchronously inside the runnable handed to
     * post. Only an OK result with non-null data calls updateUI with error false. Every other
     * path, including an OK result with no data, an HTTP failure and any exception, shows the
     * error view.
     */
    void runApiBookType() {
        if (mStateLayout != null)
            mStateLayout.showProgressView();
        BookingApi _api = RetrofitCompat.buildRxApi(getContext(), BookingApi.class);
        final Call<Result<JSONObject>> _call = _api.booking_type();
        post(new Runnable() {
            @Override
            public void run() {
                JSONObject _makeData = null;
                try {
                    Response<Result<JSONObject>> response = _call.execute();
                    if (response.isSuccessful()) {
                        Result<JSONObject> _result = response.body();
                        if (_result != null) {
                            if (Value.isResultOK(_result)) {
                                List<String> copyTitles = new ArrayList<>();
                                _makeData = _result.getData();
                                if (_makeData != null) {
                                    // Tabs are shown in this fixed order when enabled (value 1)
                                    String[] _keys = new String[]{"num1", "num5", "num4", "num2"};
                                    // Example: the data {"num1":1,"num5":0,"num2":1} gives
                                    // ["num1","num2"]. A key that is missing or has any value
                                    // other than 1 is skipped.
                                    for (String _k : _keys) {
                                        if (_makeData.containsKey(_k)) {
                                            int _value = _makeData.getInteger(_k);
                                            if (_value == 1) {
                                                copyTitles.add(_k);
                                            }
                                        }
                                    }
                                    updateUI(false, copyTitles);
                                } else {
                                    updateUI(true, copyTitles);
                                }
                            } else if (Value.isNotLogin(_result)) {
                                // Hands a SiginTask for this activity to post, and still shows the
                                // error view here.
                                post(new SiginTask(getActivity()));
                                updateUI(true, null);
                            } else {
                                updateUI(true, null);
                            }
                        } else {
                            updateUI(true, null);
                        }

                    } else {
                        updateUI(true, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    updateUI(true, null);
                }

            }
        });
    }

    /**
     * Runs only while the view exists, posting to it so the change happens on the UI thread. The
     * keys are copied into dataTitles first. On error the pager is left as it was. Otherwise the
     * pager is rebuilt, which happens only if mStateLayout is still bound.
     */
    void updateUI(final boolean error, final List<String> copyTitles) {
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    dataTitles.clear();
                    if (copyTitles != null) {
                        dataTitles.addAll(copyTitles);
                    }
                    if (error) {
                        if (mStateLayout != null) {
                            mStateLayout.showErrorView();
                        }
                    } else {
                        if (mStateLayout != null) {
                            buildViewPager(dataTitles);
                            mStateLayout.showContentView();
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds only if onCreateView has bound the views.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
