/*
 * Binds the three views and the tab-title string array that a SubscribeTabFragment needs from its
 * inflated layout, and clears the view fields again on unbind. The constructor must run against
 * the fragment's root view before those fields are used, and unbind may run only once for each
 * binding.
 */
package com.cytetor.quavovo.home.fragment;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.cytetor.quavovo.R;
import com.lufficc.stateLayout.StateLayout;

public class SubscribeTabFragment_ViewBinding implements Unbinder {
  private SubscribeTabFragment target;

  @UiThread
  public SubscribeTabFragment_ViewBinding(SubscribeTabFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the found view has a different type, and the
    // quoted field name appears in that error.
    target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.stateLayout, "field 'mStateLayout'", StateLayout.class);
    target.mSlidingTabLayout = Utils.findRequiredViewAsType(source, R.id.tabbar_course, "field 'mSlidingTabLayout'", SlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.container_course, "field 'mViewPager'", ViewPager.class);
    Context context = source.getContext();
    // The titles come from resources through the source view's context rather than from the
    // layout.
    target.mResTitles = context.getResources().getStringArray(R.array.subscribe_tab_menus);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscribeTabFragment target = this.target;
    // A second unbind fails here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStateLayout = null;
    target.mSlidingTabLayout = null;
    target.mViewPager = null;
  }
}
