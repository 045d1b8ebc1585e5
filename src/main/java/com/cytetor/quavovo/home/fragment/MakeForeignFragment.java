/*
 * A ForeignFragment variant for foreign-teacher courses that reports itself as the make-foreign
 * case and always shows the filter button.
 */
package com.cytetor.quavovo.home.fragment;

import android.view.View;

/**
 * 外籍教师课程
 *
 */
public class MakeForeignFragment extends ForeignFragment {

    @Override
    public boolean isMakeForeign() {
        return true;
    }

    //显示筛选按钮
    @Override
    public int getFilterButtonVisibility() {
        return View.VISIBLE;
    }
}
