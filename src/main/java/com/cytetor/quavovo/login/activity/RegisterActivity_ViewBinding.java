/*
 * Connects RegisterActivity to its layout. Each annotated field is looked up by id under the
 * source view and cast to its declared type, and five views get click listeners that call the
 * matching activity methods. Lookups use findRequiredView, so a missing or wrongly typed view
 * fails during binding rather than later. The clicked views are kept in fields so unbind can
 * detach their listeners; unbind also nulls the activity's view fields and the target, and a
 * second call throws.
 */
package com.cytetor.quavovo.login.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cytetor.quavovo.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View view2131755326;

  private View view2131755322;

  private View view2131755354;

  private View view2131755332;

  private View view2131755355;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // The one-argument form binds against the window's decor view, so the content view must
    // already be set when it runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // tv_get_code is both a bound field and a click target, so its view is fetched once and used
    // for both.
    view = Utils.findRequiredView(source, R.id.tv_get_code, "field 'tv_get_code' and method 'onActionVerificationCode'");
    target.tv_get_code = Utils.castView(view, R.id.tv_get_code, "field 'tv_get_code'", TextView.class);
    view2131755326 = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a fast double tap calls onActionVerificationCode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onActionVerificationCode();
      }
    });
    target.mEtName = Utils.findRequiredViewAsType(source, R.id.et_student_zh_name, "field 'mEtName'", EditText.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'mPhone'", EditText.class);
    target.mEtCode = Utils.findRequiredViewAsType(source, R.id.et_verification_code, "field 'mEtCode'", EditText.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_class, "field 'mSpinner'", Spinner.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_usage_rules, "field 'mCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.max_layout, "method 'hideInputAction'");
    view2131755322 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.hideInputAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.email_register_in_button, "method 'registerAction'");
    view2131755354 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.registerAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_clause, "method 'onActionClause'");
    view2131755332 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onActionClause();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_old_sign_in, "method 'oldSignIn'");
    view2131755355 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.oldSignIn();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // A null target means the bindings are already cleared; nulling target before anything else
    // makes any later call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_get_code = null;
    target.mEtName = null;
    target.mPhone = null;
    target.mEtCode = null;
    target.mSpinner = null;
    target.mCheckBox = null;

    // Removing the listeners stops these views from holding the activity through the anonymous
    // classes that capture target.
    view2131755326.setOnClickListener(null);
    view2131755326 = null;
    view2131755322.setOnClickListener(null);
    view2131755322 = null;
    view2131755354.setOnClickListener(null);
    view2131755354 = null;
    view2131755332.setOnClickListener(null);
    view2131755332 = null;
    view2131755355.setOnClickListener(null);
    view2131755355 = null;
  }
}
