/*
 * Connects LoginActivity to its layout. The constructor looks up each view by id and stores the
 * bound ones in the activity's fields. It attaches click listeners that call the matching handler
 * methods and reads the show_check boolean resource. It keeps its own reference to each clickable
 * view so that unbind can detach the listeners and set every field to null; calling unbind a
 * second time throws.
 */
package com.cytetor.quavovo.login.activity;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cytetor.quavovo.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. unbind sets it to null first, which is how a repeated unbind is
   * detected.
   */
  private LoginActivity target;

  /**
   * Kept only so unbind can remove the listeners; for max_layout and the logo this is the only
   * reference held.
   */
  private View tvGetCodeView;
  private View tvNewRegisterView;
  private View maxLayoutView;
  private View ivLoginLogoView;
  private View emailSignInButtonView;
  private View tvClauseView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searches from the window's decor view, so the content view must already be set, as onCreate
    // does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw with the quoted field or method description if the id is missing
    // from the layout or the view has the wrong type.
    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mEtPhone'", EditText.class);
    target.mSmsCode = Utils.findRequiredViewAsType(source, R.id.et_verification_code, "field 'mSmsCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_get_code, "field 'tv_get_code' and method 'onActioinNewSmsCode'");
    target.tv_get_code = Utils.castView(view, R.id.tv_get_code, "field 'tv_get_code'", TextView.class);
    tvGetCodeView = view;
    // The debouncing listener drops rapid repeated clicks, so a quick double tap calls the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onActioinNewSmsCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_new_register, "field 'tv_new_register' and method 'register'");
    target.tv_new_register = Utils.castView(view, R.id.tv_new_register, "field 'tv_new_register'", Button.class);
    tvNewRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.register();
      }
    });
    target.checkbox_layout = Utils.findRequiredView(source, R.id.checkbox_layout, "field 'checkbox_layout'");
    // max_layout and the logo get only a click handler and no field on the activity.
    view = Utils.findRequiredView(source, R.id.max_layout, "method 'hideInputAction'");
    maxLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.hideInputAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_login_logo, "method 'onActionIvLoginLogo'");
    ivLoginLogoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onActionIvLoginLogo();
      }
    });
    view = Utils.findRequiredView(source, R.id.email_sign_in_button, "method 'onActionSignIn'");
    emailSignInButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onActionSignIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_clause, "method 'onActionClause'");
    tvClauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onActionClause();
      }
    });

    Context context = source.getContext();
    // Read from resources rather than from a view; onCreate checks it after binding to choose
    // whether checkbox_layout is visible.
    target.showCheck = context.getResources().getBoolean(R.bool.show_check);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtPhone = null;
    target.mSmsCode = null;
    target.tv_get_code = null;
    target.tv_new_register = null;
    target.checkbox_layout = null;

    // Each listener is removed so that the views no longer hold the anonymous listeners, which
    // refer to the activity.
    tvGetCodeView.setOnClickListener(null);
    tvGetCodeView = null;
    tvNewRegisterView.setOnClickListener(null);
    tvNewRegisterView = null;
    maxLayoutView.setOnClickListener(null);
    maxLayoutView = null;
    ivLoginLogoView.setOnClickListener(null);
    ivLoginLogoView = null;
    emailSignInButtonView.setOnClickListener(null);
    emailSignInButtonView = null;
    tvClauseView.setOnClickListener(null);
    tvClauseView = null;
  }
}
