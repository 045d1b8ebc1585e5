/*
 * Wires ForeignSelectTimeWindow's annotated fields and click handlers to views under a given
 * source view. Each of the six views is looked up by id and stored in the window. The five
 * clickable ones get a debouncing listener that forwards to the window's handler, and they are
 * kept privately so unbind can detach them. Only a two-argument constructor exists, so binding
 * always needs an explicit source, here the window's inflated view.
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

public class ForeignSelectTimeWindow_ViewBinding implements Unbinder {
  /**
   * Null after unbind; when show rebinds, it creates a new instance.
   */
  private ForeignSelectTimeWindow target;

  /**
   * view2131755548 holds btn_audiion_left, view2131755549 btn_audiion_right, view2131755647
   * tv_nan, view2131755648 tv_nv and view2131755646 tv_close.
   */
  private View view2131755548;

  private View view2131755549;

  private View view2131755647;

  private View view2131755648;

  private View view2131755646;

  @UiThread
  public ForeignSelectTimeWindow_ViewBinding(final ForeignSelectTimeWindow target, View source) {
    this.target = target;

    View view;
    // A missing required id fails with an exception naming the field.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_grid_time, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_audiion_left, "field 'btn_left' and method 'onActionReset'");
    target.btn_left = Utils.castView(view, R.id.btn_audiion_left, "field 'btn_left'", TextView.class);
    view2131755548 = view;
    // Debouncing ignores further clicks on any bound view until it re-enables itself, so a quick
    // double tap on OK runs onActionOK once.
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
    view = Utils.findRequiredView(source, R.id.tv_close, "field 'tv_close' and method 'onActionClose'");
    target.tv_close = Utils.castView(view, R.id.tv_close, "field 'tv_close'", TextView.class);
    view2131755646 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onActionClose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForeignSelectTimeWindow target = this.target;
    // Each instance unbinds once; the window nulls its unbinder after use, so a later dismiss does
    // not reach here again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.btn_left = null;
    target.btn_right = null;
    target.tv_nan = null;
    target.tv_nv = null;
    target.tv_close = null;

    // Detaching the listeners removes the anonymous listeners' references to the window.
    view2131755548.setOnClickListener(null);
    view2131755548 = null;
    view2131755549.setOnClickListener(null);
    view2131755549 = null;
    view2131755647.setOnClickListener(null);
    view2131755647 = null;
    view2131755648.setOnClickListener(null);
    view2131755648 = null;
    view2131755646.setOnClickListener(null);
    view2131755646 = null;
  }
}
