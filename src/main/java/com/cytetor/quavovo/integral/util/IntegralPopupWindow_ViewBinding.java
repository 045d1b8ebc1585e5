/*
 * A ButterKnife binder for IntegralPopupWindow. It fills the four form fields from a given source
 * view and sets no click listeners. unbind nulls the same four fields and rejects a second call.
 */
package com.cytetor.quavovo.integral.util;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytetor.quavovo.R;

public class IntegralPopupWindow_ViewBinding implements Unbinder {
  private IntegralPopupWindow target;

  /**
   * There is no one-argument form, so the view to search must always be passed in.
   */
  @UiThread
  public IntegralPopupWindow_ViewBinding(IntegralPopupWindow target, View source) {
    this.target = target;

    target.tv_form_name_input = Utils.findRequiredViewAsType(source, R.id.tv_form_name_input, "field 'tv_form_name_input'", EditText.class);
    target.tv_form_mobile_input = Utils.findRequiredViewAsType(source, R.id.tv_form_mobile_input, "field 'tv_form_mobile_input'", EditText.class);
    target.tv_form_address_input = Utils.findRequiredViewAsType(source, R.id.tv_form_address_input, "field 'tv_form_address_input'", EditText.class);
    // The submit view is looked up as an EditText. Binding fails with an exception if the layout's
    // view cannot be cast to that type.
    target.btn_submit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btn_submit'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntegralPopupWindow target = this.target;
    // The target is cleared first, so a repeated unbind fails here instead of touching fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_form_name_input = null;
    target.tv_form_mobile_input = null;
    target.tv_form_address_input = null;
    target.btn_submit = null;
  }
}
