/*
 * A full-width dialog for picking half-hour slots across seven days, a sex filter and, for some
 * numId values, this week or next week, then reporting the choice through a
 * ForeignSelectTimeWindow.Call. onCreate inflates the layout, binds views with ButterKnife, fills
 * mdatas via loadTime, sets up the week row from numId and hands mdatas to a seven-column
 * HourAdapter grid. Reset and OK each build a SelectTime, dismiss, then call back; dismiss also
 * unbinds, so every read of a bound view must happen before it. setNumId must be called before the
 * dialog is first shown to take effect, while setSelectDateNum only needs to come before the OK
 * tap.
 */
package com.cytetor.quavovo.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cytetor.quavovo.R;
import com.cytetor.quavovo.make.adapter.HourAdapter;
import com.cytetor.quavovo.make.entity.HourEntity;
import com.cytetor.quavovo.make.selector.SelectTime;
import com.quavovo.dialog.CancelDialog;
import com.quavovo.dialog.ColorDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ForeignSelectTimeDialog extends Dialog {

    @BindView(R.id.rv_grid_time) RecyclerView mRecyclerView;
    @BindView(R.id.btn_audiion_left) TextView btn_left;
    @BindView(R.id.btn_audiion_right) TextView btn_right;
    @BindView(R.id.tv_nan) TextView tv_nan;
    @BindView(R.id.tv_nv) TextView tv_nv;
    @BindView(R.id.tv_this_week) TextView tv_this_week;
    @BindView(R.id.tv_next_week) TextView tv_next_week;
    @BindView(R.id.tv_close) TextView tv_close;
    @BindView(R.id.sort_week_layout) View sort_week_layout;

    List<HourEntity> mdatas = new ArrayList<>();
    HourAdapter mHourAdapter;
    private ForeignSelectTimeWindow.Call mCall;
    private Unbinder unbinder;
    View mView ;

    /**
     * Minimum number of grid slots that OK requires; zero or a negative value turns the check off.
     */
    private int selectDateNum ;//可选择的节数
    /**
     * Read only in onCreate: "num4" and "num5" show the week row, and anything else, including
     * null, hides it.
     */
    private String numId;

    public ForeignSelectTimeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Uses the select_time_dialog style; _newCall may be null, in which case Reset and OK just
     * dismiss.
     */
    public ForeignSelectTimeDialog(Context context, ForeignSelectTimeWindow.Call _newCall) {
        this(context,R.style.select_time_dialog);

        mCall = _newCall;

    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = View.inflate(getContext(), R.layout.fragment_foreign_select_time_dialog, null);
        setContentView(mView);

        unbinder = ButterKnife.bind(this, mView);
        loadTime();
        // With the week row hidden, neither week label is selected, so OK leaves sortweek unset.
        if (TextUtils.isEmpty(numId)){
            sort_week_layout.setVisibility(View.GONE);
        }else {
            if (TextUtils.equals(numId,"num5")){
                sort_week_layout.setVisibility(View.VISIBLE);
                // Preselects next week, so a confirm made without touching the row still sends
                // sortweek 1.
                onActionNextWeek();
            }else if (TextUtils.equals(numId, "num4")){
                sort_week_layout.setVisibility(View.VISIBLE);

                onActionNextWeek();
            }else {
                sort_week_layout.setVisibility(View.GONE);
            }
        }


        mHourAdapter = new HourAdapter(getContext(),mdatas);
        // Seven columns match the seven entries loadTime adds per time row, so each grid row is
        // one time across weeks 1 to 7.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 7));

        mRecyclerView.setAdapter(mHourAdapter);
        tv_close.setVisibility(View.VISIBLE);
        // Runs after the optional next-week preselection; on Sunday it only disables the this-week
        // label and does not change which label is selected.
        checkSunDayDay();
        // Only the width is overridden, to match the parent; this happens after the content is
        // set.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }
    void  checkSunDayDay(){
        // Calendar.DAY_OF_WEEK is 1 for Sunday, using the device's default time zone and locale.
        if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)==1){
            if(tv_this_week !=null)
            tv_this_week.setEnabled(false);
        }
    }

    @OnClick(R.id.tv_close)
    void onActionClose(){
        dismiss();
    }

    @Override
    public void dismiss() {
        // Unbinding after super.dismiss nulls every bound view field, so nothing may touch them
        // afterwards.
        super.dismiss();
        unbinder.unbind();
    }

    @OnClick(R.id.tv_this_week)
    void onActionThisWeek(){
        // The two week labels are kept mutually exclusive through their selected state, which OK
        // reads back.
        tv_this_week.setSelected(true);
        tv_next_week.setSelected(false);
    }
    @OnClick(R.id.tv_next_week)
    void onActionNextWeek(){
        tv_next_week.setSelected(true);
        tv_this_week.setSelected(false);
    }
    @OnClick(value = {R.id.tv_nan,R.id.tv_nv})
    void onActionSex(View _view){
        // One handler serves both sex labels; each click flips the selected state of the view that
        // was clicked.
        _view.setSelected(!(_view.isSelected()));
    }

    // one row per half hour from 09:00 to 21:30, seven days per row
    void loadTime(){
        // Worked count: hours 9 to 21 give 13 × 2 = 26 time rows of 7 entries, 182 in all. Entries
        // 0 to 6 are "09:00" with weeks 1 to 7, and entry 7 is week 1 at "09:30". Entries are
        // appended to mdatas and never cleared.
        int _minute = 0;
        int i = 9;
        while(i<22){
            for(int week=0;week<7;week++){
                StringBuffer _buf = new StringBuffer();
                // Pads only single-digit hours, giving "09" but "10".
                if(i<10){
                    _buf.append("0");
                }
                _buf.append(i).append(":");
                if(_minute == 0){
                    _buf.append("00");
                }else {
                    _buf.append("30");
                }
                HourEntity _hour = new HourEntity();
                _hour.setWeek(week+1);
                _hour.setHour(_buf.toString());
                mdatas.add(_hour);
            }
            // The hour advances only after its :30 row, so _minute alternates 0, 1 within each
            // hour.
            if(_minute ==0){
                _minute = 1;
            }else {
                _minute = 0;
                i++;
            }

        }
    }

    @OnClick(R.id.btn_audiion_left)
    void onActionReset(){
        // Sends code 1 with empty sex and time lists and no sortweek; the dialog closes before the
        // callback runs.
        List<String> sexs = new ArrayList<>();
        List<HourEntity> _hours = new ArrayList<>();
        SelectTime _newSelectTime = new SelectTime();
        _newSelectTime.setSex(sexs);
        _newSelectTime.setTimes(_hours);
        _newSelectTime.setCode(1);
        dismiss();
        if (mCall!=null){
            mCall.ok(_newSelectTime);
        }
    }
    @OnClick(R.id.btn_audiion_right)
    public void onActionOK(){
        List<String> sexs = new ArrayList<>();
        // Sex codes: tv_nan adds "1" and tv_nv adds "2". Both selected gives ["1","2"], and none
        // gives an empty list.
        if(tv_nan.isSelected()){
            sexs.add("1");
        }
        if(tv_nv.isSelected()){
            sexs.add("2");
        }
        SelectTime _newSelectTime = new SelectTime();
        _newSelectTime.setSex(sexs);

        _newSelectTime.setCode(2);
        List<HourEntity> _hours = mHourAdapter.getSelectHour();
        if (tv_this_week.isSelected()){
            _newSelectTime.setSortweek(0);
        }
        if (tv_next_week.isSelected()){
            _newSelectTime.setSortweek(1);
        }
        // Example: selectDateNum 3 with 2 slots selected shows the message dialog and returns,
        // leaving this dialog open with no callback; 3 or more slots proceeds.
        if (selectDateNum>0){
            int _size = _hours.size();
            if (_size<selectDateNum){
                String  _body = getContext().getString(R.string.select_date_num_toast,String.valueOf(selectDateNum));
                CancelDialog _errorDialog = new CancelDialog(getContext());
                _errorDialog.setTitleVisibility(View.INVISIBLE);
                _errorDialog.setPositiveTextColor(R.color.sel_dialog_textcolor_white_black);
                _errorDialog.setColor(Color.WHITE);
                _errorDialog.setContentText(_body);
                _errorDialog.setAnimationEnable(true);
                _errorDialog.setPositiveRes(R.drawable.sel_def_gray_buy_center);
                _errorDialog.setPositiveListener(R.string.action_ok, new ColorDialog.OnPositiveListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // Closes only the message dialog; the time dialog stays as it was.
                        dialog.dismiss();
                    }
                });
                _errorDialog.show();
                return;
            }
        }
        // Times are attached only after the count check passes.
        _newSelectTime.setTimes(_hours);
        // All bound views have been read by now; dismiss unbinds them before the callback runs.
        dismiss();
        if (mCall!=null){
            mCall.ok(_newSelectTime);
        }
    }

    public void setSelectDateNum(int num){
        this.selectDateNum = num;
    }

    public String getNumId() {
        return numId;
    }

    public void setNumId(String numId) {
        this.numId = numId;
    }
}
