/*
 * ButterKnife view binding for MakeCourseFragment. The constructor finds the tab bar and ViewPager
 * in the source view and assigns them to the fragment's fields, and throws if either view is
 * missing or has the wrong type. unbind nulls both fields and the stored target, so a second call
 * throws.
 */
package com.cytetor.quavovo.home.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.cytetor.quavovo.R;

public class MakeCourseFragment_ViewBinding implements Unbinder {
  private MakeCourseFragment target;

  @UiThread
  public MakeCourseFragment_ViewBinding(MakeCourseFragment target, View source) {
    this.target = target;

    target.mSlidingTabLayout = Utils.findRequiredViewAsType(source, R.id.tabbar_course, "field 'mSlidingTabLayout'", SlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.container_course, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MakeCourseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSlidingTabLayout = null;
    target.mViewPager = null;
  }
}
