/*
 * Shows a paged list of point records for a date range, with header totals of points added and
 * removed, loaded through CreditsApi. onViewCreated sets both range ends to today and calls runApi
 * with first set, which queries by end date only. Picking a range in DatePopupWindow stores both
 * days, clears first and reloads from page 1. Pull-to-refresh and scroll-to-bottom arrive from
 * OnListViewScrollListener as onRefresh and onMore, which share pageIndex, pageMax and datas with
 * runApi. runApi handles the response inside post and passes screen updates to updateUI, which
 * posts them onto the fragment's view.
 */
package com.cytetor.quavovo.integral.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cytetor.core.base.BaseFragment;
import com.cytetor.core.view.OnListViewScrollListener;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.integral.adapter.MyIntegralAdapter;
import com.cytetor.quavovo.integral.util.DatePopupWindow;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.entity.IntegralEntity;
import com.ralberen.okface.result.IntegralData;
import com.ralberen.okface.result.Result;
import com.ralberen.remote.api.CreditsApi;
import com.lufficc.stateLayout.StateLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The OnListViewScrollListener built in onCreate gets this fragment as its ScrollCall, so list
 * scrolling and swipe gestures come back as onRefresh and onMore.
 */
public class MyIntegralFragment extends BaseFragment implements OnListViewScrollListener.ScrollCall {

    private Unbinder unbinder;
    @BindView(R.id.stateLayout)
    StateLayout mStateLayout;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.list_course_tab)
    ListView mListView;
    OnListViewScrollListener onListViewScrollListener;
    /**
     * The adapter holds this same list, so runApi changes it in place and then has the adapter
     * notified.
     */
    List<IntegralEntity> datas = new ArrayList<>();
    MyIntegralAdapter mCourseAdapter;
    @BindString(R.string.format_integral_add)
    String format_add;
    @BindString(R.string.format_integral_remove)
    String format_remove;


    TextView tv_remove;
    TextView tv_add;
    TextView tv_date_selecter;

    /**
     * Totals are kept as the server's strings; "0" lets the header render before the first
     * response.
     */
    String add_value = "0";
    String remove_value = "0";

    //true: query by end date only; false: query the selected date range
    boolean mfirst = true;
    /**
     * Range ends that runApi formats into query dates; onViewCreated resets them to today and the
     * date popup replaces them.
     */
    CalendarDay mMinCalendarDay;
    CalendarDay mMaxCalendarDay;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so the same listener is reattached whenever the view
        // is rebuilt.
        onListViewScrollListener = new OnListViewScrollListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_integral_tab, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // The adapter is only built once, so the loaded rows survive a rebuilt view.
        if (mCourseAdapter == null) mCourseAdapter = new MyIntegralAdapter(getActivity(), datas);

        // The date and totals panel is inflated without a parent and added as a list header, so it
        // scrolls with the rows.
        View panelView = inflater.inflate(R.layout.panel_date, null);
        tv_remove = (TextView) panelView.findViewById(R.id.tv_remove);
        tv_add = (TextView) panelView.findViewById(R.id.tv_add);
        tv_date_selecter = (TextView) panelView.findViewById(R.id.tv_date_selecter);

        mListView.addHeaderView(panelView);
        mListView.setAdapter(mCourseAdapter);

        mListView.setOnScrollListener(onListViewScrollListener);
        mSwipeRefreshLayout.setOnRefreshListener(onListViewScrollListener);
        tv_date_selecter.setOnClickListener(dateSelectorListner);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout.setRefreshing(true);
        mStateLayout.showProgressView();
        mStateLayout.setEmptyAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStateLayout.showProgressView();
                onRefresh();
            }
        });
        updateTextColor(tv_remove, format_remove, remove_value);
        updateTextColor(tv_add, format_add, add_value);

        mMinCalendarDay = CalendarDay.from(CalendarUtils.getInstance());
        mMaxCalendarDay = CalendarDay.from(CalendarUtils.getInstance());

        // This pattern only shapes the label; the query dates use simpleDateFormat.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        String date = formatTimeSelecter(format, mMinCalendarDay, mMaxCalendarDay);
        tv_date_selecter.setText(date);
        mfirst = true;
        // The first load replaces the list and sends only the end date.
        runApi(true, mfirst);
    }

    /**
     * Fills the format with the value, then colours characters 0–2 in the title colour and the
     * rest in the value colour. For a 7-character result, indices 0–2 get the first span and 3–6
     * the second. setSpan throws if the text has fewer than three characters.
     */
    void updateTextColor(TextView tv, String format, String newValue) {
        tv.setText(String.format(format, newValue));
        String str = tv.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        ForegroundColorSpan titleSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
        ForegroundColorSpan valueSpan = new ForegroundColorSpan(Color.parseColor("#333000"));
        builder.setSpan(titleSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //1-3区间着色
        builder.setSpan(valueSpan, 3, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(builder);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded keeps getActivity from being called while the fragment is detached.
        if (isVisibleToUser && isAdded()) {
            if (mCourseAdapter == null) {
                mCourseAdapter = new MyIntegralAdapter(getActivity(), datas);
            } else {
                mCourseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, which is why updateUI checks them before use.
        unbinder.unbind();
    }


    /**
     * Pages start at 1; pageMax comes from the server's page total and stays 0 until the first
     * successful load, so onMore does nothing before then.
     */
    int pageIndex = 1;
    int pageMax;

    @Override
    public void onRefresh() {
        // A refresh keeps the current query mode and reloads from the first page, replacing the
        // list.
        pageIndex = 1;
        runApi(true, mfirst);
    }

    @Override
    public void onMore() {
        // With pageIndex 2 and pageMax 3, page 3 is fetched; after that 3 < 3 fails and loading
        // stops. The refreshing check keeps a second load from starting while one is running.
        if (pageIndex < pageMax && !mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
            pageIndex++;
            runApi(false, mfirst);
        }
    }


    /**
     * Joins the two days as "min - max" in the given pattern.
     */
    public static final String formatTimeSelecter(SimpleDateFormat format, CalendarDay min, CalendarDay max) {
        StringBuffer buf = new StringBuffer();
        buf.append(format.format(min.getDate()));
        buf.append(" - ");
        buf.append(format.format(max.getDate()));
        return buf.toString();
    }

    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * clearAll decides whether results replace or extend datas; first picks the end-date-only
     * query over the range query.
     */
    void runApi(final boolean clearAll, boolean first) {
        String startTime = simpleDateFormat.format(mMinCalendarDay.getDate());
        String endTime = simpleDateFormat.format(mMaxCalendarDay.getDate());
        CreditsApi api = RetrofitCompat.buildApi(getActivity(), CreditsApi.class);

        final Call<Result<IntegralData>> call;
        if (first) {
            call = api.get_credits(endTime, pageIndex);
        } else {
            call = api.get_credits(startTime, endTime, pageIndex);
        }
        // The Runnable makes a blocking Retrofit execute call and writes the shared fields and
        // list before updateUI touches the views.
        post(new Runnable() {
            @Override
            public void run() {
                Response<Result<IntegralData>> response = null;
                try {
                    // Exceptions are printed and leave response null, which falls through to the
                    // failure path below.
                    response = call.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response != null && response.isSuccessful()) {
                    Result<IntegralData> result = response.body();
                    // On code 200 with data, the totals and page count are stored and the page is
                    // merged into the list.
                    if (result != null && result.getErrcode() == 200) {
                        IntegralData resultData = result.getData();
                        if(resultData != null) {
                            add_value = resultData.getIncrease();
                            remove_value = resultData.getReduce();
                            pageMax = resultData.getPagetotal();
                            List<IntegralEntity> newList = resultData.getList();
                            // Clearing just before addAll makes a refresh replace the old rows
                            // rather than append to them.
                            if (clearAll) datas.clear();
                            datas.addAll(newList);
                            updateUI(false);
                        }else {
                            if (clearAll) datas.clear();
                            updateUI(false);
                        }
                    } else if (result != null && result.getErrcode() == 1007) {
                        if (clearAll) datas.clear();
                        updateUI(false);
                    } else{
                        if (clearAll) datas.clear();
                        updateUI(true);
                    }
                    // Returning here keeps any handled HTTP response out of the failure path that
                    // steps pageIndex back.
                    return;
                }
                // Network failures and unsuccessful HTTP responses leave the list unchanged, even
                // on refresh; a failed load-more steps the page counter back.
                if (!clearAll) pageIndex--;
                updateUI(true);
            }
        });
    }

    /**
     * View.post runs the Runnable on the main thread; if the view is already gone, nothing is
     * updated.
     */
    void updateUI(final boolean error) {
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    // The fields are rechecked because the view may be unbound between posting and
                    // running.
                    if (mCourseAdapter != null) mCourseAdapter.notifyDataSetChanged();
                    if (mStateLayout != null) {
                        updateTextColor(tv_remove, format_remove, remove_value);
                        updateTextColor(tv_add, format_add, add_value);
                        if (datas.size() <= 0) {
                            mStateLayout.showContentView();
                        } else {
                            mStateLayout.showContentView();
                        }
                    }
                    // Ends the spinner that onViewCreated, onMore or the pull gesture started.
                    if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }



    /**
     * Opens a date-range popup anchored to the activity toolbar; a chosen range restarts the list
     * in range mode.
     */
    View.OnClickListener dateSelectorListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatePopupWindow datePopupWindow = new DatePopupWindow(getActivity());

            datePopupWindow.setDateCall(new DatePopupWindow.DateCall() {
                @Override
                public void onSelecterDates(CalendarDay min, CalendarDay max) {
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                    String date = formatTimeSelecter(format, min, max);
                    tv_date_selecter.setText(date);
                    mMinCalendarDay = min;
                    mMaxCalendarDay = max;
                    // Switching to range mode makes later refreshes and load-more calls send both
                    // dates too.
                    mfirst = false;
                    pageIndex = 1;
                    runApi(true, mfirst);
                }
            });
            datePopupWindow.show(getActivity().findViewById(R.id.app_tool_bar));
        }
    };


}
