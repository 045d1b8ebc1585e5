/*
 * Connects MineFragment to its inflated layout. The constructor looks up each required view by id
 * and stores it in the fragment's fields. It attaches click listeners that forward to the
 * fragment's action methods and keeps each view that has a listener in a local field. unbind
 * reverses all of it once: it nulls the fragment's fields and detaches every listener it attached.
 * The fragment calls unbind from onDestroyView, so between bind and unbind every field below is
 * non-null.
 */
package com.cytetor.quavovo.home.fragment;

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

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; set to null by unbind, which makes a second unbind throw.
   */
  private MineFragment target;

  /**
   * Each of the ten view fields holds a view that received a click listener, so unbind can remove
   * exactly those listeners.
   */
  private View view2131755682;

  private View view2131755665;

  private View view2131755679;

  private View view2131755667;

  private View view2131755671;

  private View view2131755669;

  private View view2131755673;

  private View view2131755675;

  private View view2131755677;

  private View view2131755664;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.sdvmineUserPhoto = Utils.findRequiredViewAsType(source, R.id.iv_mine_user_avator, "field 'sdvmineUserPhoto'", SimpleDraweeView.class);
    target.sdvBackground = Utils.findRequiredViewAsType(source, R.id.iv_mine_healder_photo, "field 'sdvBackground'", SimpleDraweeView.class);
    // findRequiredView and then castView are used when a view both fills a field and gets a click
    // handler, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.tv_account_exit, "field 'tv_account_exit' and method 'exitAccount'");
    target.tv_account_exit = Utils.castView(view, R.id.tv_account_exit, "field 'tv_account_exit'", TextView.class);
    // Kept so unbind can detach this listener even after target.tv_account_exit has been nulled.
    view2131755682 = view;
    // DebouncingOnClickListener ignores a click that comes too soon after the previous one, so a
    // quick double tap opens one screen, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exitAccount();
      }
    });
    target.tv_mine_name = Utils.findRequiredViewAsType(source, R.id.tv_mine_name, "field 'tv_mine_name'", TextView.class);
    target.tv_sykc_num = Utils.findRequiredViewAsType(source, R.id.tv_sykc_num, "field 'tv_sykc_num'", TextView.class);
    target.tv_dsk_num = Utils.findRequiredViewAsType(source, R.id.tv_dsk_num, "field 'tv_dsk_num'", TextView.class);
    target.tv_syks_num = Utils.findRequiredViewAsType(source, R.id.tv_syks_num, "field 'tv_syks_num'", TextView.class);
    target.tv_jifen_num = Utils.findRequiredViewAsType(source, R.id.tv_jifen_num, "field 'tv_jifen_num'", TextView.class);
    target.top_mine_layout = Utils.findRequiredViewAsType(source, R.id.top_mine_layout, "field 'top_mine_layout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_item_account, "field 'layout_item_account' and method 'onActionAccountSeting'");
    target.layout_item_account = Utils.castView(view, R.id.layout_item_account, "field 'layout_item_account'", RelativeLayout.class);
    view2131755665 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionAccountSeting();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_item_about, "field 'layout_item_about' and method 'onActionAbout'");
    target.layout_item_about = Utils.castView(view, R.id.layout_item_about, "field 'layout_item_about'", RelativeLayout.class);
    view2131755679 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionAbout();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_item_myorder, "field 'layout_item_myorder' and method 'onActionMyOrder'");
    target.layout_item_myorder = Utils.castView(view, R.id.layout_item_myorder, "field 'layout_item_myorder'", RelativeLayout.class);
    view2131755667 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionMyOrder();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_item_class_record, "field 'layout_item_class_record' and method 'onActionClassRecord'");
    target.layout_item_class_record = Utils.castView(view, R.id.layout_item_class_record, "field 'layout_item_class_record'", RelativeLayout.class);
    view2131755671 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionClassRecord();
      }
    });
    // layout_item_exit is only bound to a field and gets no click handler; logging out is handled
    // through tv_account_exit.
    target.layout_item_exit = Utils.findRequiredViewAsType(source, R.id.layout_item_exit, "field 'layout_item_exit'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_item_integral, "field 'layout_item_integral' and method 'onActionIntegral'");
    target.layout_item_integral = Utils.castView(view, R.id.layout_item_integral, "field 'layout_item_integral'", RelativeLayout.class);
    view2131755669 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionIntegral();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_item_class_type, "field 'layout_item_class_type' and method 'onActionClassType'");
    target.layout_item_class_type = Utils.castView(view, R.id.layout_item_class_type, "field 'layout_item_class_type'", RelativeLayout.class);
    view2131755673 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionClassType();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_item_rts, "field 'layout_item_rts' and method 'onActionRtsChat'");
    target.layout_item_rts = Utils.castView(view, R.id.layout_item_rts, "field 'layout_item_rts'", RelativeLayout.class);
    view2131755675 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionRtsChat();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_item_echotest, "field 'layout_item_echotest' and method 'onActionEchoTest'");
    target.layout_item_echotest = Utils.castView(view, R.id.layout_item_echotest, "field 'layout_item_echotest'", RelativeLayout.class);
    view2131755677 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionEchoTest();
      }
    });
    // syks_layout has a handler but no field in the fragment, so only the local reference keeps it
    // for unbind.
    view = Utils.findRequiredView(source, R.id.syks_layout, "method 'onActionNumCount'");
    view2131755664 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionNumCount();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    // A repeated unbind fails loudly rather than silently calling methods on views that were
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the fragment is no longer referenced through this object even if a later
    // step fails.
    this.target = null;

    // All nineteen view fields are nulled; the fragment's null checks in updateUI and onRefresh
    // depend on this.
    target.mSwipeRefreshLayout = null;
    target.sdvmineUserPhoto = null;
    target.sdvBackground = null;
    target.tv_account_exit = null;
    target.tv_mine_name = null;
    target.tv_sykc_num = null;
    target.tv_dsk_num = null;
    target.tv_syks_num = null;
    target.tv_jifen_num = null;
    target.top_mine_layout = null;
    target.layout_item_account = null;
    target.layout_item_about = null;
    target.layout_item_myorder = null;
    target.layout_item_class_record = null;
    target.layout_item_exit = null;
    target.layout_item_integral = null;
    target.layout_item_class_type = null;
    target.layout_item_rts = null;
    target.layout_item_echotest = null;

    // Listeners are removed from the stored views, not from the fragment's fields, because those
    // fields were nulled just above.
    view2131755682.setOnClickListener(null);
    view2131755682 = null;
    view2131755665.setOnClickListener(null);
    view2131755665 = null;
    view2131755679.setOnClickListener(null);
    view2131755679 = null;
    view2131755667.setOnClickListener(null);
    view2131755667 = null;
    view2131755671.setOnClickListener(null);
    view2131755671 = null;
    view2131755669.setOnClickListener(null);
    view2131755669 = null;
    view2131755673.setOnClickListener(null);
    view2131755673 = null;
    view2131755675.setOnClickListener(null);
    view2131755675 = null;
    view2131755677.setOnClickListener(null);
    view2131755677 = null;
    view2131755664.setOnClickListener(null);
    view2131755664 = null;
  }
}
