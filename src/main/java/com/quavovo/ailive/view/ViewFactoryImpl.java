/*
 * Supplies views to a ViewSwitcher by inflating the same text layout each time, using the context
 * from CoreKit taken once at construction.
 */
package com.quavovo.ailive.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewSwitcher;

import com.ralberen.CoreKit;
import com.quavovo.ailive.R;

public class ViewFactoryImpl implements ViewSwitcher.ViewFactory {

    LayoutInflater layoutInflater;

    public ViewFactoryImpl() {
        layoutInflater = LayoutInflater.from(CoreKit.getContext());
    }

    @Override
    public View makeView() {
        return layoutInflater.inflate(R.layout.lib_ailvie_textview, null);
    }

}
