/*
 * Assigns CourseFragment's tab bar and view pager from the layout by id and loads its tab titles
 * from a string array resource. unbind nulls the two views once, throwing if called again; mTitles
 * is left set.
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

public class CourseFragment_ViewBinding implements Unbinder {
  private CourseFragment target;

  @UiThread
  public CourseFragment_ViewBinding(CourseFragment target, View source) {
    this.target = target;

    target.mSlidingTabLayout = Utils.findRequiredViewAsType(source, R.id.tabbar_course, "field 'mSlidingTabLayout'", SlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.container_course, "field 'mViewPager'", ViewPager.class);

    Context context = source.getContext();
    // Tab titles come from the course_tab_menus array in resource order.
    target.mTitles = context.getResources().getStringArray(R.array.course_tab_menus);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSlidingTabLayout = null;
    target.mViewPager = null;
  }
}
