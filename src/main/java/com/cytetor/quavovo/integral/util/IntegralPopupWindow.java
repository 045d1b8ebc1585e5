/*
 * A full-screen popup with a transparent background that shows the recipient form layout, slides
 * in with the AnimBottom animation and is opened below an anchor view by show. Its @BindView
 * fields are filled only when an IntegralPopupWindow_ViewBinding is constructed for it.
 */
package com.cytetor.quavovo.integral.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.cytetor.quavovo.R;

public class IntegralPopupWindow extends PopupWindow {

    String TAG = "IntegralPopupWindow";
    View mView;
    LayoutInflater inflater;
    Context activity;

    @BindView(R.id.tv_form_name_input)
    EditText tv_form_name_input;
    @BindView(R.id.tv_form_mobile_input)
    EditText tv_form_mobile_input;
    @BindView(R.id.tv_form_address_input)
    EditText tv_form_address_input;
    @BindView(R.id.btn_submit)
    EditText btn_submit;

    public IntegralPopupWindow(Context aty) {
        // Focusability is needed for the form's EditText fields to take keyboard input inside a
        // PopupWindow.
        super(aty);
        activity = aty;
        inflater = LayoutInflater.from(aty);
        mView = inflater.inflate(R.layout.pop_windows_integral_form, null);

        //设置弹出窗体的View
        this.setContentView(mView);
        //设置弹出窗体的宽
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        //设置弹出窗体可获得焦点
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }


    /**
     * Opens the popup below rootView. Because it is sized MATCH_PARENT, it covers the rest of the
     * screen.
     */
    public void show(View rootView) {
        showAsDropDown(rootView);
    }
}
