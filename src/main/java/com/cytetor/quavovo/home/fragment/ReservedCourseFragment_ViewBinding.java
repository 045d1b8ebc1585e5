/*
 * Connects ReservedCourseFragment's bound fields and click handlers to a view hierarchy. The
 * constructor looks up each required view by id and casts it. It wires four click targets to the
 * fragment's handler methods through DebouncingOnClickListener, and loads one string array and two
 * format strings from resources. The four clicked views are kept in fields so unbind can remove
 * their listeners. unbind then sets every bound view field and the target reference to null.
 */
package com.cytetor.quavovo.home.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cytetor.quavovo.R;
import com.ralberen.res.view.StrokeTextView;

public class ReservedCourseFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment while bound; null after unbind marks the binding as cleared.
   */
  private ReservedCourseFragment target;

  /**
   * The tv_cancel view, kept so unbind can detach its listener.
   */
  private View view2131755686;

  /**
   * The btn_center view, kept so unbind can detach its listener.
   */
  private View view2131755555;

  /**
   * The btn_left view, kept so unbind can detach its listener.
   */
  private View view2131755554;

  /**
   * The btn_right view, kept so unbind can detach its listener.
   */
  private View view2131755556;

  @UiThread
  public ReservedCourseFragment_ViewBinding(final ReservedCourseFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the field, if the id is missing from source or has the wrong
    // type. The layout must therefore contain every one of these views.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.headlerBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'headlerBackground'", SimpleDraweeView.class);
    target.iv_image = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'iv_image'", SimpleDraweeView.class);
    target.sdvUserPhoto = Utils.findRequiredViewAsType(source, R.id.iv_home_user_photo, "field 'sdvUserPhoto'", SimpleDraweeView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", StrokeTextView.class);
    target.tv_region = Utils.findRequiredViewAsType(source, R.id.tv_region, "field 'tv_region'", StrokeTextView.class);
    target.tv_class = Utils.findRequiredViewAsType(source, R.id.tv_class, "field 'tv_class'", StrokeTextView.class);
    target.tv_student_id = Utils.findRequiredViewAsType(source, R.id.tv_student_id, "field 'tv_student_id'", StrokeTextView.class);
    target.top_panel_layout = Utils.findRequiredViewAsType(source, R.id.top_panel_layout, "field 'top_panel_layout'", RelativeLayout.class);
    target.tv_body = Utils.findRequiredViewAsType(source, R.id.tv_body, "field 'tv_body'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    // tv_cancel is both a field and a click target. It is found once, cast for the field, and
    // reused for the listener.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tv_cancel' and method 'onActionCancel'");
    target.tv_cancel = Utils.castView(view, R.id.tv_cancel, "field 'tv_cancel'", TextView.class);
    view2131755686 = view;
    // Debouncing listeners ignore repeated clicks that come before the main thread re-enables
    // them, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionCancel();
      }
    });
    // btn_center, btn_left and btn_right are click targets only, with no field in the fragment.
    view = Utils.findRequiredView(source, R.id.btn_center, "method 'onActioncenterClick'");
    view2131755555 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActioncenterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'onActionLeftClick'");
    view2131755554 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionLeftClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_right, "method 'onActionRightClick'");
    view2131755556 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionRightClick();
      }
    });

    // Resources come from the source view's context and are read once, at bind time.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.booking_status = res.getStringArray(R.array.booking_status);
    target.booking_time = res.getString(R.string.format_booking_time);
    target.format_booking_body = res.getString(R.string.format_booking_body);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReservedCourseFragment target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.headlerBackground = null;
    target.iv_image = null;
    target.sdvUserPhoto = null;
    target.tv_name = null;
    target.tv_region = null;
    target.tv_class = null;
    target.tv_student_id = null;
    target.top_panel_layout = null;
    target.tv_body = null;
    target.tv_time = null;
    target.tv_status = null;
    target.tv_cancel = null;

    // Listeners are removed so the kept views no longer call into the fragment.
    view2131755686.setOnClickListener(null);
    view2131755686 = null;
    view2131755555.setOnClickListener(null);
    view2131755555 = null;
    view2131755554.setOnClickListener(null);
    view2131755554 = null;
    view2131755556.setOnClickListener(null);
    view2131755556 = null;
  }
}
