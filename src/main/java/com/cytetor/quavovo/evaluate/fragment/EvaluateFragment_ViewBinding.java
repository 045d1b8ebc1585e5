/*
 * Connects EvaluateFragment's view fields to views in the inflated layout by id and sends btn_next
 * clicks to nextAction. The constructor runs when ButterKnife.bind is called in onCreateView, and
 * unbind, reached through the fragment's unbinder in onDestroyView, reverses every assignment.
 */
package com.cytetor.quavovo.evaluate.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cytetor.quavovo.R;

public class EvaluateFragment_ViewBinding implements Unbinder {
  private EvaluateFragment target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View btnNextView;

  @UiThread
  public EvaluateFragment_ViewBinding(final EvaluateFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type, so a
    // layout change shows up at bind time.
    target.userPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'userPhoto'", SimpleDraweeView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_student_name = Utils.findRequiredViewAsType(source, R.id.tv_student_name, "field 'tv_student_name'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview_tags, "field 'mRecyclerView'", RecyclerView.class);
    target.tags_title = Utils.findRequiredViewAsType(source, R.id.tags_title, "field 'tags_title'", TextView.class);
    target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar4, "field 'mRatingBar'", RatingBar.class);
    target.tv_rating = Utils.findRequiredViewAsType(source, R.id.tv_rating, "field 'tv_rating'", TextView.class);
    target.et_evaluate = Utils.findRequiredViewAsType(source, R.id.et_evaluate, "field 'et_evaluate'", EditText.class);
    target.line_left = Utils.findRequiredView(source, R.id.line_left, "field 'line_left'");
    target.line_right = Utils.findRequiredView(source, R.id.line_right, "field 'line_right'");
    btnNextView = Utils.findRequiredView(source, R.id.btn_next, "method 'nextAction'");
    // The debouncing listener ignores a rapid repeat click, which limits double submissions from
    // one tap.
    btnNextView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextAction();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EvaluateFragment target = this.target;
    // A second unbind call fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userPhoto = null;
    target.tv_name = null;
    target.tv_student_name = null;
    target.mRecyclerView = null;
    target.tags_title = null;
    target.mRatingBar = null;
    target.tv_rating = null;
    target.et_evaluate = null;
    target.line_left = null;
    target.line_right = null;

    // Removing the listener stops the button from keeping a reference to the fragment.
    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
