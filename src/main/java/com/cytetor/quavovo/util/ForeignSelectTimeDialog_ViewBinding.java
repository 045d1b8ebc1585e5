/*
 * Wires ForeignSelectTimeDialog's annotated fields and click handlers to views in a given layout.
 * The constructor looks up each view by id and stores it in the dialog's field. For the seven
 * clickable views it also sets a debouncing listener that forwards to the matching handler,
 * keeping the view in a private field. unbind reverses this once: it nulls the dialog's fields and
 * detaches every listener.
 */
package com.cytetor.quavovo.util;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cytetor.quavovo.R;

public class ForeignSelectTimeDialog_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the binding as already released.
   */
  private ForeignSelectTimeDialog target;

  /**
   * Each view field keeps a view whose listener was set, so unbind can detach it. view2131755548
   * holds btn_audiion_left, view2131755549 btn_audiion_right, view2131755647 tv_nan,
   * view2131755648 tv_nv, view2131755650 tv_this_week, view2131755651 tv_next_week and
   * view2131755646 tv_close.
   */
  private View view2131755548;

  private View view2131755549;

  private View view2131755647;

  private View view2131755648;

  private View view2131755650;

  private View view2131755651;

  private View view2131755646;

  /**
   * Binds against the dialog window's decor view, so the content must already be set; the dialog
   * itself binds with its own inflated view instead.
   */
  @UiThread
  public ForeignSelectTimeDialog_ViewBinding(ForeignSelectTimeDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForeignSelectTimeDialog_ViewBinding(final ForeignSelectTimeDialog target, View source) {
    this.target = target;

    View view;
    // These are required lookups: a missing id fails with an exception whose message names the
    // field and method given here.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_grid_time, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_audiion_left, "field 'btn_left' and method 'onActionReset'");
    target.btn_left = Utils.castView(view, R.id.btn_audiion_left, "field 'btn_left'", TextView.class);
    view2131755548 = view;
    // The debouncing listener ignores further clicks on any bound view until a runnable it posts
    // re-enables it, so a rapid double tap yields one handler call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onActionReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_audiion_right, "field 'btn_right' and method 'onActionOK'");
    target.btn_right = Utils.castView(view, R.id.btn_audiion_right, "field 'btn_right'", TextView.class);
    view2131755549 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onActionOK();
      }
    });
    // tv_nan and tv_nv both forward the clicked view v to onActionSex, which toggles that view.
    view = Utils.findRequiredView(source, R.id.tv_nan, "field 'tv_nan' and method 'onActionSex'");
    target.tv_nan = Utils.castView(view, R.id.tv_nan, "field 'tv_nan'", TextView.class);
    view2131755647 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onActionSex(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_nv, "field 'tv_nv' and method 'onActionSex'");
    target.tv_nv = Utils.castView(view, R.id.tv_nv, "field 'tv_nv'", TextView.class);
    view2131755648 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onActionSex(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_this_week, "field 'tv_this_week' and method 'onActionThisWeek'");
    target.tv_this_week = Utils.castView(view, R.id.tv_this_week, "field 'tv_this_week'", TextView.class);
    view2131755650 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onActionThisWeek();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_next_week, "field 'tv_next_week' and method 'onActionNextWeek'");
    target.tv_next_week = Utils.castView(view, R.id.tv_next_week, "field 'tv_next_week'", TextView.class);
    view2131755651 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onActionNextWeek();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_close, "field 'tv_close' and method 'onActionClose'");
    target.tv_close = Utils.castView(view, R.id.tv_close, "field 'tv_close'", TextView.class);
    view2131755646 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onActionClose();
      }
    });
    // sort_week_layout gets no listener, so it has no private view field, and unbind only nulls
    // the dialog's reference to it.
    target.sort_week_layout = Utils.findRequiredView(source, R.id.sort_week_layout, "field 'sort_week_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ForeignSelectTimeDialog target = this.target;
    // unbind may run only once per binding; a second call throws IllegalStateException, and the
    // dialog calls unbind from dismiss.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dialog fields are nulled first, then listeners are removed from the kept views.
    target.mRecyclerView = null;
    target.btn_left = null;
    target.btn_right = null;
    target.tv_nan = null;
    target.tv_nv = null;
    target.tv_this_week = null;
    target.tv_next_week = null;
    target.tv_close = null;
    target.sort_week_layout = null;

    // Removing the listeners drops the anonymous listeners' references to the dialog.
    view2131755548.setOnClickListener(null);
    view2131755548 = null;
    view2131755549.setOnClickListener(null);
    view2131755549 = null;
    view2131755647.setOnClickListener(null);
    view2131755647 = null;
    view2131755648.setOnClickListener(null);
    view2131755648 = null;
    view2131755650.setOnClickListener(null);
    view2131755650 = null;
    view2131755651.setOnClickListener(null);
    view2131755651 = null;
    view2131755646.setOnClickListener(null);
    view2131755646 = null;
  }
}
