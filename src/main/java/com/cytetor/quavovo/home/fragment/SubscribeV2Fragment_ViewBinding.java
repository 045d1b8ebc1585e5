/*
 * Binds a SubscribeV2Fragment to its inflated layout. Four required views are looked up by id and
 * assigned to its fields, and the buy button gets a click listener that calls onActionBuyClick.
 * unbind nulls those fields and detaches the listener, and it may run only once.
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

public class SubscribeV2Fragment_ViewBinding implements Unbinder {
  private SubscribeV2Fragment target;

  /**
   * Kept so that unbind can remove the click listener from the buy button.
   */
  private View buyView;

  @UiThread
  public SubscribeV2Fragment_ViewBinding(final SubscribeV2Fragment target, View source) {
    this.target = target;

    target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.stateLayout, "field 'mStateLayout'", StateLayout.class);
    target.purchase_layout = Utils.findRequiredViewAsType(source, R.id.purchase_layout, "field 'purchase_layout'", RelativeLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_subscribe, "field 'mListView'", ListView.class);
    // The tv_buy view must exist, but it is not stored on the fragment; only the click handler
    // uses it.
    View view = Utils.findRequiredView(source, R.id.tv_buy, "method 'onActionBuyClick'");
    buyView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before it re-enables itself, so
    // a double tap does not open PurchaseCourseActivity twice.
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
    SubscribeV2Fragment target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStateLayout = null;
    target.purchase_layout = null;
    target.mSwipeRefreshLayout = null;
    target.mListView = null;

    buyView.setOnClickListener(null);
    buyView = null;
  }
}
