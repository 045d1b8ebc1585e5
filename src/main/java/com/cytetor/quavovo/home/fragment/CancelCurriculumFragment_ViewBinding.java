/*
 * Wires CancelCurriculumFragment to its layout by looking up each bound view by id and assigning
 * it to the fragment's field. It routes clicks on both tab views to cancelPostClick and reads the
 * two count format strings from resources. unbind undoes the view assignments and listeners once;
 * string fields keep their values.
 */
package com.cytetor.quavovo.home.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cytetor.quavovo.R;
import com.lufficc.stateLayout.StateLayout;

public class CancelCurriculumFragment_ViewBinding implements Unbinder {
  private CancelCurriculumFragment target;

  /**
   * The two tab views are kept here so unbind can remove their click listeners.
   */
  private View allCancelView;
  private View oneCancelView;

  @UiThread
  public CancelCurriculumFragment_ViewBinding(final CancelCurriculumFragment target, View source) {
    this.target = target;

    // Required lookups throw if the layout lacks the id or the view has another type.
    target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.stateLayout, "field 'mStateLayout'", StateLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_cancel_curriculum, "field 'mListView'", ListView.class);
    View view = Utils.findRequiredView(source, R.id.tv_tb4_all_cancel, "field 'tvAllCancel' and method 'cancelPostClick'");
    target.tvAllCancel = Utils.castView(view, R.id.tv_tb4_all_cancel, "field 'tvAllCancel'", TextView.class);
    allCancelView = view;
    // The debouncing listener filters rapid repeat clicks, and castParam hands the clicked view to
    // cancelPostClick as a TextView.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelPostClick(Utils.<TextView>castParam(p0, "doClick", 0, "cancelPostClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_tb4_one_cancel, "field 'tvCancel' and method 'cancelPostClick'");
    target.tvCancel = Utils.castView(view, R.id.tv_tb4_one_cancel, "field 'tvCancel'", TextView.class);
    oneCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelPostClick(Utils.<TextView>castParam(p0, "doClick", 0, "cancelPostClick", 0, TextView.class));
      }
    });
    target.tv_cancel_count = Utils.findRequiredViewAsType(source, R.id.tv_cancel_count, "field 'tv_cancel_count'", TextView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    target.mAllFromatCount = res.getString(R.string.t_cancel_all_count_format);
    target.mOneFromatCount = res.getString(R.string.t_cancel_one_count_format);
  }

  @Override
  @CallSuper
  public void unbind() {
    CancelCurriculumFragment target = this.target;
    // target is cleared first, so a second unbind call throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStateLayout = null;
    target.mSwipeRefreshLayout = null;
    target.mListView = null;
    target.tvAllCancel = null;
    target.tvCancel = null;
    target.tv_cancel_count = null;

    allCancelView.setOnClickListener(null);
    allCancelView = null;
    oneCancelView.setOnClickListener(null);
    oneCancelView = null;
  }
}
