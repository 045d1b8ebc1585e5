/*
 * Binds ForeignFragment's view fields by resource id from the inflated layout, and hooks
 * btn_search to runActionSearchForeign and tv_filter to onActionFilter. unbind reverses all of it:
 * it clears the fields and listeners and drops the fragment reference.
 */
package com.cytetor.quavovo.home.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cytetor.quavovo.R;
import com.lufficc.stateLayout.StateLayout;

public class ForeignFragment_ViewBinding implements Unbinder {
  private ForeignFragment target;

  /**
   * The two clickable views are kept only so unbind can remove their listeners.
   */
  private View view2131755642;

  private View view2131755644;

  @UiThread
  public ForeignFragment_ViewBinding(final ForeignFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails if the id is missing from the layout or has the wrong type, so
    // fragment_foreign must contain every one of these views.
    target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.stateLayout, "field 'mStateLayout'", StateLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_foreign, "field 'mListView'", ListView.class);
    target.et_search = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'et_search'", EditText.class);
    target.panel_filter_foreign = Utils.findRequiredView(source, R.id.panel_filter_foreign, "field 'panel_filter_foreign'");
    view = Utils.findRequiredView(source, R.id.btn_search, "method 'runActionSearchForeign'");
    view2131755642 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap starts one search,
    // not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.runActionSearchForeign();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_filter, "method 'onActionFilter'");
    view2131755644 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionFilter();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForeignFragment target = this.target;
    // A second unbind throws, because target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields is why the fragment's delayed callbacks check mStateLayout and
    // mSwipeRefreshLayout for null.
    target.mStateLayout = null;
    target.mSwipeRefreshLayout = null;
    target.mListView = null;
    target.et_search = null;
    target.panel_filter_foreign = null;

    view2131755642.setOnClickListener(null);
    view2131755642 = null;
    view2131755644.setOnClickListener(null);
    view2131755644 = null;
  }
}
