/*
 * Fills HomeFragment's bound view fields by looking up nine ids in the inflated view, and sets
 * them back to null on unbind. Each lookup goes through ButterKnife's findRequiredViewAsType,
 * which fails naming the field string when a view is missing or of another type. HomeFragment
 * reaches this through ButterKnife.bind and the returned Unbinder.
 */
package com.cytetor.quavovo.home.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cytetor.quavovo.R;
import com.ralberen.res.view.StrokeTextView;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the binding as cleared.
   */
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.headlerBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'headlerBackground'", SimpleDraweeView.class);
    target.sdvUserPhoto = Utils.findRequiredViewAsType(source, R.id.iv_home_user_photo, "field 'sdvUserPhoto'", SimpleDraweeView.class);
    target.tree_layout = Utils.findRequiredViewAsType(source, R.id.home_tree_layout, "field 'tree_layout'", LinearLayout.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", StrokeTextView.class);
    target.tv_region = Utils.findRequiredViewAsType(source, R.id.tv_region, "field 'tv_region'", StrokeTextView.class);
    target.tv_class = Utils.findRequiredViewAsType(source, R.id.tv_class, "field 'tv_class'", StrokeTextView.class);
    target.tv_student_id = Utils.findRequiredViewAsType(source, R.id.tv_student_id, "field 'tv_student_id'", StrokeTextView.class);
    target.top_panel_layout = Utils.findRequiredViewAsType(source, R.id.top_panel_layout, "field 'top_panel_layout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind throws, so the fragment must unbind once per bind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields is why HomeFragment checks tree_layout and mSwipeRefreshLayout for null.
    target.mSwipeRefreshLayout = null;
    target.headlerBackground = null;
    target.sdvUserPhoto = null;
    target.tree_layout = null;
    target.tv_name = null;
    target.tv_region = null;
    target.tv_class = null;
    target.tv_student_id = null;
    target.top_panel_layout = null;
  }
}
