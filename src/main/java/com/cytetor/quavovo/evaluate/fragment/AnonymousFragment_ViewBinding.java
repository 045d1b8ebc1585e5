/*
 * Binds AnonymousFragment's view fields and its two click handlers to the inflated root view, and
 * undoes the binding later. The constructor looks up each view by id and casts it to its field
 * type. The submit and toggle buttons get debounced listeners that call submitAciont and
 * onActionToggle. Those two buttons are also kept here so unbind can detach their listeners after
 * nulling the fragment's fields.
 */
package com.cytetor.quavovo.evaluate.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cytetor.quavovo.R;

public class AnonymousFragment_ViewBinding implements Unbinder {
  private AnonymousFragment target;

  /**
   * The submit button, kept so unbind can remove its listener.
   */
  private View view2131755688;

  /**
   * The toggle button, kept so unbind can remove its listener.
   */
  private View view2131755696;

  @UiThread
  public AnonymousFragment_ViewBinding(final AnonymousFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout. The description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btn_sumbit' and method 'submitAciont'");
    target.btn_sumbit = Utils.castView(view, R.id.btn_submit, "field 'btn_sumbit'", TextView.class);
    view2131755688 = view;
    // A debouncing listener drops rapid repeated taps, so a double tap does not submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitAciont();
      }
    });
    target.userPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'userPhoto'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.btn_toggle, "field 'btn_toggle' and method 'onActionToggle'");
    target.btn_toggle = Utils.castView(view, R.id.btn_toggle, "field 'btn_toggle'", TextView.class);
    view2131755696 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionToggle();
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview_tags, "field 'mRecyclerView'", RecyclerView.class);
    target.ratingBar1 = Utils.findRequiredViewAsType(source, R.id.ratingBar1, "field 'ratingBar1'", RatingBar.class);
    target.ratingBar2 = Utils.findRequiredViewAsType(source, R.id.ratingBar2, "field 'ratingBar2'", RatingBar.class);
    target.ratingBar3 = Utils.findRequiredViewAsType(source, R.id.ratingBar3, "field 'ratingBar3'", RatingBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnonymousFragment target = this.target;
    // A second unbind call fails rather than acting on cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later call hits the check above.
    this.target = null;

    target.btn_sumbit = null;
    target.userPhoto = null;
    target.btn_toggle = null;
    target.mRecyclerView = null;
    target.ratingBar1 = null;
    target.ratingBar2 = null;
    target.ratingBar3 = null;

    // Detaching the listeners stops the buttons from keeping a reference to the fragment.
    view2131755688.setOnClickListener(null);
    view2131755688 = null;
    view2131755696.setOnClickListener(null);
    view2131755696 = null;
  }
}
