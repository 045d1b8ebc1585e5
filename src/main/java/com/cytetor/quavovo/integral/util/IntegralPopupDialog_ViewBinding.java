/*
 * A ButterKnife binder for IntegralPopupDialog. It fills the dialog's three text inputs and two
 * buttons from a source view and routes clicks on submit and close to onActionSubmit and
 * onActionClose. It keeps both clicked views so unbind can detach their listeners and clear every
 * bound field. The dialog creates it by calling ButterKnife.bind(this, mView) in onCreate.
 */
package com.cytetor.quavovo.integral.util;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cytetor.quavovo.R;

public class IntegralPopupDialog_ViewBinding implements Unbinder {
  private IntegralPopupDialog target;

  private View view2131755688;

  private View view2131755646;

  @UiThread
  public IntegralPopupDialog_ViewBinding(IntegralPopupDialog target) {
    // Searches the window's decor view, so it can only be used once the dialog's content is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IntegralPopupDialog_ViewBinding(final IntegralPopupDialog target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field if the id is missing or the view
    // has the wrong type.
    target.tv_form_name_input = Utils.findRequiredViewAsType(source, R.id.tv_form_name_input, "field 'tv_form_name_input'", EditText.class);
    target.tv_form_mobile_input = Utils.findRequiredViewAsType(source, R.id.tv_form_mobile_input, "field 'tv_form_mobile_input'", EditText.class);
    target.tv_form_address_input = Utils.findRequiredViewAsType(source, R.id.tv_form_address_input, "field 'tv_form_address_input'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btn_submit' and method 'onActionSubmit'");
    target.btn_submit = Utils.castView(view, R.id.btn_submit, "field 'btn_submit'", TextView.class);
    // The view is kept so that unbind can remove its click listener later.
    view2131755688 = view;
    // The debouncing listener ignores further clicks until it resets, which limits a double tap to
    // one submit request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionSubmit();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_close, "field 'tv_close' and method 'onActionClose'");
    target.tv_close = Utils.castView(view, R.id.tv_close, "field 'tv_close'", TextView.class);
    view2131755646 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionClose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IntegralPopupDialog target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_form_name_input = null;
    target.tv_form_mobile_input = null;
    target.tv_form_address_input = null;
    target.btn_submit = null;
    target.tv_close = null;

    // Removing the listeners drops the anonymous classes' references to the old target.
    view2131755688.setOnClickListener(null);
    view2131755688 = null;
    view2131755646.setOnClickListener(null);
    view2131755646 = null;
  }
}
