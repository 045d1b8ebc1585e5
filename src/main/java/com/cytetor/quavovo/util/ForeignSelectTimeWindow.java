/*
 * A full-screen PopupWindow with the same half-hour grid and sex toggles as
 * ForeignSelectTimeDialog, but it binds no week views and has no minimum slot count. The
 * constructor inflates and sizes the content, binds views and builds the grid once. dismiss
 * unbinds and show rebinds, so the window can be shown again after closing. Reset and OK report a
 * SelectTime through the Call interface defined here, which the dialog also uses.
 */
package com.cytetor.quavovo.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cytetor.quavovo.R;
import com.cytetor.quavovo.make.adapter.HourAdapter;
import com.cytetor.quavovo.make.entity.HourEntity;
import com.cytetor.quavovo.make.selector.SelectTime;

import java.util.ArrayList;
import java.util.List;

public class ForeignSelectTimeWindow extends PopupWindow {
    @BindView(R.id.rv_grid_time) RecyclerView mRecyclerView;
    @BindView(R.id.btn_audiion_left) TextView btn_left;
    @BindView(R.id.btn_audiion_right) TextView btn_right;
    @BindView(R.id.tv_nan) TextView tv_nan;
    @BindView(R.id.tv_nv) TextView tv_nv;
    @BindView(R.id.tv_close) TextView tv_close;
    String TAG = "ForeignSelectTimeWindow";
    List<HourEntity> mdatas = new ArrayList<>();
    HourAdapter mHourAdapter;
    Context activity;
    LayoutInflater inflater;
    View mView ;
    private Call mCall;
    private Unbinder unbinder;
    /**
     * _newCall may be null; Reset and OK then only dismiss.
     */
    public ForeignSelectTimeWindow(Context aty,Call _newCall) {
        super(aty);
        activity = aty;
        mCall = _newCall;

        Resources _res = aty.getResources();
        DisplayMetrics _dm = _res.getDisplayMetrics();
        inflater = LayoutInflater.from(aty);
        mView = inflater.inflate(R.layout.fragment_foreign_select_time_dialog,null);
        setContentView(mView);
        // Width and height come from the display metrics, making the window as large as the
        // screen.
        setWidth(_dm.widthPixels);
        setHeight(_dm.heightPixels);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        // Fully transparent background, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        // Binding must come before the grid setup, which uses mRecyclerView and tv_close.
        unbinder = ButterKnife.bind(this, mView);
        loadTime();
        // The adapter and its mdatas are built once here and reused on every later show.
        mHourAdapter = new HourAdapter(aty,mdatas);
        mRecyclerView.setLayoutManager(new GridLayoutManager(aty, 7));
        mRecyclerView.setAdapter(mHourAdapter);
        tv_close.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.tv_close)
    void onActionClose(){
        dismiss();
    }
    /**
     * Unbinds on dismiss; a later dismiss without a new show leaves the binding alone.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    public void show(View rootView){
        // A non-null unbinder means the views are still bound, so binding again is skipped.
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this, mView);
        }
        // Anchors the window below rootView.
        showAsDropDown(rootView);
    }
    @OnClick(value = {R.id.tv_nan,R.id.tv_nv})
    void onActionSex(View _view){
        // Flips the clicked label's selected state; OK reads it back as a sex code.
        _view.setSelected(!(_view.isSelected()));
    }

    // one row per half hour from 09:00 to 21:30, seven days per row
    void loadTime(){
        // Hours 9 to 21 each give a :00 row and a :30 row, so 26 rows × 7 = 182 entries; only
        // hours below 10 get a leading zero.
        int _minute = 0;
        int i = 9;
        while(i<22){
            for(int week=0;week<7;week++){
                StringBuffer _buf = new StringBuffer();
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
        // Sends code 1 with empty sex and time lists; the window closes before the callback runs.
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
        // tv_nan adds "1" and tv_nv adds "2"; both are read before dismiss nulls them.
        if(tv_nan.isSelected()){
            sexs.add("1");
        }
        if(tv_nv.isSelected()){
            sexs.add("2");
        }
        SelectTime _newSelectTime = new SelectTime();
        _newSelectTime.setSex(sexs);

        // Code 2 carries whatever slots the adapter reports, even none; no sortweek is set.
        _newSelectTime.setCode(2);
        List<HourEntity> _hours = mHourAdapter.getSelectHour();
        _newSelectTime.setTimes(_hours);
        dismiss();
        if (mCall!=null){
            mCall.ok(_newSelectTime);
        }
    }

    /**
     * Single-method callback; code 1 from Reset and code 2 from OK tell the receiver which button
     * produced the SelectTime.
     */
    public interface Call{
        public void  ok(SelectTime selectTime);
    }
}
