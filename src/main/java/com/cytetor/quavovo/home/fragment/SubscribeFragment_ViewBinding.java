/*
 * Binds SubscribeFragment's views. The constructor looks up each required view by id, assigns it
 * to the matching fragment field and wires tv_buy to onActionBuyClick through a debouncing
 * listener. unbind reverses this by nulling the fields and detaching the click listener. It works
 * once: a second call finds target null and throws.
 */
package com.cytetor.quavovo.home.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cytetor.quavovo.R;
import com.lufficc.stateLayout.StateLayout;

public class SubscribeFragment_ViewBinding implements Unbinder {
  private SubscribeFragment target;

  /**
   * Kept so that unbind can remove the click listener it attached.
   */
  private View tvBuy;

  @UiThread
  public SubscribeFragment_ViewBinding(final SubscribeFragment target, View source) {
    this.target = target;

    View view;
    target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.stateLayout, "field 'mStateLayout'", StateLayout.class);
    target.purchase_layout = Utils.findRequiredViewAsType(source, R.id.purchase_layout, "field 'purchase_layout'", RelativeLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_subscribe, "field 'mListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.tv_buy, "method 'onActionBuyClick'");
    tvBuy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionBuyClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscribeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so a repeated unbind fails at the check
    // above instead of running twice.
    this.target = null;

    target.mStateLayout = null;
    target.purchase_layout = null;
    target.mSwipeRefreshLayout = null;
    target.mListView = null;

    tvBuy.setOnClickListener(null);
    tvBuy = null;
  }
}
