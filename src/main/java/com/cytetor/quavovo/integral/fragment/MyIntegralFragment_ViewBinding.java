/*
 * Connects MyIntegralFragment's annotated fields to its layout and resources. The constructor
 * finds the state layout, swipe layout and list view under source by id, checking each one's type,
 * and reads both format strings from the view's resources. unbind nulls those three view fields
 * and drops the target, so binding and unbinding each happen once per view.
 */
package com.cytetor.quavovo.integral.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytetor.quavovo.R;
import com.lufficc.stateLayout.StateLayout;

public class MyIntegralFragment_ViewBinding implements Unbinder {
  private MyIntegralFragment target;

  @UiThread
  public MyIntegralFragment_ViewBinding(MyIntegralFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted field name appears in that message.
    target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.stateLayout, "field 'mStateLayout'", StateLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_course_tab, "field 'mListView'", ListView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.format_add = res.getString(R.string.format_integral_add);
    target.format_remove = res.getString(R.string.format_integral_remove);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyIntegralFragment target = this.target;
    // A second unbind throws because the target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are cleared; the format strings stay set on the fragment.
    target.mStateLayout = null;
    target.mSwipeRefreshLayout = null;
    target.mListView = null;
  }
}
